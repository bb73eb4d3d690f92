// Stand-in for the absent document framework (com.tallezo.mathdoc): shared state of a positioned view (model, document, parent, box, layout flag).
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Rectangle;

public abstract class WmiAbstractView implements WmiPositionedView, Cloneable {

    private WmiModel model;
    private WmiMathDocumentView docView;
    private WmiCompositeView parent;
    private boolean layoutValid = false;

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    protected WmiAbstractView(WmiModel model, WmiMathDocumentView docView) {
        this.model = model;
        this.docView = docView;
    }

    public WmiModel getModel() {
        return model;
    }

    public WmiMathDocumentView getDocumentView() {
        return docView;
    }

    public WmiCompositeView getParentView() {
        return parent;
    }

    /** Called after the model was removed: the view leaves the tree and its area is repainted. */
    public void notifyViewDeleted() {
        WmiCompositeView parent = getParentView();
        release();
        if (parent != null) {
            parent.invalidate(1);
        }
        if (getDocumentView() != null) {
            getDocumentView().repaint();
        }
    }

    /** Only a composite can be a parent; anything else (or null) detaches. */
    public void setParentView(WmiView parent) {
        this.parent = parent instanceof WmiCompositeView ? (WmiCompositeView) parent : null;
    }

    /** A parentless copy of this view (composites copy their children too). */
    public WmiView copyView() {
        try {
            WmiAbstractView copy = (WmiAbstractView) clone();
            copy.parent = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateView() throws WmiNoReadAccessException {
        invalidate(1);
    }

    public void layoutView() throws WmiNoReadAccessException {
        layoutValid = true;
    }

    protected void setLayoutValid(boolean valid) {
        layoutValid = valid;
    }

    public void invalidate(int level) {
        layoutValid = false;
        if (parent != null) {
            parent.invalidate(level);
        }
    }

    public boolean isLayoutValid() {
        return layoutValid;
    }

    public void release() {
        parent = null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    public int getHorizontalOffset() {
        return x;
    }

    public int getVerticalOffset() {
        return y;
    }

    public void setHorizontalOffset(int x) {
        this.x = x;
    }

    public void setVerticalOffset(int y) {
        this.y = y;
    }

    /** Sets the size (used by a parent that sizes its children). */
    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Default: mark this whole view with a bounds marker. */
    public void setPositionMarker(int where) {
        if (docView != null) {
            WmiBoundsMarker marker = new WmiBoundsMarker(docView);
            marker.updateView(this);
            docView.setPositionMarker(marker);
            docView.repaint();
        }
    }
}
