package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.graphics2d.G2DCanvasView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenCompositeLayerModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;

import java.awt.event.ActionEvent;

/**
 * Edit command that removes all ink from a canvas and commits it as one document update named by
 * the caller.
 */
public class PenEditClearCanvas extends PenEditCommand {

    public static final String COMMAND_NAME = "Edit.ClearCanvas";

    /**
     * Clear the ink from the canvas.
     * 
     * @param canvas
     *            the model in which the ink should be cleared
     * @param undoName
     *            the name to be used for the undo operation
     */
    public static void clearCanvas(WmiCompositeModel canvas, String undoName) throws WmiNoReadAccessException,
    WmiNoWriteAccessException, WmiNoUpdateAccessException {

        // Layered canvases keep their layers; only the ink inside each layer is replaced, so the
        // layer structure survives the clear.
        if (isMaple10Canvas(canvas)) {
            // Clear all the composite layers
            clearCompositeLayer((PenCanvasModel) canvas, PenCanvasModel.STROKE_LAYER);
            clearCompositeLayer((PenCanvasModel) canvas, PenCanvasModel.HILITE_LAYER);
        } else {
            // Old canvas - remove all the children
            try {
                // Older canvases hold ink directly, so removing indices 0 up to the child count
                // empties them; an already empty canvas removes the range 0 to 0.
                canvas.removeChildren(0, canvas.getChildCount());
            } catch (WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            }
        }

        // Both paths only change the model; the single update below commits the clear under
        // undoName, so it undoes as one step.
        WmiMathDocumentModel document = canvas.getDocument();
        document.markDirty(canvas);
        document.update(undoName);

    }

    /*
     * Clear the ink in the composite layer.
     */
    private static void clearCompositeLayer(PenCanvasModel model, int compositeGroup) throws WmiNoReadAccessException,
    WmiNoWriteAccessException {

        WmiMathDocumentModel document = model.getDocument();
        WmiCompositeModel layer = model.getCompositeLayer(compositeGroup);

        int numChildren = layer.getChildCount();

        try {
            // Each layer ends with exactly one child, a new empty stroke collection, rather than
            // with no children.
            PenStrokeCollectionModel emptyStrokeCollection = new PenStrokeCollectionModel(document);

            WmiModel models[] = new WmiModel[1];
            models[0] = emptyStrokeCollection;

            // Replace all children (ink components) with the empty stroke collection.
            layer.replaceChildren(models, 0, numChildren);
            document.markDirty(layer);

        } catch (WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }
    }

    /*
     * Check if the old canvas model is based on a Maple 10 canvas which may have composite layers.
     */
    private static boolean isMaple10Canvas(WmiCompositeModel model) throws WmiNoReadAccessException {
        boolean isMaple10Canvas = false;
        // A canvas counts as layered only with more than one child and a composite layer first;
        // with zero or one child it always takes the old path.
        if (model instanceof PenCanvasModel && model.getChildCount() > 1) {
            isMaple10Canvas = model.getChild(0) instanceof PenCompositeLayerModel;

        }
        return isMaple10Canvas;
    }

    public PenEditClearCanvas() {
        super(COMMAND_NAME);
    }

    protected PenEditClearCanvas(String name) {
        super(name);
    }

    /*
     * Will work when the position marker is in a canvas or outside in a page or document.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {

        Object source = e.getSource();
        WmiMathDocumentView view = ((WmiView) source).getDocumentView();

        // First see if the position marker is in the canvas
        WmiPositionMarker marker = view.getPositionMarker();
        WmiView canvasView = null;
        if (marker != null) {
            canvasView = marker.getView();
        } else {
            // If not then see if there is a canvas in the document
            // On the outside it is sufficient to tell if there is a canvas
            // in the document.
            canvasView = WmiViewUtil.findFirstDescendantOfClass(view, G2DCanvasView.class);
        }
        // Also false for null, so no marker and no canvas in the document, or a marker outside a
        // canvas, leaves everything unchanged.
        if (canvasView instanceof G2DCanvasView) {
            WmiModel model = canvasView.getModel();
            try {
                // The resource string becomes the undo name of the clear.
                clearCanvas((G2DCanvasModel) model, getResource(5));
            } catch (WmiNoUpdateAccessException error) {
                WmiErrorLog.log(error);
            }
        }
    }

}
