/*
 * Draws a canvas as a ruled page: the inherited grid starts below a top margin, and a margin
 * outline and page edges are drawn over it. Its bounds marker is a canvas marker built with the
 * flag set to true.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiBoundsMarker;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.Color;
import java.awt.Graphics2D;

/** sub-class for page view*/
public class PenPageView extends PenCanvasView {
    
    private boolean drawMargin = true;
    private int topMargin = 50;
    private int leftMargin = 50;
    
    
    public PenPageView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
        this.showVerticalGrid = false;
    }
    
    
    
    protected void drawGrid(Graphics2D g2d, int x, int y, int clipX, int clipY, Color color) {
        // The grid is shifted down by topMargin, and the clip height is cut by the same amount so
        // it still ends at the same bottom.
        super.drawGrid(g2d, x, y + topMargin, clipX, clipY - topMargin, color);
        if (this.drawMargin) {
            // Example: width 600 and clipX 800 give right = x+599, so lines stop at the page edge
            // rather than the clip.
            int right = x + Math.min(clipX, width-1);
            int bottom = y + Math.min(clipY, height-1);
            g2d.setColor(Color.RED);
            g2d.drawLine(x+ leftMargin, y, x+ leftMargin, bottom);

            g2d.setColor(gridColor.darker());
            g2d.drawLine(x, y+ topMargin, right, y+ topMargin);

            g2d.setColor(Color.DARK_GRAY);
            g2d.drawLine(x, y, x, bottom);
            g2d.drawLine(x, y, right, y);
            // Three-pixel bands mark the bottom and right page edges only when the clip reaches
            // them; partial clips leave those edges undrawn.
            if (clipY >= height) {
                g2d.fillRect(x, y + height - 3, clipX, 3);
            }
            if (clipX >= width) {
                g2d.fillRect(x + width - 3, y, 3, clipY);
            }
        }
    }
    
    protected WmiBoundsMarker createMarker(WmiMathDocumentView documentView) {
        return new PenCanvasMarker(documentView, true);
    }
    
}
