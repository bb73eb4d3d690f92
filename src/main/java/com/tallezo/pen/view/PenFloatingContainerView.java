package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiContainerView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.PenCanvasController;
import com.tallezo.pen.model.PenDocumentModel;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * This class handles generic floating containers
 *
 */
public class PenFloatingContainerView  extends WmiArrayCompositeView implements WmiContainerView {
    
    /**
     * Amount of space between the edge of the container and its contents
     */
    private static final int BORDER = 10;
    
    /**
     * Tags of models that are marked as needing layout invalidation
     * when this container resizes (see setViewportBounds()).
     */
    private static WmiModelTag[] INVALIDATE_ON_RESIZE = new WmiModelTag[] {
        WmiModelTag.PARAGRAPH, 
        };
    
    /**
     * Reused on each draw to hold the clip inside the border.
     */
    private Rectangle bounds = new Rectangle();
    private PenFloatingContainerResizer resizer = null;
    /**
     * Canvas that contains this container, taken when the resizer is installed or the mouse is
     * pressed, and updated after a move.
     */
    private PenCanvasView myCanvas = null;
    /**
     * Press point in this view's coordinates, passed on when the container moves to another
     * canvas.
     */
    private Point mouseLocInView = null;
    
    /**
     * Constructor for floating input views
     * 
     * @param model The model for this view
     * @param docView The view generating the containers
     */
    public PenFloatingContainerView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }
    
    /**
     * Draw the contents, clipped to the area inside the border.
     * 
     */
    public void draw(Graphics g, WmiRenderPath path, Rectangle rect) {
        Shape region = g.getClip();       
        // intersection of clip and border
        bounds.x = x + path.getHorizontalOffset() + BORDER;
        bounds.y = y + path.getVerticalOffset() + BORDER;
        bounds.width = width - (2*BORDER);
        bounds.height = height - (2*BORDER);
        bounds = bounds.intersection(rect);
        g.setClip(bounds);
        
        // Children get the inner bounds, not rect.
        super.draw(g, path, bounds);
        
        // restore clip region 
        g.setClip(region);
    }
    
    /**
     * Update the view and the resize contents
     * 
     */
    public void updateView() throws WmiNoReadAccessException {
        WmiAttributeSet attribs = getModel().getAttributesForRead();
        
        // A missing x or y defaults to 100. A non-Integer value throws ClassCastException.
        Integer xVal = (Integer) attribs.getAttribute("x");
        this.x = (xVal != null) ? xVal.intValue() : 100;

        Integer yVal = (Integer) attribs.getAttribute("y");
        this.y = (yVal != null) ? yVal.intValue() : 100;
        
        Object widthVal = attribs.getAttribute("width");
        // A Number sets the size and "auto" sets -1, meaning take it from the first child at
        // layout. Any other value leaves the size unchanged.
        if (widthVal instanceof Number) {
            this.width = ((Number)widthVal).intValue();
        }
        else if (widthVal != null && widthVal.equals("auto")) {
            this.width = -1;
        }

        Object heightVal = attribs.getAttribute("height");
        if (heightVal instanceof Number) {
            this.height = ((Number)heightVal).intValue();
        }
        else if (heightVal != null && heightVal.equals("auto")) {
            this.height = -1;
        }

        // The resizer learns the content size before the superclass updates the children.
        updateResizerContentsSize();
        super.updateView();
    }
    
    /**
     * Update the layout of the view. This basically updates the size of the pen content after verification.
     * 
     */
    public void layoutView() throws WmiNoReadAccessException {
        // Layout runs only while invalid and only when there are children.
        if (!isLayoutValid() && this.getChildCount() != 0) {
            validateChildren();
            // If either side is -1, both sides are replaced by the first child's size plus the border.
            if (width == -1 || height == -1) {
                WmiView child = children[0];
                if (child instanceof WmiPositionedView){
                    width = ((WmiPositionedView)child).getWidth() + (2*BORDER);
                    height = ((WmiPositionedView)child).getHeight() + (2*BORDER);
                }
            }
            // Children are stacked vertically from (BORDER, BORDER). For example, heights 30 and
            // 50 give vertical offsets 10 and 40. Null slots are skipped.
            int xNext = BORDER;
            int yNext = BORDER;
            
            for (int i = 0; i < length; i++){
                // Every child must be a WmiPositionedView.
                WmiPositionedView childView = (WmiPositionedView) children[i];
                if (childView != null){
                    childView.setVerticalOffset(yNext);
                    childView.setHorizontalOffset(xNext);
                    yNext += childView.getHeight();
                }
            }
            
            super.layoutView();
        }
    }
    
    /**
     * Get the width of the linebreak (this is slightly different from the
     * view width because of the border).
     * 
     * @return int
     */
    public int getLinebreakWidth() {
        int retVal;
        // For example, width 200 gives 180. An auto width before layout gives Integer.MAX_VALUE,
        // which means no line breaking.
        if (isLayoutValid() || width != -1) {
            retVal = width - (2*BORDER);
        }
        else {
            retVal = Integer.MAX_VALUE;
        }
        return retVal;
    }
    
    /**
     * Handles mouse-clicked events...
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMouseClicked(MouseEvent e) {
        // stub
    }
    
    /**
     * Handles mouse-drag events...
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMouseDragged(MouseEvent e) {
        // Dragging acts only once setPositionMarker has installed a resizer.
        if (this.resizer != null) {
            Rectangle bounds = null;
            PenDocumentView docView = (PenDocumentView)this.getDocumentView();
            PenDocumentModel docModel = (PenDocumentModel)docView.getModel();
            PenHierarchalPositionMarker positionMarker = docView.getHierarchalPositionMarker();

            // Skip when the resizer is a marker and a caret is the innermost marker.
            boolean caret = (positionMarker.containsMarker(this.resizer) && (positionMarker.getInnermostMarker() instanceof WmiCaret));

            // While text is being edited the drag is not consumed, so it reaches other handlers.
            if (!caret) {
                try {
                    // We need a write lock on this document 
                    // to accomplish this move...
                    WmiModelLock.writeLock(docModel, true);
                    // Get the highlighted canvas that the mouse is over, if it exists.
                    PenCanvasView newCanvasView = PenCanvasController.getCanvasViewUnderMouse(docView);

                    boolean boundsChanged;
                    bounds = this.resizer.getBoundsFromMouseDragged(e.getX(), e.getY());
                    // Only a pure move, with the size unchanged, onto a different canvas
                    // re-parents the container.
                    boundsChanged = (this.width != bounds.width || this.height != bounds.height);
                    // A resize, staying on the same canvas, or no canvas under the mouse updates
                    // the bounds in place.
                    if (boundsChanged || newCanvasView == this.myCanvas || newCanvasView == null) {
                        setViewportBounds(bounds, boundsChanged);
                    } else {
                            moveToNewCanvasView(newCanvasView);
                    }
                } catch (WmiNoReadAccessException ex) {
                    WmiErrorLog.log(ex);
                } catch (WmiNoWriteAccessException e1) {
                    WmiErrorLog.log(e1);
                } finally {
                    // Compulsory...
                    WmiModelLock.writeUnlock(docModel);
                }
                // Consumed even when the lock or a read failed.
                e.consume();

            }
        }
    }

    /**
     * Handles mouse-exited view events...
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMouseExited(MouseEvent e) {
        // stub
    }
    
    /**
     * Handles mouse-moved events.
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMouseMoved(MouseEvent e) {
        Cursor onMouseMoveCursor = null;
        // The resizer's cursor wins while it is visible. Otherwise the move cursor is shown.
        if (this.resizer != null && this.resizer.isVisible()) {
            onMouseMoveCursor = this.resizer.onMouseMoved(e);
        }
        if (onMouseMoveCursor == null) {
            onMouseMoveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        }
        
        setCursor(onMouseMoveCursor);
        e.consume();
    }
    
    /**
     * Handles mouse-down in view events...
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMousePressed(MouseEvent e) {
        if (this.resizer != null && this.resizer.isVisible()) {
            this.resizer.onMousePressed(e);
            // Press point and current canvas are kept so a later drag can move the container
            // between canvases.
            this.mouseLocInView = e.getPoint();
            this.myCanvas = (PenCanvasView)WmiViewUtil.findAncestorOfClass(this, PenCanvasView.class);
            e.consume();
        }
    }
    
    /**
     * Handles mouse-up events...
     * 
     * @param e The {@link MouseEvent} that fired
     */
    public void onMouseReleased(MouseEvent e) {
        if (this.resizer != null && this.resizer.isVisible()) {
            this.resizer.onMouseReleased(e);
            e.consume();
        }
    }
    
    /**
     * Does nothing.
     * 
     * @param hasFocus Whether or not the view has focus.
     */
    public void setFocus(boolean hasFocus) {
        // stub
    }
    
    /**
     * Changes the bounds values of the viewport, and then triggers a layout...
     * 
     * @param newBounds The new bounds {@link Rectangle}
     * @param sizeChanged Whether the size changed
     */
    private void setViewportBounds(Rectangle newBounds, boolean sizeChanged)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        
        WmiModel model = this.getModel();

        // Precondition: the caller holds the document write lock. Bounds are written to the model
        // so the next updateView reads the same values.
        model.addAttribute("x", new Integer(newBounds.x));
        model.addAttribute("y", new Integer(newBounds.y));
        model.addAttribute("width", new Integer(newBounds.width));
        model.addAttribute("height", new Integer(newBounds.height));

        WmiMathDocumentView docView = this.getDocumentView();
        
        // Paragraphs are invalidated only when the size changes, since getLinebreakWidth derives
        // from width.
        if(sizeChanged) {
            for(int i=0; i<INVALIDATE_ON_RESIZE.length; i++) {
                docView.invalidate(this, INVALIDATE_ON_RESIZE[i]);
            }
        }
        
        this.updateView();
        // The document is laid out again before the resizer syncs to the new geometry.
        docView.layoutView();
        this.resizer.updateView(this);
        if(sizeChanged) {
            updateResizerContentsSize();
        }
    }
    
    private void updateResizerContentsSize() {
        // Does nothing without a resizer or without children.
        if(this.resizer != null && this.getChildCount() > 0) {
            WmiPositionedView child = (WmiPositionedView)this.getChild(0);
            this.resizer.setContentSize(child.getWidth(), child.getHeight());
        }
    }

    private void moveToNewCanvasView(PenCanvasView newCanvasView)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Requires the write lock taken in onMouseDragged.
        PenCanvasController.moveViewToNewCanvas(
            this.getDocumentView(), this.mouseLocInView, 
            this, this.myCanvas, newCanvasView, 0);
        // The next drag compares against the new canvas.
        this.myCanvas = newCanvasView;
    }
    
    public void setCursor(Cursor cursor) {
        WmiMathDocumentView docView = this.getDocumentView();
        if(docView != null) {
            // A null cursor falls back to the document default. Without a document view nothing
            // happens.
            if (cursor == null) {
                cursor = docView.getDefaultCursor();
            }
            docView.setCursor(cursor);
        }
    }
    
    public void setPositionMarker(int context) {
        PenDocumentView docView = (PenDocumentView)this.getDocumentView();
        PenHierarchalPositionMarker positionMarker = docView.getHierarchalPositionMarker();
        // A new resizer is built only when none exists or it is not innermost, so repeated calls
        // do not push duplicate markers.
        if(this.resizer == null || !positionMarker.isInnermostMarker(this.resizer)) {
            this.myCanvas = (PenCanvasView)WmiViewUtil.findAncestorOfClass(this, PenCanvasView.class);
            this.resizer = new PenFloatingContainerResizer(docView, this.myCanvas);
            this.resizer.updateView(this);
            updateResizerContentsSize();
            // Goes through PenDocumentView.setPositionMarker, which pushes the resizer onto the
            // hierarchy.
            docView.setPositionMarker(this.resizer);
            Point p = WmiViewUtil.getAbsoluteOffset(this);
            // Repaints the container's area so the resizer shows.
            docView.repaint(p.x, p.y, width, height);
        }
    }
}
