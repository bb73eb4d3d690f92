package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiContainerController;
import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolContext;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenFloatingContainerView;
import com.tallezo.pen.view.PenHierarchalPositionMarker;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Special kind of container controller. It stands in for other, different controllers. If the current event is 
 * within the boundaries of the hierarchal marker, then it delegates to some other controller (usually a
 * WmiContainerController). If the event is not within those boundaries, then this is 
 * a no-op 
 */
public class PenContainerContentsController implements WmiController, MouseListener, MouseMotionListener,
                                                       KeyListener
{
    /**
     * Delegate that receives events once the marker check passes. It is set only in the
     * constructor. A null delegate fails as soon as an event is let through.
     */
    private WmiController controller = null;

    /**
     * Create a PenContainerContentsController 
     * 
     * @param controller the controller to delegate to in the cases where it is appropriate to do so. This is
     *    usually a WmiContainerController
     */
    public PenContainerContentsController(WmiController controller)
    {
        this.controller = controller;
    }

    /* (non-Javadoc)
    * @see com.tallezo.mathdoc.controller.WmiController#getKeyListener()
    */
    public KeyListener getKeyListener()
    {
        return (KeyListener) getListenerForActiveTool();
    }

    /* (non-Javadoc)
    * @see com.tallezo.mathdoc.controller.WmiController#getMouseListener()
    */
    public MouseListener getMouseListener()
    {
        return (MouseListener) getListenerForActiveTool();
    }

    /* (non-Javadoc)
    * @see com.tallezo.mathdoc.controller.WmiController#getMouseMotionListener()
    */
    public MouseMotionListener getMouseMotionListener()
    {
        return (MouseMotionListener) getListenerForActiveTool();
    }

    private Object getListenerForActiveTool()
    {
        // Only the selection tool works on containers; with a pen tool the input goes on to the canvas.
        WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
        G2DToolContext tools = (docView != null) ? docView.getDrawingToolContext() : null;
        return (tools != null && tools.getCurrentToolIndex() == PenDrawingContext.SELECTION_TOOL) ? this : null;
    }

    /**
     * Determine whether the hierarchal position marker of the event's document encompasses the floating container
     * holding the event's underlying view. Whenever it does, the event is delegated to the underlying controller.
     * Otherwise, the event is treated as a no-op.
     * 
     * @param event the current input event
     * @return <b>true </b> if the event can be delegated to the content's controller,<b>false </b> if the event should
     *         be dealt with as a no-op.
     */
    private boolean isMarkerInUnderlyingView(InputEvent event)
    {
        // Precondition: the event source is a WmiView inside a PenDocumentView. Any other source
        // or document view type makes these casts throw ClassCastException.
        WmiView underlyingView = (WmiView) event.getSource();

        final boolean isMarkerInUnderlyingView;

        if (underlyingView != null) {
            WmiMathDocumentView md = underlyingView.getDocumentView();
            PenDocumentView mathDoc = (PenDocumentView) md;
            PenHierarchalPositionMarker marker = mathDoc.getHierarchalPositionMarker();
            WmiPositionMarker innermostMarker = marker.getInnermostMarker();
            // With no innermost marker nothing is selected, so the event is not delegated.
            if (innermostMarker != null) {
                // An innermost marker on the canvas itself means no container is active, so events
                // on container contents are ignored.
                if (innermostMarker.getView() instanceof PenCanvasView) {
                    isMarkerInUnderlyingView = false;
                } else {
                    PenFloatingContainerView floatingcontainer;
                    // Events may come from the floating container or from a view nested inside it.
                    // Either way the test is made against the enclosing floating container.
                    if (underlyingView instanceof PenFloatingContainerView) {
                        floatingcontainer = (PenFloatingContainerView) underlyingView;
                    } else {
                        floatingcontainer = (PenFloatingContainerView) WmiViewUtil.findAncestorOfClass(underlyingView,
                            PenFloatingContainerView.class);

                    }
                    // True only when the hierarchal marker encloses this particular container, so
                    // the contents of other containers stay inert.
                    isMarkerInUnderlyingView = marker.encompassesView(floatingcontainer);
                }
            } else {
                isMarkerInUnderlyingView = false;
            }

        } else {
            isMarkerInUnderlyingView = false;
        }

        return isMarkerInUnderlyingView;

    }

    /**
     * Get the delegate controller's MouseListener if the event may be delegated.
     * 
     * @param event the current MouseEvent
     * @return the delegate's MouseListener, or null if the event is a no-op
     */
    private MouseListener getMouseListenerForContext(MouseEvent event)
    {
        MouseListener listener = null;

        // The marker is checked afresh on every event. No decision is kept between press, drag and
        // release.
        if (isMarkerInUnderlyingView(event)) {
            listener = this.controller.getMouseListener();
        }

        return listener;
    }

    /**
     * Get the delegate controller's MouseMotionListener if the event may be delegated.
     * 
     * @param event the current MouseEvent
     * @return the delegate's MouseMotionListener, or null if the event is a no-op
     */
    private MouseMotionListener getMotionListenerForContext(MouseEvent event)
    {
        MouseMotionListener listener = null;

        if (isMarkerInUnderlyingView(event)) {
            listener = this.controller.getMouseMotionListener();
        }

        return listener;
    }

    /**
     * Get the delegate controller's KeyListener if the event may be delegated.
     * 
     * @param event the current KeyEvent
     * @return the delegate's KeyListener, or null if the event is a no-op
     */
    private KeyListener getKeyListenerForContext(KeyEvent event)
    {
        KeyListener listener = null;

        if (isMarkerInUnderlyingView(event)) {
            listener = this.controller.getKeyListener();
        }

        return listener;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent event)
    {
        MouseListener listener = getMouseListenerForContext(event);

        if (listener != null) {
            listener.mouseClicked(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent event)
    {
        MouseListener listener = getMouseListenerForContext(event);

        if (listener != null) {
            listener.mouseEntered(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent event)
    {
        MouseListener listener = getMouseListenerForContext(event);

        if (listener != null) {
            listener.mouseExited(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent event)
    {
        // When the delegate is a container controller, a press always reaches it and skips the
        // marker check. Other delegates are gated like the other events. So a press can be
        // forwarded while the matching release is dropped.
        MouseListener listener = null;

        if (controller instanceof WmiContainerController) {
            listener = controller.getMouseListener();
        } else {
            listener = getMouseListenerForContext(event);
        }
        if (listener != null) {
            listener.mousePressed(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent event)
    {
        MouseListener listener = getMouseListenerForContext(event);

        if (listener != null) {
            listener.mouseReleased(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent event)
    {
        // Drags start out forwardable. For a container delegate with a view source, the drag is
        // dropped while the document's position marker is a caret. Otherwise the usual marker
        // check decides.
        boolean dragMath = true;
        if (controller instanceof WmiContainerController) {
            if (event.getSource() instanceof WmiView) {
                WmiView view = (WmiView) event.getSource();
                WmiMathDocumentView docView = view.getDocumentView();
                WmiPositionMarker marker = docView.getPositionMarker();
                dragMath = !(marker instanceof WmiCaret);
            }
        }
        if (dragMath) {
            MouseMotionListener listener = getMotionListenerForContext(event);

            if (listener != null) {
                listener.mouseDragged(event);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent event)
    {
        // Same rule as mousePressed: moves always reach a container delegate, and reach other
        // delegates only when the marker encloses the container.
        MouseMotionListener listener = null;

        if (controller instanceof WmiContainerController) {
            listener = controller.getMouseMotionListener();
        } else {
            listener = getMotionListenerForContext(event);
        }
        if (listener != null) {
            listener.mouseMoved(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent event)
    {
        // Key events are gated like mouse events, so the source must also be a WmiView.
        KeyListener listener = getKeyListenerForContext(event);

        if (listener != null) {
            listener.keyPressed(event);
        }

    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent event)
    {
        KeyListener listener = getKeyListenerForContext(event);

        if (listener != null) {
            listener.keyReleased(event);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent event)
    {
        KeyListener listener = getKeyListenerForContext(event);

        if (listener != null) {
            listener.keyTyped(event);
        }

    }

    public MouseWheelListener getMouseWheelListener()
    {
        // This controller doesn't return a mouse wheel listener.
        return null;
    }
}
