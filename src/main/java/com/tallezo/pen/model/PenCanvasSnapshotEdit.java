package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractModel;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiSnapshotUndoableEdit;
import com.tallezo.mathdoc.model.WmiUndoableEdit;

/**
 * Snapshot undo edit that gets each model's edit from createUndoableEdit.
 */
public class PenCanvasSnapshotEdit extends WmiSnapshotUndoableEdit {

    /**
     * Protected; instances are made through createEdit.
     */
    protected PenCanvasSnapshotEdit(String presentationName, WmiModel model) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        super(presentationName, model);
    }

    /**
	 * This is a hook to create an undoable edit for each of the models in the
	 * snapshot. Stroke collections supply their own snapshot edit; other
	 * abstract models use their default undoable edit.
	 */
    protected WmiUndoableEdit createUndoableEdit(WmiModel model) throws WmiNoReadAccessException {
    	WmiUndoableEdit undoableEdit = null;
    	// Stroke collections are tested first so they always get their snapshot edit, even if they
    	// are also abstract models.
    	if (model instanceof PenStrokeCollectionModel) {
    		undoableEdit = ((PenStrokeCollectionModel)model).createUndoableEditForSnapshot();
    	}
    	else if (model instanceof WmiAbstractModel) {
			undoableEdit = ((WmiAbstractModel)model).createUndoableEdit();
    	}
    	// Null for a model of neither kind.
    	return undoableEdit;
    }

    /**
     * Makes a new PenCanvasSnapshotEdit.
     *
     * @param root a model to capture a snapshot of
     * @param presentationName the name to give this edit when shown in the
     * undo or redo menu item. May be null.
     */
    public static PenCanvasSnapshotEdit createEdit(WmiCompositeModel root, String presentationName) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Note that the argument order is the reverse of createEdit's.
        return new PenCanvasSnapshotEdit(presentationName, root);
    }
}
