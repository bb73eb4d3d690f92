// Stand-in for the absent document framework (com.tallezo.mathdoc): one undoable edit made of an edit per model of a subtree.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.ArrayList;
import java.util.List;

public class WmiSnapshotUndoableEdit implements WmiUndoableEdit {

    private final List<WmiUndoableEdit> edits = new ArrayList<>();

    /** The name is not kept: nothing here reads it. */
    public WmiSnapshotUndoableEdit(String presentationName, WmiModel root)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        collect(root);
    }

    private void collect(WmiModel model) throws WmiNoReadAccessException {
        if (model == null) {
            return;
        }
        try {
            WmiUndoableEdit edit = createUndoableEdit(model);
            if (edit != null) {
                edits.add(edit);
            }
        } catch (RuntimeException e) {
            WmiErrorLog.log(e);
        }
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel c = (WmiCompositeModel) model;
            for (int i = 0; i < c.getChildCount(); i++) {
                collect(c.getChild(i));
            }
        }
    }

    /** The edit recorded for one model of the subtree (null for none). */
    protected WmiUndoableEdit createUndoableEdit(WmiModel model) throws WmiNoReadAccessException {
        return model instanceof WmiAbstractModel ? ((WmiAbstractModel) model).createUndoableEdit() : null;
    }

    public void undo() throws WmiNoUpdateAccessException {
        for (int i = edits.size() - 1; i >= 0; i--) {
            edits.get(i).undo();
        }
    }

    public void redo() throws WmiNoUpdateAccessException {
        for (WmiUndoableEdit edit : edits) {
            edit.redo();
        }
    }
}
