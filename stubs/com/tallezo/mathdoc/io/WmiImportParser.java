// Stand-in for the absent document framework (com.tallezo.mathdoc.io): builds models from a stream of elements through per-tag import actions.
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The element engine shared by the parsers. Each element is looked up by name as a model tag;
 * the import action registered for the tag gets beginAction at the start and endAction at the
 * end. The element's character data is handed to {@link #defineTextContent} trimmed, once
 * before each child element and once before the end (only when non-empty). Elements without an
 * action are skipped, their children are still processed. A root element tagged DOCUMENT stands
 * for the target itself. Models pushed by actions are inserted into the active model, or into
 * the target at the offset (then after it) at the top level.
 */
public abstract class WmiImportParser {

    private static final class Element {
        final String name;
        final WmiModelTag tag;
        final WmiImportAction action;
        final Attributes attributes;
        final int modelDepth;
        final StringBuilder text = new StringBuilder();
        boolean isTarget;

        Element(String name, WmiModelTag tag, WmiImportAction action, Attributes attributes, int modelDepth) {
            this.name = name;
            this.tag = tag;
            this.action = action;
            this.attributes = attributes;
            this.modelDepth = modelDepth;
        }
    }

    private final Map<WmiModelTag, WmiImportAction> actions = new HashMap<>();
    private final List<Element> elements = new ArrayList<>();
    private final List<WmiModel> models = new ArrayList<>();
    private WmiCompositeModel target;
    private WmiMathDocumentModel document;
    private int insertIndex;

    public WmiImportParser() {
        hashActions();
    }

    /** Registers the import actions (none by default). */
    protected void hashActions() {
    }

    /** Registers an instance of packageName.className (public no-argument constructor) for the tag. */
    protected void addAction(WmiModelTag tag, String packageName, String className) {
        String name = packageName == null || packageName.isEmpty() ? className : packageName + "." + className;
        try {
            Object action = Class.forName(name).getDeclaredConstructor().newInstance();
            actions.put(tag, (WmiImportAction) action);
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            WmiErrorLog.log(e);
        }
    }

    protected WmiImportAction getAction(WmiModelTag tag) {
        return tag == null ? null : actions.get(tag);
    }

    /**
     * Reads the stream and builds its models into the target, starting at the offset.
     * @return true when the whole stream was read
     */
    public abstract boolean parse(Reader reader, WmiCompositeModel target, int offset)
            throws WmiParseException, WmiNoReadAccessException, WmiNoWriteAccessException,
            WmiModelIndexOutOfBoundsException;

    /** The document models are built for (valid while parsing). */
    public WmiMathDocumentModel getDocument() {
        return document;
    }

    /** The innermost model under construction, or null at the top level. */
    public WmiModel getActiveModel() {
        return models.isEmpty() ? null : models.get(models.size() - 1);
    }

    /** Whether an open model has the tag. */
    public boolean hasAncestor(WmiModelTag tag) {
        for (int i = models.size() - 1; i >= 0; i--) {
            WmiModel m = models.get(i);
            if (m != null && tag != null && tag.equals(m.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text content of the current element. Inside a composite it becomes a text model (carrying
     * the attributes of a TEXT element); other text is dropped.
     */
    public void defineTextContent(String text) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiModel active = getActiveModel();
        if (!(active instanceof WmiCompositeModel) || text == null) {
            return;
        }
        WmiTextModel textModel = new WmiTextModel(document, text);
        Element current = elements.isEmpty() ? null : elements.get(elements.size() - 1);
        if (current != null && WmiModelTag.TEXT.equals(current.tag)) {
            applyAttributes(textModel, current.attributes);
        }
        ((WmiCompositeModel) active).appendChild(textModel);
    }

    /**
     * Inserts the model into the active model (or into the target at the top level) and makes
     * it the active model until {@link #popModel}.
     */
    public void pushModel(WmiModel model) throws WmiNoWriteAccessException {
        WmiModel active = getActiveModel();
        if (active == null || active == target) {
            try {
                target.addChild(model, insertIndex);
            } catch (WmiModelIndexOutOfBoundsException e) {
                // the offset was checked when the parse began; the target has changed since
                target.appendChild(model);
            }
            insertIndex++;
        } else if (active instanceof WmiCompositeModel) {
            ((WmiCompositeModel) active).appendChild(model);
        } else {
            WmiErrorLog.log(new WmiParseException("A " + active.getTag() + " cannot contain a " + model.getTag()));
        }
        models.add(model);
    }

    /** Ends the active model, if the current element made one. */
    public void popModel() {
        int floor = elements.isEmpty() ? 0 : elements.get(elements.size() - 1).modelDepth;
        if (models.size() > floor) {
            models.remove(models.size() - 1);
        }
    }

    /** Adds each attribute to the model as (interned name, String value). */
    public static void applyAttributes(WmiModel model, Attributes attributes) throws WmiNoWriteAccessException {
        if (model == null || attributes == null) {
            return;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            model.addAttribute(attributes.getQName(i).intern(), attributes.getValue(i));
        }
    }

    // ---- the engine, fed by the concrete parsers ----

    /** Starts building into the target at the offset. */
    protected void beginParse(WmiCompositeModel target, int offset)
            throws WmiNoReadAccessException, WmiModelIndexOutOfBoundsException {
        if (target == null) {
            throw new WmiModelIndexOutOfBoundsException("No target model");
        }
        if (offset < 0 || offset > target.getChildCount()) {
            throw new WmiModelIndexOutOfBoundsException("Offset " + offset + " outside 0.." + target.getChildCount());
        }
        this.target = target;
        this.document = target.getDocument();
        this.insertIndex = offset;
        elements.clear();
        models.clear();
    }

    /** Drops the parse state. */
    protected void endParse() {
        elements.clear();
        models.clear();
        target = null;
    }

    protected void startElement(String name, Attributes attributes)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        flushText();
        WmiModelTag tag = WmiModelTag.forName(name);
        WmiImportAction action = getAction(tag);
        Element element = new Element(name, tag, action, attributes, models.size());
        elements.add(element);
        if (elements.size() == 1 && WmiModelTag.DOCUMENT.equals(tag)) {
            if (target instanceof WmiMathDocumentModel) {
                applyAttributes(target, attributes);
            }
            models.add(target);
            element.isTarget = true;
        } else if (action != null) {
            action.beginAction(this, attributes);
        }
    }

    protected void characters(char[] ch, int start, int length) {
        if (!elements.isEmpty()) {
            elements.get(elements.size() - 1).text.append(ch, start, length);
        }
    }

    protected void endElement(String name) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (elements.isEmpty()) {
            return;
        }
        flushText();
        Element element = elements.get(elements.size() - 1);
        if (element.action != null && !element.isTarget) {
            element.action.endAction(this, element.name);
        }
        elements.remove(elements.size() - 1);
        while (models.size() > element.modelDepth) {
            models.remove(models.size() - 1);
        }
    }

    private void flushText() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (elements.isEmpty()) {
            return;
        }
        StringBuilder sb = elements.get(elements.size() - 1).text;
        String text = sb.toString().trim();
        sb.setLength(0);
        if (!text.isEmpty()) {
            defineTextContent(text);
        }
    }
}
