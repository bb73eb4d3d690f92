// Stand-in for the absent document framework (com.tallezo.mathdoc): a drawing canvas: background, grid and border, with its layers drawn in canvas-local coordinates.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAbstractView;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiBoundsMarker;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiContainerView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public abstract class G2DAbstractCanvasView extends WmiArrayCompositeView implements G2DCanvasView {

    protected boolean showVerticalGrid = true;
    protected boolean showHorizontalGrid = true;
    protected Color gridColor = new Color(200, 220, 240);
    protected Color backgroundColor = Color.WHITE;
    protected float opacity = 1f;
    protected int gridHSpace = 20;
    protected int gridVSpace = 20;
    protected WmiBoundsMarker canvasMarker;

    public G2DAbstractCanvasView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
        width = 400;
        height = 300;
    }

    /** Reads the canvas attributes, then syncs the layers. */
    public void updateView() throws WmiNoReadAccessException {
        WmiAttributeSet a = getModel().getAttributesForRead();
        backgroundColor = color(a.getAttribute("canvas-background-color"), backgroundColor);
        gridColor = color(a.getAttribute("canvas-grid-color"), gridColor);
        showHorizontalGrid = bool(a.getAttribute("canvas-show-h-grid"), showHorizontalGrid);
        showVerticalGrid = bool(a.getAttribute("canvas-show-v-grid"), showVerticalGrid);
        gridHSpace = Math.max(2, number(a.getAttribute("canvas-grid-h-space"), gridHSpace));
        gridVSpace = Math.max(2, number(a.getAttribute("canvas-grid-v-space"), gridVSpace));
        Object op = a.getAttribute("canvas-opacity");
        if (op instanceof Number) {
            opacity = ((Number) op).floatValue();
        } else if (op instanceof String) {
            try {
                opacity = Float.parseFloat((String) op);
            } catch (NumberFormatException e) {
                // keep the previous opacity
            }
        }
        width = number(a.getAttribute("width"), width);
        height = number(a.getAttribute("height"), height);
        super.updateView();
    }

    private static Color color(Object v, Color dflt) {
        if (v instanceof Color) {
            return (Color) v;
        }
        if (v instanceof String) {
            try {
                return Color.decode((String) v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    private static boolean bool(Object v, boolean dflt) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v instanceof String ? Boolean.parseBoolean((String) v) : dflt;
    }

    private static int number(Object v, int dflt) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    /** Sizes the canvas from "width"/"height" and lays the layers out at (0,0) at the canvas size. */
    public void layoutView() throws WmiNoReadAccessException {
        Object w = getModel().getAttributesForRead().getAttribute("width");
        Object h = getModel().getAttributesForRead().getAttribute("height");
        width = number(w, width);
        height = number(h, height);
        applySizeConstraint(true);
        applySizeConstraint(false);
        validateChildren();
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                c.setHorizontalOffset(0);
                c.setVerticalOffset(0);
                if (c instanceof WmiAbstractView) {
                    ((WmiAbstractView) c).setViewSize(width, height);
                }
            }
        }
        setLayoutValid(true);
    }

    /** Keeps the canvas at least 20 pixels in the given direction; true when it changed the size. */
    protected boolean applySizeConstraint(boolean horizontal) throws WmiNoReadAccessException {
        if (horizontal && width < 20) {
            width = 20;
            return true;
        }
        if (!horizontal && height < 20) {
            height = 20;
            return true;
        }
        return false;
    }

    /** drawCanvas in document coordinates, then the layers in canvas-local coordinates, clipped to the canvas. */
    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
        drawCanvas(g, path, clip);
        int ax = x + path.getHorizontalOffset();
        int ay = y + path.getVerticalOffset();
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.clipRect(ax, ay, width, height);
            g2.translate(ax, ay);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle local = clip != null ? new Rectangle(clip.x - ax, clip.y - ay, clip.width, clip.height)
                    : new Rectangle(0, 0, width, height);
            drawChildren(g2, new WmiRenderPath(getDocumentView()), local);
        } finally {
            g2.dispose();
        }
    }

    /** Background (with opacity), grid and a thin border, at x/y plus the path offsets. */
    protected void drawCanvas(Graphics g, WmiRenderPath path, Rectangle clip) {
        Graphics2D g2 = (Graphics2D) g;
        int dx = x + path.getHorizontalOffset();
        int dy = y + path.getVerticalOffset();
        if (opacity > 0) {
            Color bg = backgroundColor;
            if (opacity < 1f) {
                bg = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), Math.round(opacity * 255));
            }
            g2.setColor(bg);
            g2.fillRect(dx, dy, width, height);
        }
        drawGrid(g2, dx, dy, width, height, gridColor);
        g2.setColor(isViewMarked() ? new Color(60, 90, 200) : Color.GRAY);
        g2.drawRect(dx, dy, width - 1, height - 1);
    }

    /** Horizontal lines every gridHSpace and, if showVerticalGrid, vertical lines every gridVSpace, from (x, y). */
    protected void drawGrid(Graphics2D g, int x, int y, int w, int h, Color color) {
        if (color == null || w <= 0 || h <= 0) {
            return;
        }
        g.setColor(color);
        if (showHorizontalGrid) {
            for (int yy = y + gridHSpace; yy < y + h; yy += gridHSpace) {
                g.drawLine(x, yy, x + w - 1, yy);
            }
        }
        if (showVerticalGrid) {
            for (int xx = x + gridVSpace; xx < x + w; xx += gridVSpace) {
                g.drawLine(xx, y, xx, y + h - 1);
            }
        }
    }

    /**
     * The drawing object under p (canvas coordinates), looking through the layers from the top one
     * down; null when there is none.
     */
    public WmiPositionedView getChildView(Point p) {
        return objectAt(this, p);
    }

    /** The topmost leaf or container view under p; groups (other composites) are searched through. */
    private static WmiPositionedView objectAt(WmiCompositeView parent, Point p) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (!(parent.getChild(i) instanceof WmiPositionedView)) {
                continue;
            }
            WmiPositionedView c = (WmiPositionedView) parent.getChild(i);
            if (!(c instanceof WmiCompositeView)) {
                if (c.getBounds().contains(p)) {
                    return c;
                }
            } else if (c instanceof WmiContainerView) {
                if (c.getBounds().contains(p)) {
                    return c;
                }
            } else {
                WmiPositionedView hit = objectAt((WmiCompositeView) c,
                        new Point(p.x - c.getHorizontalOffset(), p.y - c.getVerticalOffset()));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    protected String getResizeUpdateName() {
        return "Resize canvas";
    }
}
