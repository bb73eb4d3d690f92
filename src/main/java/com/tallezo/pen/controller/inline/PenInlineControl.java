package com.tallezo.pen.controller.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Interface representing an "inline" control element that will be display in the "active" portion of
 * a top-level model view and will also be able to change the state of the model.
 * Each inline control element is fixed to a location in the application by a model
 * element.
 */
public interface PenInlineControl {
    /** Path to resources associated with inline controls */
    public static final String RESOURCE_PACKAGE = "/com/tallezo/pen/controller/inline/resources/";

    /** Path of the resource to display as the "resize corner" */
    public static final String RESIZE_CORNER_ICON_RESOURCE = RESOURCE_PACKAGE + "resize_corner.gif";
    
   /**
     * Binds an inline control to a view
     * 
     * @param view - the view to bind to
     */
    public void attach(PenInlineControlContainerView view);
    
    /**
     * Detaches the inline control from its view
     */
    public void detach();
    
    /**
     * Returns the view that the inline control previously bound to
     * 
     * @return the bound view
     */
    public PenInlineControlContainerView getView();

    /**
     * Recalculates the layout of the inline control
     * 
     * @param bounds - layout location and size
     */
    public void layout(Rectangle bounds);
    
    /**
     * Returns the controller for this view
     * 
     * @return a WmiController 
     */
    public WmiController getController();

    /**
     * Sets the visibility of the inline control
     * 
     * @param isVisible
     */
    public void setVisible(boolean isVisible);
    
    /**
     * Tests to see if this view is visible or not
     * 
     * @return a boolean indicator
     */
    public boolean isVisible();
    
    /**
     * Draws the inline control on the display
     * 
     * @param g - the drawing context
     * @param x - relative left
     * @param y - relative upper
     * @param bounds - invalid region
     */
    public void draw(Graphics g, int x, int y, Rectangle bounds);
}
