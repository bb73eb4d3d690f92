// Stand-in for the absent document framework (com.tallezo.mathdoc): marks a whole view by drawing a rectangle around its bounds.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

public class WmiBoundsMarker implements WmiPositionMarker {

    protected WmiMathDocumentView docView;
    private WmiPositionedView view;
    private boolean visible = false;

    public WmiBoundsMarker(WmiMathDocumentView docView) {
        this.docView = docView;
    }

    /** Sets the marked view. */
    public void updateView(WmiView view) {
        this.view = view instanceof WmiPositionedView ? (WmiPositionedView) view : null;
    }

    public WmiPositionedView getView() {
        return view;
    }

    public void show() {
        visible = true;
        repaintBounds();
    }

    public void hide() {
        visible = false;
        repaintBounds();
    }

    private void repaintBounds() {
        Rectangle r = getBounds();
        if (docView != null && r != null) {
            docView.repaint(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void paint(Graphics g) {
        Rectangle r = getBounds();
        if (visible && r != null) {
            drawBounds(g, r.x, r.y, r.width, r.height);
        }
    }

    /** Draws a dashed rectangle (document coordinates). */
    public void drawBounds(Graphics g, int x, int y, int w, int h) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke old = g2.getStroke();
        Color oldColor = g2.getColor();
        g2.setColor(new Color(60, 90, 200));
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f));
        g2.drawRect(x, y, Math.max(0, w - 1), Math.max(0, h - 1));
        g2.setStroke(old);
        g2.setColor(oldColor);
    }

    /** The absolute bounds of the marked view, or null. */
    public Rectangle getBounds() {
        if (view == null) {
            return null;
        }
        Point p = WmiViewUtil.getAbsoluteOffset(view);
        return new Rectangle(p.x, p.y, view.getWidth(), view.getHeight());
    }

    /** After an update: follows the marked model to its current view; none when it left the document. */
    public void resync() throws WmiNoReadAccessException {
        if (view != null && view.getParentView() == null && !(view instanceof WmiMathDocumentView)) {
            WmiView current = WmiViewUtil.modelToView(docView, view.getModel(), 0);
            if (current == null) {
                hide();
            }
            updateView(current);
        }
    }

    public void scrollVisible() {
        Rectangle r = getBounds();
        if (docView != null && r != null) {
            docView.scrollRectToVisible(r);
        }
    }

    public void updateMarkerPosition(WmiModel model, int offset) throws WmiNoReadAccessException {
        WmiView v = WmiViewUtil.modelToView(docView, model, offset);
        if (v != null) {
            updateView(v);
        }
    }

    public int getOffset() {
        return 0;
    }

    public boolean isReadOnly() throws WmiNoReadAccessException {
        return docView != null && docView.getModel() != null && docView.getModel().getDocument().isReadOnly();
    }

    public WmiModelPosition getModelPosition() {
        return view != null ? new WmiModelPosition(view.getModel(), 0) : null;
    }

    public WmiViewPath getViewPath() throws WmiNoReadAccessException {
        return view != null ? new WmiViewPath(view) : null;
    }
}
