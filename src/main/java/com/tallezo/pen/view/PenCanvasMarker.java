package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiBoundsMarker;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A special case of a marker that can be used for ink canvas views, which
 * do no render their borders, but still need a border representation to
 * indicate when the canvas is selected.
 * 
 */
public class PenCanvasMarker extends WmiBoundsMarker {

    private boolean drawBounds = true;

    public PenCanvasMarker(WmiMathDocumentView docView, boolean drawBounds) {
        super(docView);
        this.drawBounds = drawBounds;
    }

    /**
     * @see com.tallezo.mathdoc.view.WmiBoundsMarker#drawBounds(java.awt.Graphics,
     *      int, int, int, int)
     */
    public void drawBounds(Graphics g, int x, int y, int width, int height) {
        if (this.drawBounds) {
            // Bounds are inset 5 px on each side. A 100x60 view gets a 90x50 rectangle at (x+5,
            // y+5).
            super.drawBounds(g, x + 5, y + 5, width - 10, height - 10);
        }
    }

    /**
     * @see com.tallezo.mathdoc.view.WmiBoundsMarker#scrollVisible()
     */
    public void scrollVisible() {
        if (this.docView != null) {
            Rectangle visibleRect = this.docView.getVisibleRect();
            if (visibleRect != null) {
                // Scrolls only when the marker lies wholly outside the visible rect. A partly
                // visible canvas stays where it is.
                if (!visibleRect.intersects(getBounds())) {
                    super.scrollVisible();
                }
            }
        }
    }
}
