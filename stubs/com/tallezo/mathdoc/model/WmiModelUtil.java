// Stand-in for the absent document framework (com.tallezo.mathdoc): tree searches, visits and deep copy through the IO handlers.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.util.WmiSearchVisitor;

import java.io.StringReader;
import java.io.StringWriter;

public class WmiModelUtil {

    private static WmiImportParser copyParser;
    private static WmiExportFormatter copyFormatter;

    public static synchronized void setDeepCopyIOHandlers(WmiImportParser parser, WmiExportFormatter formatter) {
        copyParser = parser;
        copyFormatter = formatter;
    }

    /**
     * Writes the model with the deep-copy formatter and reads the text back into the target
     * document. The copy has no parent and its state is uncommitted until it is inserted and the
     * target document is updated. Null when the handlers are missing or the copy fails.
     */
    public static synchronized WmiModel deepCopy(WmiModel model, WmiMathDocumentModel target) throws WmiNoReadAccessException {
        if (model == null || copyParser == null || copyFormatter == null) {
            return null;
        }
        try {
            StringWriter out = new StringWriter();
            copyFormatter.format(out, model);
            WmiGenericCompositeModel holder = new WmiGenericCompositeModel(target, null);
            copyParser.parse(new StringReader(out.toString()), holder, 0);
            WmiModel copy = holder.getChildCount() > 0 ? holder.getChild(0) : null;
            if (copy instanceof WmiAbstractModel) {
                ((WmiAbstractModel) copy).setParentModel(null);
            }
            if (target != null) {
                target.forgetDirty(holder);
            }
            return copy;
        } catch (WmiFormatException | WmiParseException | WmiNoWriteAccessException | WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
            return null;
        }
    }

    /** The nearest ancestor (not the model itself) that is an instance of the class; null if none. */
    public static WmiModel findAncestorOfClass(WmiModel model, Class cls) throws WmiNoReadAccessException {
        for (WmiModel m = model != null ? model.getParent() : null; m != null; m = m.getParent()) {
            if (cls.isInstance(m)) {
                return m;
            }
        }
        return null;
    }

    /** The nearest ancestor (not the model itself) with the tag; null if none. */
    public static WmiModel findAncestorOfTag(WmiModel model, WmiModelTag tag) throws WmiNoReadAccessException {
        for (WmiModel m = model != null ? model.getParent() : null; m != null; m = m.getParent()) {
            if (tag != null && tag.equals(m.getTag())) {
                return m;
            }
        }
        return null;
    }

    /** Depth-first pre-order search of the subtree, the model itself first; null if none. */
    public static WmiModel findFirstDescendantOfClass(WmiModel model, Class cls) throws WmiNoReadAccessException {
        if (model == null) {
            return null;
        }
        if (cls.isInstance(model)) {
            return model;
        }
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel c = (WmiCompositeModel) model;
            for (int i = 0; i < c.getChildCount(); i++) {
                WmiModel found = findFirstDescendantOfClass(c.getChild(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Depth-first pre-order search of the subtree, the model itself first; null if none. */
    public static WmiModel findFirstDescendantOfTag(WmiModel model, WmiModelTag tag) throws WmiNoReadAccessException {
        if (model == null) {
            return null;
        }
        if (tag != null && tag.equals(model.getTag())) {
            return model;
        }
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel c = (WmiCompositeModel) model;
            for (int i = 0; i < c.getChildCount(); i++) {
                WmiModel found = findFirstDescendantOfTag(c.getChild(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls the visitor for every model of the subtree (pre-order) until it returns non-zero. */
    public static void visitModels(WmiModel root, WmiSearchVisitor visitor) throws WmiNoReadAccessException {
        visit(root, visitor, null);
    }

    /** As visitModels, for the models with the tag only. */
    public static void visitModels(WmiModel root, WmiSearchVisitor visitor, WmiModelTag only) throws WmiNoReadAccessException {
        visit(root, visitor, only);
    }

    private static boolean visit(WmiModel model, WmiSearchVisitor visitor, WmiModelTag only) throws WmiNoReadAccessException {
        if (model == null) {
            return true;
        }
        if ((only == null || only.equals(model.getTag())) && visitor.visitMatch(model) != 0) {
            return false;
        }
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel c = (WmiCompositeModel) model;
            for (int i = 0; i < c.getChildCount(); i++) {
                if (!visit(c.getChild(i), visitor, only)) {
                    return false;
                }
            }
        }
        return true;
    }
}
