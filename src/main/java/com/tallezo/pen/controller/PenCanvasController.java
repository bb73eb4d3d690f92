package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingTool;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.inline.PenInlineControlDelegateController;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Canvas controller that routes key, mouse and motion events through one delegate. The delegate
 * forwards each event to whichever tool listeners were last stored by toolChanged.
 */
public class PenCanvasController implements WmiController, G2DToolUpdateListener
{

    private WmiMathDocumentModel doc = null;
    private MouseListener toolMouseListener = null;
    private MouseMotionListener toolMotionListener = null;
    private KeyListener toolKeyListener = null;
    private PenInlineControlDelegateController dispatcher = null;
    public static final int DRAWING_PRECISION  = 1;

    public PenCanvasController(WmiMathDocumentModel doc){
        super();
        this.doc = doc;
        this.dispatcher = new PenInlineControlDelegateController();
    }
    /**
     * <p><strong>Summary:</strong> Retrieve the KeyListener that should be used for this tool.</p>
     * <p>
     * <p><strong>Arguments:</strong> None</p>
     * <p>
     * <p><strong>Returns:</strong> The KeyListener that corresponds to the tool.</p>
     * <p>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public KeyListener getKeyListener()
    {
        // Every getter returns the same dispatcher. It rebinds the stored tool listener first, so
        // callers get the tool that is active at call time.
        this.dispatcher.setKeyListener(toolKeyListener);
        return this.dispatcher;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the MouseListener that should be used for this tool.</p>
     * <p>
     * <p><strong>Arguments:</strong> None</p>
     * <p>
     * <p><strong>Returns:</strong> The MouseListener that corresponds to the tool.</p>
     * <p>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public MouseListener getMouseListener()
    {
        this.dispatcher.setMouseListener(this.toolMouseListener);
        return this.dispatcher;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the MouseMotionListener that should be used for this tool.</p>
     * <p>
     * <p><strong>Arguments:</strong> None</p>
     * <p>
     * <p><strong>Returns:</strong> The MouseMotionListener that corresponds to the tool.</p>
     * <p>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public MouseMotionListener getMouseMotionListener()
    {
        this.dispatcher.setMouseMotionListener(this.toolMotionListener);
        return this.dispatcher;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the MouseWheelListener that should be used for this tool.</p>
     * <p>
     * <p><strong>Arguments:</strong> None</p>
     * <p>
     * <p><strong>Returns:</strong> The MouseWheelListener that corresponds to the tool.</p>
     * <p>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public MouseWheelListener getMouseWheelListener()
    {
        // No wheel listener is given, so wheel events never pass through the dispatcher.
        return null;
    }

    public void stylesUpdated() {

    }

    /**
     * Only stores the new tool's listeners. They reach the dispatcher the next time the getters
     * are called.
     */
    public void toolChanged(WmiController controller, int toolID) {
        // the PenInlineControlDelegateController passes on events to
        // the active tool listeners
        this.toolKeyListener = controller.getKeyListener();
        this.toolMouseListener = controller.getMouseListener();
        this.toolMotionListener = controller.getMouseMotionListener();
    }

    public void toolStyleChanged(WmiController controller, int styleID) {
        if (this.doc == null) {
            return;
        }
        if (controller instanceof G2DDrawingTool) {
            Cursor cursor = null;
            try {
                // The tool cursor is created under a read lock on the document, and the finally
                // block always releases that lock.
                WmiModelLock.readLock(this.doc, true);
                cursor = ((G2DDrawingTool)controller).createCursor();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(this.doc);
            }

            WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
            if (docView != null) {
                // only replace a custom (tool) cursor
                if (docView.getModel() == this.doc && docView.getCursor().getType() == Cursor.CUSTOM_CURSOR) {
                    docView.setCursor(cursor);
                }
            }
        }

    }

    /**
     * Returns the canvas view at the current drop target, walking up the ancestors when the target
     * lies inside a canvas. Returns null when the document view has no drop target.
     */
    public static PenCanvasView getCanvasViewUnderMouse(WmiMathDocumentView docView) throws WmiNoReadAccessException
    {
        WmiView targetView = docView.getDropTargetView();
        if (!(targetView instanceof PenCanvasView) && (targetView != null)) {
            targetView = WmiViewUtil.findAncestorOfClass(targetView, PenCanvasView.class);
        }

        return (PenCanvasView) targetView;

    }

    public static void moveViewToNewCanvas(WmiMathDocumentView docView, Point anchorPoint, WmiView targetView,
                                           PenCanvasView srcCanvasView, PenCanvasView dstCanvasView, int layer)
            throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        Point dropPoint = docView.getLastMousePoint();
        Point containerOffset = WmiViewUtil.getAbsoluteOffset(dstCanvasView);
        // The anchor is subtracted so the grabbed point stays under the mouse. For example, drop
        // (300, 200), canvas offset (100, 50) and anchor (10, 5) give offsets (190, 145).
        int newXOffset = dropPoint.x - containerOffset.x - anchorPoint.x;
        int newYOffset = dropPoint.y - containerOffset.y - anchorPoint.y;

        WmiModel targetModel = targetView.getModel();
        PenCanvasModel srcContainer = (PenCanvasModel) srcCanvasView.getModel();
        PenCanvasModel dstContainer = (PenCanvasModel) dstCanvasView.getModel();

        // The model moves between layers with the same index on both canvases.
        WmiCompositeModel fromLayer = srcContainer.getCompositeLayer(layer);
        WmiCompositeModel toLayer = dstContainer.getCompositeLayer(layer);

        try {
            // Removal comes first, so the model is detached from the source layer before it joins
            // the destination layer.
            fromLayer.removeChild(targetModel);
            toLayer.appendChild(targetModel);
        } catch (WmiModelIndexOutOfBoundsException e) {
            // this is not supposed to ever happen
            WmiErrorLog.log(e);
        }

        // change its x,y offsets
        targetModel.addAttribute("x", new Integer(newXOffset));
        // The offsets are set after the move and are relative to the destination canvas.
        targetModel.addAttribute("y", new Integer(newYOffset));


        // TODO: create Undo for this action
        try {
            // The update lock covers both the document update and the drag-and-drop notification,
            // and the finally block releases it.
            WmiModelLock.updateLock(targetModel, true);
            targetModel.getDocument().update("move");
            docView.notifyDragAndDropComplete(targetModel, anchorPoint);
        } catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.updateUnlock(targetModel);
        }
    }
}
