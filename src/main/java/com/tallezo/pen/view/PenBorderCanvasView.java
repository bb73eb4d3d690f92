/*
 * Draws a pen canvas as a rounded box: a translucent or opaque background, a coloured sidebar
 * strip on the left, a grid in the area right of the sidebar, an outline, and then its inline
 * controls on top. drawCanvas does the full drawing itself through the protected helpers, in that
 * order, so later layers paint over earlier ones. The marked state from isViewMarked picks the
 * colours: darker blue when marked, gray otherwise. updateView attaches one sidebar control the
 * first time it runs.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.pen.controller.inline.PenCanvasSidebarControl;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PenBorderCanvasView extends PenCanvasView {

    /**
     * The width of the sidebar, in pixels.
     */
    public static final int SIDEBAR_WIDTH = 20;

    protected static final int BORDER = 2;

    protected static final int ROUND_CORNER_WIDTH = 20;

    /**
     * Inset used by every draw helper for positions and sizes; drawBorder takes its stroke width
     * from the constant BORDER instead.
     */
    protected int border = BORDER;

    protected int roundCornerWidth = ROUND_CORNER_WIDTH;

    protected int sidebarWidth = SIDEBAR_WIDTH;

    /**
     * Makes updateView add the sidebar control only once, although updateView can run many times.
     */
    private boolean hasSidebarControl = false;

    public PenBorderCanvasView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    public void drawCanvas(Graphics g, WmiRenderPath position, Rectangle visibilityRegion) {
        Graphics2D g2d = (Graphics2D) g;

        // Absolute origin is the view offset plus the render path offset, e.g. x 10 with
        // horizontal offset 100 gives drawX 110.
        int drawX = this.x + position.getHorizontalOffset();
        int drawY = this.y + position.getVerticalOffset();
        Color color = null;
        
        if (isViewMarked()) {
            color = Color.BLUE.darker();
        } else {
            color = Color.GRAY;
        }
        
        // draw the background
        if (this.opacity > 0) {
            Composite originalComposite = g2d.getComposite();
            // At opacity 1 the current composite is kept; below 1, SRC_ATOP blends the background.
            // The original composite is restored so later parts draw unblended.
            if (this.opacity < 1.0f) {
                AlphaComposite opacityComposite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
                    this.opacity);
                g2d.setComposite(opacityComposite);
            }
            drawBackground(g2d, drawX, drawY, this.width, this.height, this.backgroundColor);
            g2d.setComposite(originalComposite);
        }

        if (isViewMarked()) {
            drawSidebar(g2d, drawX, drawY, this.width, this.height, color);
        } else {
            drawSidebar(g2d, drawX, drawY, this.width, this.height, Color.LIGHT_GRAY);
        }

        // The grid starts past the border and sidebar: with width 300, border 2 and sidebar 20 it
        // starts at drawX + 22 and is 276 wide.
        drawGrid(g2d, drawX + this.border + this.sidebarWidth, drawY + this.border, this.width - (2 * this.border) - this.sidebarWidth,
            this.height - (2 * this.border), this.gridColor);

        drawBorder(g2d, drawX, drawY, this.width, this.height, color);

        // Drawn inline controls (the recognition boxes) go over the canvas at its origin, without
        // the translucent veil of PenCanvasView.
        for (int i = 0; i < getInlineControlCount(); i++) {
            if (getInlineControl(i).isVisible()) {
                getInlineControl(i).draw(g, drawX, drawY, visibilityRegion);
            }
        }
    }

    protected void drawSidebar(Graphics2D g2d, int x, int y, int width, int height, Color color) {
        g2d.setStroke(new BasicStroke(1));
        g2d.setColor(color);
        // The strip is drawn as a rounded rect wider than the sidebar, and the next fill paints
        // over its right part with the background. With border 2, sidebar 20 and corner 20, the
        // rounded rect spans x+2 to x+42 and the fill covers x+22 to x+47, so only the left
        // corners stay round.
        g2d.fillRoundRect(x + this.border, y + this.border, this.sidebarWidth + this.roundCornerWidth, height - (2 * this.border),
            this.roundCornerWidth, this.roundCornerWidth);
        g2d.setColor(this.backgroundColor);
        g2d.fillRect(x + this.border + this.sidebarWidth, y + this.border, this.roundCornerWidth + 5, height - (2 * this.border));

        // The divider line at the sidebar's right edge appears only when marked, in a darker shade
        // of the given colour.
        if (isViewMarked()) {
            g2d.setColor(color.darker());
            g2d.drawLine(x + this.border + this.sidebarWidth, y + this.border, x + this.border + this.sidebarWidth, y + height - (2 * this.border));
        }
    }

    protected void drawBorder(Graphics2D g2d, int x, int y, int width, int height, Color color) {
        g2d.setStroke(new BasicStroke(BORDER));
        g2d.setColor(color);
        g2d.drawRoundRect(x + this.border, y + this.border, width - (2 * this.border), height - (2 * this.border),
            this.roundCornerWidth, this.roundCornerWidth);
    }
    
    protected void drawBackground(Graphics2D g2d, int x, int y, int width, int height, Color backgroundColour) {
        g2d.setColor(backgroundColour);
        g2d.fillRoundRect(x + this.border, y + this.border, width - (2 * this.border), height - (2 * this.border),
            this.roundCornerWidth, this.roundCornerWidth);
    }

    public void updateView() throws WmiNoReadAccessException {
        super.updateView();
        // Runs after super.updateView, so the control is added once the base update has finished.
        if (!this.hasSidebarControl) {
            this.addInlineControl(new PenCanvasSidebarControl());
            this.hasSidebarControl = true;
        }
    }
}
