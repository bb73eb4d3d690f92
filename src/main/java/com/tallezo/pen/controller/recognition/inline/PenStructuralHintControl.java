/*
 * Inline control tied to one character's bounding box. It computes two light gray rounded regions
 * of the same size, one above and one below the box, and draws them on the container view at the
 * offsets it is given. The constructor runs layout at once under the character's read lock, so the
 * geometry is ready before attach supplies the view. Its controller hands out only a mouse motion
 * listener. findBoxAndRegion reads the canvas model under a read lock and walks the children of
 * its stroke layer.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public class PenStructuralHintControl implements PenInlineControl {


    /**
     * Integer codes naming the regions around a character.
     */
    public final static int OVER_REGION = 1;
    public final static int UNDER_REGION = 2;
    public final static int SUPERSCRIPT_REGION = 3;
    public final static int SUBSCRIPT_REGION = 4;
    public final static int SAME_BASELINE_REGION = 5;

    /**
     * MIN_WIDTH and MAX_WIDTH limit the margin added on each side of the box; MIN_HEIGHT and
     * MAX_HEIGHT limit the height of each region.
     */
    private final static int MAX_WIDTH = 30;
    private final static int MIN_WIDTH = 10;
    private final static int MIN_HEIGHT = 20;
    private final static int MAX_HEIGHT = 30;

    
    private HintController controller = new HintController();
    private HintMouseMotionListener motionListener = new HintMouseMotionListener();
    
    private PenInlineControlContainerView view = null;

    /**
     * Geometry is kept in the character's bounds coordinates; draw adds the view offsets.
     */
    private int width;
    private int height;
    private int x;
    private int upperY;
    private int lowerY;
    
    private PenBoundingBoxModel character;

    public PenStructuralHintControl(PenBoundingBoxModel character) {
        this.character = character;
        // layout ignores its argument, so null is fine here. If the bounds cannot be read, every
        // geometry field stays 0.
        this.layout(null);
    }

    /**
     * Stores the view that findBoxAndRegion takes its canvas model from; before attach it is null.
     */
    public void attach(PenInlineControlContainerView view) {
        this.view = view;
    }

    
    
    public void detach() {
    }

    public PenInlineControlContainerView getView() {
        return this.view;
    }

    public void layout(Rectangle bounds) {
        Rectangle box = null;
        // calculate the size of the regions
        if (WmiModelLock.readLock(character, true)) {
            try {
                box = character.getBounds();
                
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(character); 
            }
        }
        if (box != null) {
            // Example: a box 12 wide and 50 high at (100,200) gives offset min(30,max(10,12))=12,
            // width 12+24=36, height 25 with no rounding, x 88, upperY 175 and lowerY 250.
            int offset = Math.min(MAX_WIDTH, Math.max(MIN_WIDTH, box.width));
            this.width = box.width + 2*offset;
            this.height = box.height/2;
            int round = 0;
            // Example with a short box: a box 4 wide and 30 high at (50,100) gives height 15,
            // which is below 20, so round is 5 and height 20. Then upperY is 100-20-5=75 and
            // lowerY is 100+30+5=135.
            if (this.height < MIN_HEIGHT) {
                round = MIN_HEIGHT - this.height;
                this.height = MIN_HEIGHT;
            } else if (this.height > MAX_HEIGHT) {
                // A height capped at MAX_HEIGHT leaves round at 0, so the regions touch the box.
                this.height = MAX_HEIGHT;
            }
            this.x = box.x - offset;
            // upperY is the top of the upper region and lowerY is the top of the lower region. Both
            // leave a gap of round against the box.
            this.upperY = box.y - this.height - round;
            this.lowerY = box.y + box.height + round;
        }
    }

    public WmiController getController() {
        return this.controller;
    }

    /**
     * Visibility is fixed: setVisible has no effect and isVisible always reports true.
     */
    public void setVisible(boolean visible) {

    }

    public boolean isVisible() {
        return true;
    }

    /**
     * The clip is not consulted. drawRoundRect outlines width+1 by height+1 pixels, with corner
     * arcs of 5.
     */
    public void draw(Graphics g, int xOffset, int yOffset, Rectangle clip) {
        g.setColor(Color.LIGHT_GRAY);
        g.drawRoundRect(this.x + xOffset, 
                        this.upperY + yOffset,
                        this.width, 
                        this.height,
                        5,5);
        
        g.drawRoundRect(this.x + xOffset, 
                this.lowerY + yOffset,
                this.width, 
                this.height,
                5,5);
    }
    
    /**
     * The attached view's model must be a PenCanvasModel; the read lock is released in finally
     * even when the walk throws.
     */
    private void findBoxAndRegion(MouseEvent mev) {
        PenCanvasModel model = (PenCanvasModel)view.getModel();
        if (WmiModelLock.readLock(model, true)) {
            try {
                findBoxAndRegion(mev.getX(), mev.getY(), model);
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(model); 
            }
        }
    }
    
    /**
     * Runs under the caller's read lock and casts each child of the stroke layer to
     * PenStrokeModel, visiting them in index order.
     */
    private void findBoxAndRegion(int x, int y, PenCanvasModel canvas) throws WmiNoReadAccessException {
        WmiCompositeModel layer = canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
        for (int i = 0; i < layer.getChildCount(); i++) {
            PenStrokeModel next = (PenStrokeModel)layer.getChild(i);
        }

    }

    /**
     * Only the motion listener is supplied; the key, mouse and wheel getters return null.
     */
    private class HintController implements WmiController {
        
        public KeyListener getKeyListener() {
            return null;
        }
        
        public MouseListener getMouseListener() {
            return null;
        }
        
        public MouseMotionListener getMouseMotionListener() {
            return PenStructuralHintControl.this.motionListener;
        }
        
        public MouseWheelListener getMouseWheelListener() {
            return null;
        }
    }
    
    private class HintMouseMotionListener implements MouseMotionListener {

        public void mouseDragged(MouseEvent mev) {
        }

        public void mouseMoved(MouseEvent mev) {
        }
        
    }

}
