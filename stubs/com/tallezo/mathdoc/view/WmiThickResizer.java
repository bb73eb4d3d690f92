// Stand-in for the absent document framework (com.tallezo.mathdoc): a bounds marker with a thick frame; dragging its right/bottom edges resizes the marked view, dragging elsewhere moves it, and the release commits the change.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class WmiThickResizer extends WmiBoundsMarker {

    protected static final int THICKNESS = 6;

    /** Cursor type of the grabbed handle, or -1. */
    private int dragHandle = -1;
    private Point pressPoint;
    private Rectangle pressBounds;

    public WmiThickResizer(WmiMathDocumentView docView) {
        super(docView);
    }

    public void drawBounds(Graphics g, int x, int y, int w, int h) {
        g.setColor(new Color(120, 140, 200));
        for (int i = 0; i < THICKNESS / 2; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    /** The handle under a point local to the marked view, as a resize cursor type, or -1. */
    private int handleAt(int px, int py) {
        WmiPositionedView v = getView();
        if (v == null) {
            return -1;
        }
        int w = v.getWidth();
        int h = v.getHeight();
        boolean east = px <= w && px > w - THICKNESS;
        boolean south = py <= h && py > h - THICKNESS;
        if (south && east) {
            return Cursor.SE_RESIZE_CURSOR;
        } else if (east && py >= 0 && py <= h) {
            return Cursor.E_RESIZE_CURSOR;
        } else if (south && px >= 0 && px <= w) {
            return Cursor.S_RESIZE_CURSOR;
        } else if (px >= 0 && py >= 0 && px <= w && py <= h) {
            return Cursor.MOVE_CURSOR;
        }
        return -1;
    }

    /** A resize cursor on the right/bottom frame, a move cursor elsewhere on the view, else null. */
    public Cursor onMouseMoved(MouseEvent e) {
        int handle = handleAt(e.getX(), e.getY());
        return handle < 0 ? null : Cursor.getPredefinedCursor(handle);
    }

    public void onMousePressed(MouseEvent e) {
        WmiPositionedView v = getView();
        dragHandle = handleAt(e.getX(), e.getY());
        pressPoint = e.getPoint();
        pressBounds = v != null ? v.getBounds() : null;
    }

    /** Commits the move or resize (one undoable update) when the drag changed the marked view's bounds. */
    public void onMouseReleased(MouseEvent e) {
        WmiPositionedView v = getView();
        WmiModel model = docView != null ? docView.getModel() : null;
        if (v != null && model != null && pressBounds != null && !pressBounds.equals(v.getBounds())) {
            WmiMathDocumentModel doc = model.getDocument();
            WmiModelLock.updateLock(doc, true);
            try {
                doc.update(dragHandle == Cursor.MOVE_CURSOR ? "Move" : "Resize");
            } catch (WmiNoUpdateAccessException ex) {
                WmiErrorLog.log(ex);
            } finally {
                WmiModelLock.updateUnlock(doc);
            }
        }
        dragHandle = -1;
        pressPoint = null;
        pressBounds = null;
    }

    /** The new bounds (parent coordinates) for a drag to a point local to the marked view. */
    public Rectangle getBoundsFromMouseDragged(int mouseX, int mouseY) {
        WmiPositionedView v = getView();
        Rectangle r = v != null ? v.getBounds() : new Rectangle();
        if (pressPoint == null || pressBounds == null || dragHandle < 0) {
            return r;
        }
        int dx = mouseX + (r.x - pressBounds.x) - pressPoint.x;
        int dy = mouseY + (r.y - pressBounds.y) - pressPoint.y;
        Rectangle n = new Rectangle(pressBounds);
        switch (dragHandle) {
            case Cursor.SE_RESIZE_CURSOR -> n.setSize(pressBounds.width + dx, pressBounds.height + dy);
            case Cursor.E_RESIZE_CURSOR -> n.width = pressBounds.width + dx;
            case Cursor.S_RESIZE_CURSOR -> n.height = pressBounds.height + dy;
            default -> n.setLocation(pressBounds.x + dx, pressBounds.y + dy);
        }
        n.width = Math.max(n.width, 2 * THICKNESS);
        n.height = Math.max(n.height, 2 * THICKNESS);
        return n;
    }
}
