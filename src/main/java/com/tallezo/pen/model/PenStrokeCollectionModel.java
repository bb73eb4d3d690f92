/*
 * Groups pen strokes as a composite model that takes part in the 2D graphics model interface
 * without a transform or spatial state of its own. Its 2D bounds are the inherited box bounds, the
 * transform and spatial-state reads return null, and the setters do nothing. Undo support uses a
 * composite-model edit, and the snapshot variant records the pre-update properties as soon as the
 * edit is created.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiUndoableEdit;
import com.tallezo.mathdoc.model.graphics2d.G2DCompositeModel;
import com.tallezo.mathdoc.model.graphics2d.G2DSpatialState;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class PenStrokeCollectionModel extends PenCompositeBoxModel implements G2DCompositeModel {

    public PenStrokeCollectionModel(WmiMathDocumentModel document) {
        super(document);
    }

    public WmiModelTag getTag() {
        return PenModelTag.STROKE_COLLECTION;
    }

    public WmiUndoableEdit createUndoableEdit() {
        return new PenStrokeCollectionEdit(this);
    }
    
    /**
     * Unlike createUndoableEdit, records the current properties immediately, before any later
     * update can change them.
     */
    public WmiUndoableEdit createUndoableEditForSnapshot() {
    	PenStrokeCollectionEdit edit = new PenStrokeCollectionEdit(this);
    	edit.setPreupdateProperties();
    	return edit;
    }

    public Rectangle2D getBounds2D() throws WmiNoReadAccessException {
        return this.getBounds();
    }

    public AffineTransform get2DTransformForRead() throws WmiNoReadAccessException {
        return null;
    }

    public void set2DTransform(AffineTransform newValue) throws WmiNoWriteAccessException {
        // this element cannot be transformed.
    }

    public G2DSpatialState getSpatialStateForRead() throws WmiNoReadAccessException {
        return null;
    }

    public void setSpatialState(G2DSpatialState spatial) throws WmiNoWriteAccessException {
        // this element does not contain any spatial information
    }

    /**
     * Adds nothing to the inherited composite edit except declaring setPreupdateProperties public.
     */
    protected static class PenStrokeCollectionEdit extends WmiAbstractArrayCompositeModel.WmiUndoableCompositeModelEdit {

        protected PenStrokeCollectionEdit(WmiAbstractArrayCompositeModel model) {
            super(model);
        }
        
        public void setPreupdateProperties() {
        	super.setPreupdateProperties();
        }
    }
}
