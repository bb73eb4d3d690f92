package com.tallezo.pen.controller.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Delegating controller that first offers events to the inline controls of a canvas
 * and otherwise passes them on to the registered listeners.
 */
public class PenInlineControlDelegateController implements MouseListener,
                                                           MouseMotionListener,
    KeyListener 
{
    // Event types.
    private static final int MOUSE_DRAGGED = 0;
    /**
     * These codes only select a branch in dispatchToControls; the values just need to be distinct.
     */
    private static final int MOUSE_MOVED = 1;
    private static final int MOUSE_CLICKED = 2;
    private static final int MOUSE_PRESSED = 3;
    private static final int MOUSE_RELEASED = 4;
    private static final int MOUSE_ENTERED = 5;
    private static final int MOUSE_EXITED = 6;
    private static final int KEY_PRESSED = 7;
    private static final int KEY_RELEASED = 8;
    private static final int KEY_TYPED = 9;
    
    // Event buckets.
    private MouseListener mouseListener = null;
    private MouseMotionListener motionListener = null;
    private MouseListener altMouseListener = null;
    private MouseMotionListener altMotionListener = null;
    private KeyListener keyListener = null;
    
    // Context-specific information.
    private boolean altReceivedMouseEvent = false;
    
    /**
     * Creates a new PenInlineControlDelegateController with no event handlers set.
     */
    public PenInlineControlDelegateController() {
        // With no handlers set, events reach only the inline controls until the setters are
        // called.
        this(null, null);        
    }
    
    /**
     * Creates a new PenInlineControlDelegateController with the given alternate event handlers set.
     */
    public PenInlineControlDelegateController(MouseListener altML, MouseMotionListener altMML) {
        // Either alternate may be null. A null alternate mouse listener sends every button to the
        // normal listener.
        this.altMouseListener = altML;
        this.altMotionListener = altMML;
    }
    
    
    public void setMouseListener(MouseListener ml) {
        this.mouseListener = ml;
    }
    
    public void setMouseMotionListener(MouseMotionListener mml) {
        this.motionListener = mml;
    }
    
    public void setKeyListener(KeyListener kl) {
        this.keyListener = kl;
    }    

    
    /**
     * Translates the event to the appropriate controller for each inline control in the canvas.  If the
     * event is handled by one of these controllers, the event is said to be "consumed" and it should not be
     * processed any further.
     * 
     * @param ie the InputEvent to dispatch
     * @param eventType the type of event 
     * @return true if any of the child controllers consumed the event, false otherwise
     */
    private boolean dispatchToControls(InputEvent ie, int eventType) {
        WmiController clientController;
        PenCanvasView canvasView;
        int i;
        
        // Only events from a canvas are offered to inline controls; any other source returns
        // false.
        if (ie.getSource() instanceof PenCanvasView) {
            canvasView = (PenCanvasView)ie.getSource();
            // Controls are asked in index order. The first that consumes the event ends the loop,
            // so later controls never see it.
            for (i = 0; i < canvasView.getInlineControlCount(); i++) {
                clientController = canvasView.getInlineControl(i).getController();
                
                // Controls without a controller are skipped and cannot consume the event.
                if (clientController != null) {
                    switch (eventType) {
                    // The casts rely on eventType matching the event class; each public handler
                    // passes its own code.
                    case MOUSE_CLICKED:
                        if (clientController.getMouseListener() != null) {
                            clientController.getMouseListener().mouseClicked((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_ENTERED:
                        if (clientController.getMouseListener() != null) {
                            clientController.getMouseListener().mouseEntered((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_EXITED:
                        if (clientController.getMouseListener() != null) {
                            clientController.getMouseListener().mouseExited((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_PRESSED:
                        if (clientController.getMouseListener() != null) {
                            clientController.getMouseListener().mousePressed((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_RELEASED:
                        if (clientController.getMouseListener() != null) {
                            clientController.getMouseListener().mouseReleased((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_DRAGGED:
                        if (clientController.getMouseMotionListener() != null) {
                            clientController.getMouseMotionListener().mouseDragged((MouseEvent)ie);
                        }
                        break;
                    case MOUSE_MOVED:
                        if (clientController.getMouseMotionListener() != null) {
                            clientController.getMouseMotionListener().mouseMoved((MouseEvent)ie);
                        }
                        break;
                    case KEY_PRESSED:
                        if (clientController.getKeyListener() != null) {
                            clientController.getKeyListener().keyPressed((KeyEvent)ie);
                        }
                        break;
                    case KEY_RELEASED:
                        if (clientController.getKeyListener() != null) {
                            clientController.getKeyListener().keyReleased((KeyEvent)ie);
                        }
                        break;
                    case KEY_TYPED:
                        if (clientController.getKeyListener() != null) {
                            clientController.getKeyListener().keyTyped((KeyEvent)ie);
                        }
                        break;
                    default:
                        break;
                    }
                    
                    // An event already consumed on arrival also returns true once a control with a
                    // controller is reached. The callers check isConsumed themselves for the other
                    // cases.
                    if (ie.isConsumed()) {
                        // this event has been consumed; stop processing it
                        return true;
                    }
                }
            }
        }
        
        // Also returned for non-canvas sources and canvases with no controls.
        return false;
    }

    
    /**
     * We may be in a "meta" mode in which regular mouse actions should be processed by a
     * different controller. Thus...
     * 
     * @param me Mouse event object 
     * @return the listener to use
     */
    private MouseListener selectMouseListener(MouseEvent me) {
        MouseListener ml = null;
        
        // Any button other than BUTTON1 goes to the alternate listener when one is set, including
        // NOBUTTON. The flag set here decides where later drags go.
        if (me.getButton() != MouseEvent.BUTTON1 && this.altMouseListener != null) {
            ml = this.altMouseListener;
            this.altReceivedMouseEvent = true;
        } else {
            ml = mouseListener;
            this.altReceivedMouseEvent = false;
        }
        
        return ml;
    }

    
    /**
     * Select the mouse motion listener in an analogous way to the mouse listener.
     * @param me Mouse event object
     * @return the listener to use
     */
    private MouseMotionListener selectMotionListener(MouseEvent me) {
        MouseMotionListener mml = null;
        
        // Drags follow the listener chosen by the last mouse-button event, so a drag after a
        // non-left press stays with the alternate motion listener.
        if (this.altReceivedMouseEvent && this.altMotionListener != null) {
            mml = this.altMotionListener;
        } else {
            mml = motionListener;
        }
        
        return mml;
    }

    
    /**
     * Handles the situation in which an alternate mouse listener (such as one 
     * handling metatools) needs to be responsible for handling the initial mouse 
     * down yet any selection operation normally handled by the default selection
     * switch statement should still occur.
     * 
     * @param me Mouse event object
     */
    protected void handleAlternateSelection(MouseEvent me) {
        Object source = me.getSource();
        WmiView sourceView;
        
        // the check for aggregate selection catches the case of resizing a group of 
        //    graphics widgets
        if (source instanceof WmiView) {
            sourceView = (WmiView)source;
            if (sourceView.getDocumentView().getSelection() instanceof WmiAggregateSelection) {
                // don't allow the objects that are part of this type of selection get
                //   trampled by the "normal" selection code during a mouse up (i.e.
                //   "normal" selection handling might wipe out what was intended to
                //   be selected via the alternate selection granted to the mouse
                //   down code.)
            }
        }
    }

    
    public void mouseClicked(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_CLICKED) &&
            !me.isConsumed())
        {
            MouseListener ml = selectMouseListener(me);
            if (ml != null) {
                ml.mouseClicked(me);
            }
        }
    }

    public void mouseEntered(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_ENTERED) &&
            !me.isConsumed())
        {
            MouseListener ml = selectMouseListener(me);
            if (ml != null) {
                ml.mouseEntered(me);
            }
        }
    }

    public void mouseExited(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_EXITED) &&
            !me.isConsumed())
        {
            MouseListener ml = selectMouseListener(me);
            if (ml != null) {
                ml.mouseExited(me);
            }
        }
    }

    public void mousePressed(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_PRESSED) &&
            !me.isConsumed())
        {
            MouseListener ml = selectMouseListener(me); 
            if (ml != null) {
                ml.mousePressed(me);
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_RELEASED) &&
            !me.isConsumed()) 
        {
            // The flag is captured before selectMouseListener overwrites it.
            // handleAlternateSelection therefore follows the choice made for the preceding event.
            boolean altReceivedMouseEvent = this.altReceivedMouseEvent;
            MouseListener ml = selectMouseListener(me);
            if (ml != null) {
                ml.mouseReleased(me);
            }
            if (altReceivedMouseEvent) {
                this.handleAlternateSelection(me);
            }
        }
    }

    public void mouseDragged(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_DRAGGED) &&
            !me.isConsumed()) 
        {
            MouseMotionListener mml = selectMotionListener(me);
            if (mml != null) {
                mml.mouseDragged(me);
            }
        }
    }

    /**
     * Moves never use the alternate listener, and do not touch the flag.
     */
    public void mouseMoved(MouseEvent me) {
        if (!this.dispatchToControls(me, MOUSE_MOVED) &&
            !me.isConsumed() &&
            motionListener != null) 
        {
            motionListener.mouseMoved(me);
        }
    }
    
    public void keyPressed(KeyEvent ke) {
        // Keys never go to alternate listeners. Inline controls get the event even when no key
        // listener is set.
        if (!this.dispatchToControls(ke, KEY_PRESSED) &&
            keyListener != null && 
            !ke.isConsumed()) 
        {
            keyListener.keyPressed(ke);
        }
    }

    public void keyReleased(KeyEvent ke) {
        if (!this.dispatchToControls(ke, KEY_RELEASED) &&
            keyListener != null &&
            !ke.isConsumed())
        {
            keyListener.keyReleased(ke);
        }
    }

    public void keyTyped(KeyEvent ke) {
        if (!this.dispatchToControls(ke, KEY_TYPED) &&
            keyListener != null &&
            !ke.isConsumed()) 
        {
            keyListener.keyTyped(ke);
        }
    }
}
