// Stand-in for the absent document framework (com.tallezo.mathdoc.io): walks a model tree and writes it through per-tag export actions.
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.util.WmiFileWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * For each model the action registered for its tag opens it, the children are written when the
 * action asks for them, and the action closes it. A model whose tag has no action is not
 * written itself, but its children are.
 */
public abstract class WmiExportFormatter {

    private final Map<WmiModelTag, WmiExportAction> actions = new HashMap<>();
    private Writer out;
    private WmiMathDocumentModel document;

    public WmiExportFormatter() {
        hashActions();
    }

    /** Registers the export actions; subclasses add theirs (calling super first). */
    protected void hashActions() {
    }

    protected void addAction(WmiModelTag tag, WmiExportAction action) {
        actions.put(tag, action);
    }

    /**
     * Writes the model and its subtree to the writer (flushed; a WmiFileWriter is closed).
     * @return 0 on success
     */
    public int format(Writer writer, WmiModel root) throws WmiNoReadAccessException, WmiFormatException {
        if (writer == null || root == null) {
            throw new WmiFormatException("Nothing to format");
        }
        Writer previousOut = out;
        WmiMathDocumentModel previousDoc = document;
        out = writer;
        document = root.getDocument();
        try {
            writeHeader();
            exportModel(root);
            writer.flush();
            if (writer instanceof WmiFileWriter) {
                writer.close();
            }
        } catch (IOException e) {
            WmiFormatException fe = new WmiFormatException("Write failed: " + e.getMessage());
            fe.initCause(e);
            throw fe;
        } finally {
            out = previousOut;
            document = previousDoc;
        }
        return 0;
    }

    /** Writes what precedes the root model (nothing by default). */
    protected void writeHeader() throws IOException {
    }

    protected void exportModel(WmiModel model) throws WmiNoReadAccessException, IOException {
        if (model == null || (ignoreHiddenModels() && !model.isVisible())) {
            return;
        }
        WmiExportAction action = actions.get(model.getTag());
        if (action != null) {
            action.openModel(this, model);
        }
        if ((action == null || action.processChildModels()) && model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            int count = composite.getChildCount();
            for (int i = 0; i < count; i++) {
                exportModel(composite.getChild(i));
            }
        }
        if (action != null) {
            action.closeModel(this, model);
        }
    }

    /** The document of the model being formatted. */
    public WmiMathDocumentModel getDocument() {
        return document;
    }

    /** Whether invisible models are left out (true by default). */
    public boolean ignoreHiddenModels() {
        return true;
    }

    /** Told that an element for the tag has been opened; nothing here needs the nesting. */
    public void openCompositeModel(WmiModelTag tag) {
    }

    /** Told that the innermost element for the tag has been closed. */
    public void closeCompositeModel(WmiModelTag tag) {
    }

    /** Writes the text as it is. */
    public void writeBinary(String text) throws IOException {
        if (out == null) {
            throw new IOException("The formatter is not formatting");
        }
        if (text != null) {
            out.write(text);
        }
    }

    /** Writes text content; subclasses escape it for their format. */
    public void writeText(String text) throws IOException {
        writeBinary(text);
    }

    /** Writes ' name="value"'; subclasses escape the value for their format. */
    public void writeAttribute(String name, Object value) throws IOException {
        writeBinary(" " + name + "=\"" + WmiAttributeKey.valueToString(value) + "\"");
    }
}
