package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiBoundsMarker;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.WmiViewPosition;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.graphics2d.G2DAbstractCanvasView;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.model.PenCanvasModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * View for the pen canvas.
 *
 */
public class PenCanvasView extends G2DAbstractCanvasView implements PenInlineControlContainerView {

    /**
     * Cleared whenever an offset changes. layoutView lays the controls out again only while this
     * is false.
     */
    private boolean inlineControlLayoutValid = false;

    /**
     * Created lazily. While null there are no controls, and the count is 0 without allocating a
     * list.
     */
    private List inlineControls;

    public PenCanvasView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    /**
     * @see com.tallezo.mathdoc.view.graphics2d.G2DAbstractCanvasView#drawCanvas(java.awt.Graphics,
     *      com.tallezo.mathdoc.view.WmiRenderPath, java.awt.Rectangle)
     */
    protected void drawCanvas(Graphics g, WmiRenderPath position,
        Rectangle visibilityRegion) {

        super.drawCanvas(g, position, visibilityRegion);

        // The overlay appears whenever any control is registered, even if all are hidden.
        // Visibility is checked per control below.
        if (this.getInlineControlCount() > 0) {
            Graphics2D g2d = (Graphics2D) g;
            Composite originalComposite = g2d.getComposite();

            // Paint the semi-transparent background that prevents the
            // controls from interfering with each other visually
            g2d.setColor(Color.LIGHT_GRAY);
            AlphaComposite composite = AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, 0.4f);
            g2d.setComposite(composite);
            // Covers the canvas: its absolute origin is its offset plus the render-path offsets.
            int originX = this.x + position.getHorizontalOffset();
            int originY = this.y + position.getVerticalOffset();
            g2d.fillRect(originX, originY, this.getWidth(), this.getHeight());
            // Restored before the controls are drawn, so they are painted opaque.
            g2d.setComposite(originalComposite);

            // Draw each of the controls
            for (int i = 0; i < this.getInlineControlCount(); i++) {
                PenInlineControl control = this.getInlineControl(i);
                if (control != null && control.isVisible()) {
                    control.draw(g, originX, originY, visibilityRegion);
                }
            }
        }
    }

    public void setHorizontalOffset(int horizontalOffset) {
        super.setHorizontalOffset(horizontalOffset);
        this.inlineControlLayoutValid = false;
    }

    public void setVerticalOffset(int verticalOffset) {
        super.setVerticalOffset(verticalOffset);
        this.inlineControlLayoutValid = false;
    }

    public WmiCompositeView getCompositeLayer(int layer) {
        return (WmiCompositeView) this.getChild(layer);
    }

    /**
     * Hit testing yields only stroke or floating-container views; any other child becomes null.
     */
    public WmiPositionedView getChildView(Point p) {
        return checkForEmptyChild(super.getChildView(p));
    }

    /**
     * Layers are searched from index 2 down to 0, stopping at the first whose nearest view is a
     * stroke. If none is, the layer-0 result is kept. checkForEmptyChild then passes it only if it
     * is a floating container.
     */
    public WmiPositionedView getNearestChildView(Point p) {
        WmiPositionedView inkZone = null;
        WmiViewPosition inkZoneViewPos = null;

        // check for ink, from the top layer down
        WmiCompositeView layer = getCompositeLayer(PenCanvasModel.STROKE_LAYER);
        inkZoneViewPos = WmiViewUtil.findNearestView((WmiPositionedView) layer,
            p);
        if (inkZoneViewPos == null
            || !(inkZoneViewPos.getView() instanceof PenStrokeView)) {
            layer = getCompositeLayer(PenCanvasModel.HILITE_LAYER);
            inkZoneViewPos = WmiViewUtil.findNearestView(
                (WmiPositionedView) layer, p);
        }
        if (inkZoneViewPos == null
            || !(inkZoneViewPos.getView() instanceof PenStrokeView)) {
            layer = getCompositeLayer(PenCanvasModel.COMPONENT_LAYER);
            inkZoneViewPos = WmiViewUtil.findNearestView(
                (WmiPositionedView) layer, p);
        }
        if (inkZoneViewPos != null) {
            inkZone = inkZoneViewPos.getView();
        }

        return checkForEmptyChild(inkZone);
    }

    /**
     * Tests whether the argument is an instance of the PenStrokeView class. If
     * the super method returns a non-ink child, then we don't want the view.
     * 
     * @param child the candidate view
     * @return the view, or null if it is neither a stroke nor a floating container
     */
    private WmiPositionedView checkForEmptyChild(WmiPositionedView child) {
        if (!(child instanceof PenStrokeView)
            && !(child instanceof PenFloatingContainerView)) {
            return null;
        }
        return child;
    }

    /**
     * @see com.tallezo.mathdoc.view.WmiCompositeView#isViewMarked()
     */
    public boolean isViewMarked() {
        // Computed only while the status is -1. After that the cached value is returned and
        // control visibility is left alone.
        if (this.paintSelectionStatus == -1) {
            this.paintSelectionStatus = 0;

            // The cast fails with ClassCastException unless the document view is a
            // PenDocumentView.
            PenDocumentView docView = (PenDocumentView) this.getDocumentView();
            if (docView != null) {
                if (docView.getHierarchalPositionMarker()
                    .encompassesView(this)) {
                    this.paintSelectionStatus = 2;
                }
            }

            // Inline controls are shown exactly when the canvas is marked.
            if (this.paintSelectionStatus == 0) {
                this.setControlVisibility(false);

            } else {
                this.setControlVisibility(true);
            }
        }
        return this.paintSelectionStatus > 0;
    }

    public Cursor getDefaultCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    // ====== inline controls support ======

    /**
     * Return the list of controls. Create if necessary.
     * 
     * @return the list of registered inline controls.
     */
    private List getInlineControlList() {
        if (this.inlineControls == null) {
            this.inlineControls = new ArrayList();
        }
        return this.inlineControls;
    }

    /**
     * Add an inline control
     * 
     * @param control
     *            the control to add
     */
    public void addInlineControl(PenInlineControl control) {
        // No duplicate check: adding a control twice lists it twice and attaches it twice.
        this.getInlineControlList().add(control);
        control.attach(this);
    }

    /**
     * Remove an existing inline control
     * 
     * @param control
     *            the control to remove
     */
    public void removeInlineControl(PenInlineControl control) {
        // detach is called even when the control was not in the list.
        this.getInlineControlList().remove(control);
        control.detach();
    }

    /**
     * Remove all inline controls.
     */
    public void removeAllInlineControls() {
        List inlineControlList = this.getInlineControlList();
        for (int i = 0; i < inlineControlList.size(); i++) {
            PenInlineControl control = (PenInlineControl) inlineControlList
                .get(i);
            control.detach();
        }
        inlineControlList.clear();
    }

    /**
     * Remove all inline controls of a certain class
     */
    public void removeAllInlineControlsOfClass(Class clazz) {
        List inlineControlList = this.getInlineControlList();
        // The index advances only when nothing was removed, because removal shifts the next
        // control into slot i.
        for (int i = 0; i < inlineControlList.size();) {
            PenInlineControl control = (PenInlineControl) inlineControlList
                .get(i);
            if (clazz.isInstance(control)) {
                inlineControlList.remove(i);
                control.detach();
                continue;
            }
            i++;
        }
    }

    /**
     * Get the number of inline controls
     * 
     * @return the number of inline controls
     */
    public int getInlineControlCount() {
        return (this.inlineControls == null) ? 0 : this.getInlineControlList()
            .size();
    }

    /**
     * Get the inline control at an index
     * 
     * @param index
     *            the index of the control
     * @return the control at the index
     */
    public PenInlineControl getInlineControl(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from the list.
        return (PenInlineControl) this.getInlineControlList().get(index);
    }

    /**
     * Set the visibility of all inline controls
     * 
     * @param visibility
     *            the visibility value
     */
    public void setControlVisibility(boolean visibility) {
        for (int i = 0; i < this.getInlineControlCount(); i++) {
            this.getInlineControl(i).setVisible(visibility);
        }
    }

    public void layoutView() throws WmiNoReadAccessException {
        if (this.isLayoutValid()) {
            return;
        }

        // regarding the width attribute
        // if the width attribute has the value "auto",
        // instead of returning a width of 0, we should
        // return the width of the document view...
        Object value = this.getModel().getAttributesForRead().getAttribute("width");
        // An "auto" width takes the document's break width before the superclass layout runs, so
        // that layout uses it.
        if (value != null && value.equals("auto")) {
            this.width = this.getDocumentView().getBreakWidth();
        }

        super.layoutView();

        // Controls are laid out after the superclass layout so they get this view's final bounds.
        if (!this.inlineControlLayoutValid) {
            this.layoutInlineControls();
            this.inlineControlLayoutValid = true;
        }
    }

    protected void layoutInlineControls() {
        for (int i = 0; i < this.getInlineControlCount(); i++) {
            this.getInlineControl(i).layout(this.getBounds());
        }
        this.inlineControlLayoutValid = true;
    }

    public void setPositionMarker(int location) {
        WmiMathDocumentView view = this.getDocumentView();
        if (view instanceof PenDocumentView) {
            PenHierarchalPositionMarker marker = ((PenDocumentView) view)
                .getHierarchalPositionMarker();
            // A new marker is made only when none exists or this canvas's marker is not the
            // innermost one.
            if (this.canvasMarker == null
                || !marker.isInnermostMarker(this.canvasMarker)) {

                canvasMarker = this.createMarker(view);
                canvasMarker.updateView(this);

                WmiPositionedView parentView = marker.getView();
                // The previously marked canvas drops its marker reference, so it builds a fresh
                // one next time.
                if (parentView instanceof PenCanvasView && parentView != this) {
                    ((PenCanvasView) parentView).unsetMarker();
                }

                view.setPositionMarker(canvasMarker);
                view.repaint();
            }
        } else {
            super.setPositionMarker(location);
        }
    }

    private void unsetMarker() {
        this.canvasMarker = null;
    }

    /**
     * Supplies the position marker to use for this canvas.
     */
    protected WmiBoundsMarker createMarker(WmiMathDocumentView docView) {
        return new PenCanvasMarker(docView, false);
    }

    protected int getModelDimensionForResizer(Object resizeAttribute)
        throws WmiNoReadAccessException {

        int result = 0;

        Object value = this.getModel().getAttributesForRead().getAttribute(resizeAttribute);

        if (value instanceof Number) {
            result = ((Number) value).intValue();

        } else if (resizeAttribute == "width" && value != null
            && value.equals("auto")) {

            // Only the "auto" width resolves to the break width. Any other non-numeric value gives
            // 0.
            result = this.getDocumentView().getBreakWidth();
        }

        return result;
    }

    public void resizeModel(int newWidth, int newHeight, boolean updateView) {
        // -2 marks a dimension that is left unchanged
        if (newHeight != -2 || newWidth != -2) {
            WmiModel model = this.getModel();
            try {
                // The write lock covers both attribute changes and the update. finally releases it
                // even when an access exception is logged instead of thrown.
                WmiModelLock.writeLock(model, true);
                if (newWidth != -2) {
                    model.addAttribute("width", new Integer(newWidth));
                }
                if (newHeight != -2) {
                    model.addAttribute("height", new Integer(newHeight));
                }

                if (updateView) {
                    // When updateView is false the attributes still change, but no document update
                    // is issued.
                    model.getDocument().update(this.getResizeUpdateName());
                }

            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);

            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);

            } finally {
                WmiModelLock.writeUnlock(model);
            }
        }
    }
}
