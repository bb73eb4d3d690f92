// Stand-in for the absent document framework (com.tallezo.mathdoc): base of a drawing tool, the controller that gets a canvas's input while it is current.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.graphics2d.G2DCanvasView;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public abstract class G2DDrawingTool implements WmiController {
    private final G2DDrawingContext drawingContext;
    private MouseEvent lastMouseEvent;

    protected G2DDrawingTool(G2DDrawingContext drawingContext) {
        this.drawingContext = drawingContext;
    }

    /** Records each press and release, for getLastMouseEvent. */
    public class DrawingToolMouseListener extends MouseAdapter {
        public DrawingToolMouseListener() {
        }

        public DrawingToolMouseListener(G2DDrawingTool tool) {
        }

        public void mousePressed(MouseEvent e) {
            lastMouseEvent = e;
        }

        public void mouseReleased(MouseEvent e) {
            lastMouseEvent = e;
        }
    }

    /** On a move, shows the tool's cursor. */
    public class DrawingToolMotionListener extends MouseMotionAdapter {
        public DrawingToolMotionListener() {
        }

        public DrawingToolMotionListener(G2DDrawingTool tool) {
        }

        public void mouseMoved(MouseEvent e) {
            updateCursor(e);
        }
    }

    /**
     * Sets the tool's cursor on the document view. A custom cursor already showing is kept (a
     * style change replaces it), so moves do not rebuild cursor images.
     */
    protected void updateCursor(MouseEvent e) {
        WmiMathDocumentView docView = e.getSource() instanceof WmiView
                ? ((WmiView) e.getSource()).getDocumentView() : drawingContext.getDocumentView();
        if (docView == null) {
            return;
        }
        Cursor current = docView.getCursor();
        if (current != null && current.getType() == Cursor.CUSTOM_CURSOR) {
            return;
        }
        try {
            Cursor cursor = createCursor();
            if (cursor != null && cursor != current) {
                docView.setCursor(cursor);
            }
        } catch (WmiNoReadAccessException ex) {
            WmiErrorLog.log(ex);
        }
    }

    public Cursor createCursor() throws WmiNoReadAccessException {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    public G2DDrawingContext getDrawingContext() {
        return drawingContext;
    }

    public G2DToolContext getToolContext() {
        return drawingContext.getToolContext();
    }

    /** The event's source when it is a canvas, else the source's nearest canvas ancestor (or the source). */
    public WmiPositionedView getCanvasView(MouseEvent e) {
        Object source = e.getSource();
        if (!(source instanceof WmiView) || source instanceof G2DCanvasView) {
            return source instanceof WmiPositionedView ? (WmiPositionedView) source : null;
        }
        WmiView canvas = WmiViewUtil.findAncestorOfClass((WmiView) source, G2DCanvasView.class);
        if (canvas instanceof WmiPositionedView) {
            return (WmiPositionedView) canvas;
        }
        return source instanceof WmiPositionedView ? (WmiPositionedView) source : null;
    }

    /** Sends the mouse events to this view until the button is released. */
    public void captureMouse(WmiView view) {
        WmiMathDocumentView docView = view != null ? view.getDocumentView() : drawingContext.getDocumentView();
        if (docView != null) {
            docView.getMouseListener().setMouseDragView(view);
        }
    }

    /** The tool's current drawing style; none is kept by the base tool (a drawing tool gives its own). */
    public WmiAttributeSet getAttributes() throws WmiNoReadAccessException {
        return null;
    }

    /** The text for the key in the tool's resources, or the key itself. */
    public String mapResource(String key) {
        String value = WmiCommand.lookup(getResourceLocation(), key);
        return value != null ? value : key;
    }

    public MouseEvent getLastMouseEvent() {
        return lastMouseEvent;
    }

    protected String getResourceLocation() {
        return null;
    }

    /** Called when another tool becomes current. */
    public void notifyToolLostFocus() throws WmiNoWriteAccessException {
    }
}
