// Stand-in for the absent document framework (com.tallezo.mathdoc): a composite view that keeps its child views in an array.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiAbstractViewFactory;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.IdentityHashMap;
import java.util.Map;

public class WmiArrayCompositeView extends WmiAbstractView implements WmiCompositeView {

    protected WmiView[] children = new WmiView[0];
    protected int length = 0;
    /** -1 = recompute isViewMarked at the next paint. */
    protected int paintSelectionStatus = -1;

    public WmiArrayCompositeView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    public int getChildCount() {
        return length;
    }

    public WmiView getChild(int i) {
        return (i < 0 || i >= length) ? null : children[i];
    }

    /** Syncs the child views with the model's children (reusing the views of kept models), then updates them. */
    public void updateView() throws WmiNoReadAccessException {
        WmiModel model = getModel();
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            Map<WmiModel, WmiView> old = new IdentityHashMap<>();
            for (int i = 0; i < length; i++) {
                if (children[i] != null) {
                    old.put(children[i].getModel(), children[i]);
                }
            }
            int n = composite.getChildCount();
            WmiView[] fresh = new WmiView[n];
            for (int i = 0; i < n; i++) {
                WmiModel child = composite.getChild(i);
                WmiView view = old.remove(child);
                if (view == null && child != null) {
                    view = createChildView(child);
                }
                fresh[i] = view;
            }
            for (WmiView gone : old.values()) {
                gone.release();
            }
            children = fresh;
            length = n;
            for (int i = 0; i < n; i++) {
                if (fresh[i] != null) {
                    fresh[i].setParentView(this);
                    fresh[i].updateView();
                }
            }
        }
        paintSelectionStatus = -1;
        invalidate(1);
    }

    /** The factory's view for the model, or a default view for unmapped tags. */
    protected WmiView createChildView(WmiModel child) throws WmiNoReadAccessException {
        WmiMathDocumentView docView = getDocumentView();
        WmiView view = null;
        WmiAbstractViewFactory factory = docView != null ? docView.getViewFactory() : null;
        if (factory != null) {
            view = factory.createView(child, (WmiCompositeView) this);
        }
        if (view == null) {
            view = WmiViewUtil.createDefaultView(child, docView);
        }
        return view;
    }

    /** Lays out the children whose layout is invalid. */
    protected void validateChildren() throws WmiNoReadAccessException {
        for (int i = 0; i < length; i++) {
            if (children[i] != null && !children[i].isLayoutValid()) {
                children[i].layoutView();
            }
        }
    }

    /** Lays out the children (which keep their offsets) and grows to cover them. */
    public void layoutView() throws WmiNoReadAccessException {
        validateChildren();
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                width = Math.max(width, c.getHorizontalOffset() + c.getWidth());
                height = Math.max(height, c.getVerticalOffset() + c.getHeight());
            }
        }
        setLayoutValid(true);
    }

    public void invalidate(int level) {
        paintSelectionStatus = -1;
        super.invalidate(level);
    }

    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
        path.push(x, y);
        drawChildren(g, path, clip);
        path.pop();
    }

    /** Draws the children; path is the absolute origin of this view. */
    protected void drawChildren(Graphics g, WmiRenderPath path, Rectangle clip) {
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                ((WmiPositionedView) children[i]).draw(g, path, clip);
            }
        }
    }

    /** The topmost child whose box contains p (this view's coordinates). */
    public WmiPositionedView getChildView(Point p) {
        for (int i = length - 1; i >= 0; i--) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                if (c.getBounds().contains(p)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The child containing p, else the child whose box is nearest to p. */
    public WmiPositionedView getNearestChildView(Point p) {
        WmiPositionedView best = getChildView(p);
        if (best != null) {
            return best;
        }
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                Rectangle r = c.getBounds();
                double dx = Math.max(0, Math.max(r.x - p.x, p.x - (r.x + r.width)));
                double dy = Math.max(0, Math.max(r.y - p.y, p.y - (r.y + r.height)));
                double d = dx * dx + dy * dy;
                if (d < bestDist) {
                    bestDist = d;
                    best = c;
                }
            }
        }
        return best;
    }

    public boolean isViewMarked() {
        WmiMathDocumentView docView = getDocumentView();
        WmiPositionMarker marker = docView != null ? docView.getPositionMarker() : null;
        return marker != null && marker.getView() == this;
    }

    /** Forgets cached paint state here and below (called before each paint). */
    void resetPaintStatus() {
        paintSelectionStatus = -1;
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiArrayCompositeView) {
                ((WmiArrayCompositeView) children[i]).resetPaintStatus();
            }
        }
    }

    public WmiView copyView() {
        WmiArrayCompositeView copy = (WmiArrayCompositeView) super.copyView();
        copy.children = new WmiView[length];
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiAbstractView) {
                copy.children[i] = ((WmiAbstractView) children[i]).copyView();
                copy.children[i].setParentView(copy);
            }
        }
        return copy;
    }

    public void release() {
        for (int i = 0; i < length; i++) {
            if (children[i] != null) {
                children[i].release();
            }
        }
        super.release();
    }
}
