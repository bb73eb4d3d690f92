/*
 * Extends the shared 2D drawing context with the pen tool set and a list of stroke listeners.
 * createToolContext fills a PenToolContext with four tools at fixed indices, and each tool is
 * given this context. The dispatch methods forward stroke and selection events to every registered
 * listener in the order they were added. They pass the mouse event's source as a WmiView, along
 * with either its point or the selection shape.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingContext;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolContext;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.pentool.PenEraserTool;
import com.tallezo.pen.controller.pentool.PenHiliteTool;
import com.tallezo.pen.controller.pentool.PenPencilTool;
import com.tallezo.pen.controller.pentool.PenSelectionTool;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class PenDrawingContext extends G2DDrawingContext {

    /**
     * Tool indices used as keys in addTool; shown code compares against them, such as
     * getCurrentToolIndex against SELECTION_TOOL in the container controller and getTool with
     * ERASER_TOOL in PenToolContext.
     */
    public static final int PENCIL_TOOL = 0;
    public static final int HIGHLIGHTER_TOOL = 1;
    public static final int ERASER_TOOL = 2;
    public static final int SELECTION_TOOL = 3;

    /**
     * Holds PenStrokeListener objects; add does not check for duplicates, so a listener added
     * twice is called twice per event, and one remove takes out only its first entry.
     */
    private ArrayList strokeListeners = new ArrayList();

    public PenDrawingContext(WmiMathDocumentView documentView) {
        super(documentView);
    }

    /**
     * Creates the PenToolContext to use as the default tool context.
     *
     * @param documentView is the WmiMathDocumentView we are adding the context to
     * @return an initialized PenToolContext
     */
    protected G2DToolContext createToolContext(WmiMathDocumentView documentView) {
        // A PenToolContext rather than a plain G2DToolContext, so the eraser size and mode it
        // stores sit alongside the four tools.
        G2DToolContext toolContext = new PenToolContext(documentView);
        toolContext.addTool(new PenPencilTool(this), PENCIL_TOOL);
        toolContext.addTool(new PenHiliteTool(this), HIGHLIGHTER_TOOL);
        toolContext.addTool(new PenEraserTool(this), ERASER_TOOL);
        toolContext.addTool(new PenSelectionTool(this), SELECTION_TOOL);
        return toolContext;
    }

    public void addStrokeListener(PenStrokeListener listener) {
        strokeListeners.add(listener);
    }

    public void removeStrokeListener(PenStrokeListener listener) {
        strokeListeners.remove(listener);
    }

    /**
     * The source cast happens inside the loop: with no listeners nothing is cast, but with one or
     * more a source that isn't a WmiView throws ClassCastException.
     */
    public void dispatchStrokeBegin(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).strokeBegin((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeEnd(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).strokeEnd((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeSegment(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).strokeSegment((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeErase(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).strokeErased((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchSelectionStarted(MouseEvent evt) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).selectionStarted((WmiView)evt.getSource(), evt.getPoint());
        }
    }

    public void dispatchSelectionFinished(MouseEvent evt) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).selectionFinished((WmiView)evt.getSource(), evt.getPoint());
        }
    }

    /**
     * Unlike the other dispatchers, only the shape is passed, not the event's point.
     */
    public void dispatchSelectionShapeChanged(MouseEvent evt, Shape currentShape) {
        for (int i = 0; i < strokeListeners.size(); i++) {
            ((PenStrokeListener)strokeListeners.get(i)).selectionShapeChanged((WmiView)evt.getSource(), currentShape);
        }
    }
}
