package com.tallezo.pen.controller.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Base class for JComponent "inline" controls.
 * 
 */
public abstract class PenInlineComponentControl implements PenInlineControl {
    /** The view this control is attached to */
    protected PenInlineControlContainerView view = null;
    
    // Parent view (so we can get to top-level GUI container when adding components)
    protected WmiMathDocumentView docView = null;

    /** The component to be added to the document window **/
    protected JComponent component = null;
    
    // The component that contains the current component.
    protected PenInlineComponentControl parent = null;

    /**
     * {@inheritDoc}
     */
    public void attach(PenInlineControlContainerView view) {
        // view must not be null.
        this.view = view;
        this.docView = view.getDocumentView();
        Rectangle viewBounds = view.getBounds();
        // If either is missing, no component is created. setVisible and isVisible then have no
        // component, so they need a successful attach first.
        if (viewBounds != null && this.docView != null) {
            this.component = createComponent();
            // Links the Swing component back to its view; the key string must match wherever the
            // property is read.
            this.component.putClientProperty("__WmiView__", view);
            this.component.setCursor(Cursor.getDefaultCursor());
            // The component is created and added before layout, because layout implementations
            // work on this.component.
            this.docView.add(this.component); 
            this.layout(viewBounds);
            // Revalidate so the document view lays out its new child.
            this.docView.revalidate();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void detach() {
        // The component field is kept after detach; only the view references are cleared.
        if (this.docView != null) {
            this.docView.remove(this.component);
            this.docView.revalidate();
            this.docView.repaint();
        }
        this.docView = null;
        this.view = null;
    }

    /**
     * {@inheritDoc}
     */
    public PenInlineControlContainerView getView() {
        return this.view;
    }

    /**
     * {@inheritDoc}
     * Returns null.
     */
    public WmiController getController() {
        // A null controller makes the delegate controller skip this control; input reaches the
        // Swing component directly.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setVisible(boolean isVisible) {
        this.component.setVisible(isVisible);
    }

    /**
     * Tests to see if this control's component is visible or not.
     */
    public boolean isVisible() {
        return this.component.isVisible();
    }
    
    
    /**
     * We have nothing to draw.
     */
    public void draw(Graphics g, int x, int y, Rectangle bounds) {
    }
    
    
    /**
     * Creates and returns a JComponent associated with this control.  This method should
     * make sure all necessary components are added to the parent's JComponent.
     * @return a JComponent object that is added to the Document window 
     */
    public abstract JComponent createComponent();


    /**
     * Set the parent control for this control (i.e. the control this is contained in). Subclasses can use this
     * to get at the top level view and document view.
     * 
     * @param parent - the parent control
     */
    protected void setParent(PenInlineComponentControl parent) {
        this.parent = parent;
        // Copies the parent's views, so the parent must already be attached. Otherwise both fields
        // become null.
        this.view = parent.view;
        this.docView = parent.docView;
    }


    /**
     * Positions the current JComponent relative to the view.
     * 
     * @param x x position in pixels
     * @param y y position in pixels
     */
    protected void setComponentPositionRelativeToView(int x, int y) {
        // Only records the offset as a client property; nothing is moved here.
        component.putClientProperty("__WmiViewOffset__", new Point(x, y)); // relative to view bounds
    }
}
