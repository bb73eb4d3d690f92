package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiThickResizer;

import java.awt.Rectangle;

/**
 * Resizer for the floating container. It ignores content size changes.
 *
 */
public class PenFloatingContainerResizer extends WmiThickResizer {

    public PenFloatingContainerResizer(WmiMathDocumentView docView, PenCanvasView canvasView) {
        super(docView);
    }
    
    /**
     * The bounds the drag gives the container (the container view reads their size and position).
     */
    public Rectangle getBoundsFromMouseDragged(int mouseX, int mouseY) {
        return super.getBoundsFromMouseDragged(mouseX, mouseY);
    }
    
    /**
     * Content size changes are ignored.
     */
    public void setContentSize(int contentWidth, int contentHeight) {
    }

}
