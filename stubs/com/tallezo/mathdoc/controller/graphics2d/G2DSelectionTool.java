// Stand-in for the absent document framework (com.tallezo.mathdoc): the selection tool; click or drag a marquee on a canvas to select its drawing objects.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.controller.WmiAbstractViewFactory;
import com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.graphics2d.G2DCompositeView;
import com.tallezo.mathdoc.view.graphics2d.G2DView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

public class G2DSelectionTool extends G2DDrawingTool {
    private final MouseListener mouseListener = new SelectionMouseListener();
    private final MouseMotionListener motionListener = new SelectionMotionListener();
    private Point anchor;
    private WmiPositionedView canvas;
    private MarqueePainter marquee;

    public G2DSelectionTool(G2DDrawingContext context) {
        super(context);
    }

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public MouseMotionListener getMouseMotionListener() {
        return motionListener;
    }

    public Cursor createCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    /** The drawing objects under the canvas whose shape meets the rectangle (canvas coordinates). */
    protected void collect(WmiView view, Rectangle r, List<WmiView> hits) {
        if (view instanceof G2DView && !(view instanceof G2DCompositeView) && view != canvas) {
            if (((G2DView) view).intersects(r)) {
                hits.add(view);
            }
            return;
        }
        if (view instanceof WmiCompositeView) {
            WmiCompositeView composite = (WmiCompositeView) view;
            for (int i = 0; i < composite.getChildCount(); i++) {
                collect(composite.getChild(i), r, hits);
            }
        }
    }

    /** Selects the objects meeting r; with add, toggles them into the current selection. */
    protected void select(Rectangle r, boolean add) {
        WmiMathDocumentView docView = canvas.getDocumentView();
        List<WmiView> hits = new ArrayList<>();
        collect(canvas, r, hits);
        WmiSelection current = docView.getSelection();
        WmiAggregateSelection selection;
        if (add && current instanceof WmiAggregateSelection) {
            selection = (WmiAggregateSelection) current;
            for (WmiView v : hits) {
                if (selection.contains(v) == 0) {
                    selection.add(v);
                } else {
                    selection.remove(v);
                }
            }
        } else {
            WmiSelection created = ((WmiAbstractViewFactory) docView.getViewFactory()).createAggregateSelection(null);
            selection = created instanceof WmiAggregateSelection ? (WmiAggregateSelection) created
                    : new WmiAggregateSelection(docView);
            for (WmiView v : hits) {
                selection.add(v);
            }
        }
        docView.setSelection(selection.getViewCount() > 0 ? selection : null);
        docView.repaint();
    }

    private Rectangle marqueeRect(MouseEvent e) {
        int x = Math.max(0, Math.min(e.getX(), canvas.getWidth()));
        int y = Math.max(0, Math.min(e.getY(), canvas.getHeight()));
        return new Rectangle(Math.min(x, anchor.x), Math.min(y, anchor.y),
                Math.abs(x - anchor.x), Math.abs(y - anchor.y));
    }

    private class SelectionMouseListener extends DrawingToolMouseListener {
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            canvas = getCanvasView(e);
            if (canvas == null) {
                return;
            }
            canvas.setPositionMarker(0);
            captureMouse(canvas);
            anchor = new Point(e.getX(), e.getY());
            select(new Rectangle(e.getX() - 2, e.getY() - 2, 4, 4), e.isShiftDown());
            e.consume();
        }

        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            if (canvas != null && marquee != null) {
                WmiMathDocumentView docView = canvas.getDocumentView();
                docView.removeHighlightPainter(marquee);
                docView.repaint();
            }
            marquee = null;
            anchor = null;
            canvas = null;
            e.consume();
        }
    }

    private class SelectionMotionListener extends DrawingToolMotionListener {
        public void mouseDragged(MouseEvent e) {
            if (canvas == null || anchor == null) {
                return;
            }
            Rectangle r = marqueeRect(e);
            WmiMathDocumentView docView = canvas.getDocumentView();
            if (marquee == null) {
                marquee = new MarqueePainter();
                docView.addHighlightPainter(marquee);
            }
            Point origin = WmiViewUtil.getAbsoluteOffset(canvas);
            marquee.rect = new Rectangle(r.x + origin.x, r.y + origin.y, r.width, r.height);
            select(r, false);
            e.consume();
        }
    }

    /** Paints the marquee rectangle (document coordinates) over the views. */
    private static class MarqueePainter extends WmiAbstractSelectionHighlighter {
        Rectangle rect = new Rectangle();

        public void paint(Graphics g) {
            g.setColor(Color.GRAY);
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
        }

        public int getLeftBoundary(int y) {
            return rect.x;
        }

        public int getRightBoundary(int y) {
            return rect.x + rect.width;
        }

        public int getTopBoundary(int x) {
            return rect.y;
        }

        public int getBottomBoundary(int x) {
            return rect.y + rect.height;
        }

        public Rectangle getBounds() {
            return new Rectangle(rect);
        }

        public Rectangle[] intersect(int x, int y, int w, int h) {
            Rectangle r = rect.intersection(new Rectangle(x, y, w, h));
            return r.isEmpty() ? null : new Rectangle[] {r};
        }
    }
}
