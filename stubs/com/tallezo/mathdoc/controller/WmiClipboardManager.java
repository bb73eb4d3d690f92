// Stand-in for the absent document framework (com.tallezo.mathdoc): copies, cuts and pastes a document view's selection through the clipboard.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WmiClipboardManager {
    protected WmiMathDocumentView docView;

    public WmiClipboardManager(WmiMathDocumentView docView) {
        this.docView = docView;
    }

    public static Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    protected Transferable createTransferable(WmiSelection selection, WmiPositionMarker marker) {
        return createTransferable(selection, marker, true);
    }

    /**
     * The framework's own transfer format; this stand-in knows no content of its own, so it
     * returns null and lets subclasses supply their formats.
     */
    public Transferable createTransferable(WmiSelection selection, WmiPositionMarker marker, boolean allFormats) {
        return null;
    }

    /** Pastes content the framework itself knows; none here, so false. */
    public boolean paste(Transferable transferable) {
        return false;
    }

    /** Puts the selection on the clipboard; false when there is nothing to copy. */
    public boolean copy() {
        WmiSelection selection = docView.getSelection();
        if (selection == null) {
            return false;
        }
        Transferable t = createTransferable(selection, docView.getPositionMarker());
        if (t == null) {
            return false;
        }
        getClipboard().setContents(t, null);
        return true;
    }

    /** Copies the selection, then removes its models from the document. */
    public boolean cut(String undoName) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiSelection selection = docView.getSelection();
        if (!copy() || !(selection instanceof WmiAggregateSelection)) {
            return false;
        }
        List<WmiModel> models = new ArrayList<>();
        Iterator it = ((WmiAggregateSelection) selection).getViewIterator();
        while (it.hasNext()) {
            WmiView v = (WmiView) it.next();
            if (v != null && v.getModel() != null) {
                models.add(v.getModel());
            }
        }
        WmiMathDocumentModel doc = (WmiMathDocumentModel) docView.getModel();
        if (!WmiModelLock.writeLock(doc, true)) {
            return false;
        }
        try {
            docView.setSelection(null);
            for (WmiModel m : models) {
                WmiCompositeModel parent = m.getParent();
                if (parent != null) {
                    parent.removeChild(m);
                }
            }
            doc.update(undoName);
        } catch (WmiModelIndexOutOfBoundsException | WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
        return true;
    }

    /** Pastes the clipboard's contents; false when nothing could be pasted. */
    public boolean paste() {
        Transferable t = getClipboard().getContents(null);
        return t != null && paste(t);
    }
}
