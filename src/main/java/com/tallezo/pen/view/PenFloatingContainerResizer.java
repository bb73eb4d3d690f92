package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiThickResizer;

import java.awt.Rectangle;

/**
 * Resizer for the floating container. It computes no drag bounds
 * and ignores content size changes.
 *
 */
public class PenFloatingContainerResizer extends WmiThickResizer {

    public PenFloatingContainerResizer(WmiMathDocumentView docView, PenCanvasView canvasView) {
        super(docView);
    }
    
    /**
     * Always null: this resizer computes no drag bounds.
     */
    public Rectangle getBoundsFromMouseDragged(int mouseX, int mouseY) {
        return null;
    }
    
    /**
     * Content size changes are ignored.
     */
    public void setContentSize(int contentWidth, int contentHeight) {
    }

}
