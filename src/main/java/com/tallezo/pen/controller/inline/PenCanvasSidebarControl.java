package com.tallezo.pen.controller.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * A simple control that reacts to clicks in the sidebar of the canvas.
 */
public class PenCanvasSidebarControl implements PenInlineControl {
    /**
     * Controller and listener are static and shared by every sidebar control, so they must hold no
     * per-view state.
     */
    private static SidebarController controller = new SidebarController();
    private static SidebarMouseListener mouseListener = new SidebarMouseListener(); 
    /**
     * detach leaves this field set, so getView still returns the last attached view.
     */
    private PenInlineControlContainerView view = null;

    // Binds a control to a view
    public void attach(PenInlineControlContainerView view) {
        this.view = view;
    }

    // Detaches a control from a view
    public void detach() {
    }

    // Returns the view that the control is attached to
    public PenInlineControlContainerView getView() {
        return this.view;
    }

    // Recalculates the layout of the control
    public void layout(Rectangle bounds) {
    }

    // Returns the controller for this view
    public WmiController getController() {
        return controller;
    }

    // Sets the visibility of the control
    public void setVisible(boolean isVisible) {  
    }

    // Tests to see if this control is visible or not
    public boolean isVisible() {
        // Always reports visible; setVisible has no effect.
        return true;
    }

    // Draws the inline control on the display
    public void draw(Graphics g, int x, int y, Rectangle bounds) {
    }

    /**
     * We don't want the sidebar selectable, so we just consume any button
     * clicks in that area.
     */
    protected static class SidebarMouseListener extends MouseAdapter {
        /**
         * Invoked when a mouse button has been pressed on a component.
         * Consumes this event after the mouse button has been
         * pressed in the sidebar area of the canvas.
         */
        public void mousePressed(MouseEvent e) {
            // Note that 20 is a slightly arbitrary left margin.
            if (e.getX() < 20) {
                // The 20 pixel test uses the event's component coordinates. A press there on a
                // canvas moves the position marker to 0.
                if (e.getSource() instanceof PenCanvasView) {
                    (((PenCanvasView)e.getSource())).setPositionMarker(0);
                }
                
                // Consumed even when the source is not a canvas. The delegate controller stops at
                // a consumed event, so normal selection never sees the press.
                e.consume();
            }
        }
        
    }
        
    
    /**
     * Handles mouse buttons only. The null key, motion and wheel listeners make the delegate
     * controller skip this control for those events.
     */
    private static class SidebarController implements WmiController {

        /*
         * (non-Javadoc)
         * @see com.tallezo.mathdoc.controller.WmiController#getKeyListener()
         */
        public KeyListener getKeyListener() {
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.tallezo.mathdoc.controller.WmiController#getMouseListener()
         */
        public MouseListener getMouseListener() {
            return PenCanvasSidebarControl.mouseListener;
        }

        /*
         * (non-Javadoc)
         * @see com.tallezo.mathdoc.controller.WmiController#getMouseMotionListener()
         */
        public MouseMotionListener getMouseMotionListener() {
            return null;
        }
        
        /*
         * (non-Javadoc)
         * @see com.tallezo.mathdoc.controller.WmiController#getMouseWheelListener()
         */
        public MouseWheelListener getMouseWheelListener() {
            return null;
        }
    }
    
}
