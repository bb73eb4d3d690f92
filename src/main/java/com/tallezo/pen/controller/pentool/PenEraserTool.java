/*
 * Erases pen strokes and other graphic items under a square eraser while the user presses and
 * drags the mouse, and shows that square as the cursor. A left-button press takes a write lock on
 * the model, opens an undo edit, and erases. Each drag erases again under a lock. Release closes
 * the edit, so one press-drag-release gesture becomes one undo step. Erasing walks the canvas's
 * stroke and highlight layers, or the hit composite, and recurses into nested composites.
 * Depending on the eraser mode held in the PenToolContext, it removes touched items whole or cuts
 * the eraser square out of strokes.
 */
package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingTool;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiUndoManager;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.graphics2d.G2DAbstractView;
import com.tallezo.mathdoc.view.graphics2d.G2DCompositeView;
import com.tallezo.mathdoc.view.graphics2d.G2DDrawingContainerView;
import com.tallezo.mathdoc.view.graphics2d.G2DView;
import com.tallezo.pen.component.PenComponentConstants;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenToolContext;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenStrokeCollectionView;
import com.tallezo.pen.view.PenStrokeView;
import com.tallezo.util.RuntimePlatform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

/**
 * Mouse interaction behaviour for erasing strokes
 * and blocks of other elements.
 */
public class PenEraserTool extends PenTool 
{
    /**
     * Public default side length of the eraser square in pixels; the code shown here always reads
     * the current size from the PenToolContext instead.
     */
    public static final int DEFAULT_ERASER_SIZE = 12;  // default eraser size
    
    // ERASER MODES
    public static final int STROKE_ERASER_MODE = 1;
    /**
     * In BLOCK_ERASER_MODE erase splits each stroke around the square; otherwise non-composite
     * children, strokes included, go to objectErase for whole-item removal.
     */
    public static final int BLOCK_ERASER_MODE = 2; 
    
    /**
     * Mapped through mapResource to name both the undo edit opened on press and each document
     * update made by erase, so those updates belong to that edit.
     */
    private static final String ERASER_UNDO_KEY = "Eraser_edit";
    
    /**
     * Created once per tool and returned by every getter call, so registering and removing a
     * listener always act on the same instance.
     */
    private MouseListener mouseListener = new EraserToolMouseListener();
    private MouseMotionListener mouseMotionListener = new EraserToolMouseMotionListener();

    /**
     * Constructs a EraserTool.
     * 
     * @param drawingContext
     */
    public PenEraserTool( PenDrawingContext drawingContext )
    {
        super( drawingContext );
    }

    /**
     * @see PenTool#getMouseListener()
     */
    public MouseListener getMouseListener()
    {
        return mouseListener;
    }

    /**
     * @see PenTool#getMouseMotionListener()
     */
    public MouseMotionListener getMouseMotionListener()
    {
        return mouseMotionListener;
    }

    /**
     * The eraser reacts to no wheel events.
     */
    public MouseWheelListener getMouseWheelListener()
    {
        return null;
    }

    public Cursor createCursor() throws WmiNoReadAccessException
    {
        PenToolContext context = ( PenToolContext ) getToolContext();
        int eraserSize = context.getEraserSize();
        // One pixel larger than the eraser because drawRect(0, 0, 12, 12) paints pixels 0 through
        // 12, which is 13 pixels, so the border would otherwise be clipped.
        int cursorSize = eraserSize + 1;
        
        // On Windows, the custom cursor is made at least 32x32 pixels
        if (RuntimePlatform.isWindows())
        {
            // For example, size 12 gives a 32x32 image whose top-left 13x13 holds the square and
            // whose remainder stays transparent.
            cursorSize = Math.max(32, cursorSize);
        }


        BufferedImage cursorImage = new BufferedImage( cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = cursorImage.createGraphics();
        // The fill colour shows the current mode; a mode matching neither case sets no fill
        // colour.
        switch (context.getEraserMode())
        {
        case PenEraserTool.STROKE_ERASER_MODE:
            g.setColor(PenComponentConstants.PALE_YELLOW);     
            break;
            
        case PenEraserTool.BLOCK_ERASER_MODE:
            g.setColor(Color.WHITE);
            break;
        }

        g.fillRect( 0, 0, eraserSize, eraserSize );
        g.setColor( Color.BLACK );
        g.drawRect( 0, 0, eraserSize, eraserSize );
        g.dispose();
        // The hotspot is the top-left corner, because the erase square also starts at the event
        // point and extends right and down by eraserSize.
        return Toolkit.getDefaultToolkit().createCustomCursor( cursorImage, new Point( 0, 0 ), "eraser" );
    }

    /**
     * Tests one child view against the eraser at (x, y), given in the parent's coordinates,
     * removes its model from parent on a hit, and returns whether it did. Strokes are hit-tested
     * with strokeContainsPoint and G2D views with a rectangle intersection. Any other view is
     * never removed.
     */
    protected boolean objectErase( int x, int y, int eraserSize, WmiCompositeModel parent, WmiPositionedView objectView, MouseEvent event )
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        int x1 = x;
        int y1 = y;

        boolean deleteView = false;
        if (objectView instanceof PenStrokeView) {
            PenStrokeModel stroke = ( PenStrokeModel ) objectView.getModel();
           
            if (PenStrokeUtil.strokeContainsPoint(stroke, x, y, eraserSize))
            {
                deleteView = true;
                PenDrawingContext ctx = ( PenDrawingContext ) getDrawingContext();
                // Listeners learn about the erased stroke before removeChild takes it out of the
                // parent.
                ctx.dispatchStrokeErase(event, stroke);
            }
        }
        else if (objectView instanceof G2DView) {
            G2DView drawingToolView = (G2DView)objectView;
            // A press at (40, 50) with size 12 tests the square spanning x 40 to 52 and y 50 to
            // 62.
            Rectangle eraseShape = new Rectangle( x1, y1, eraserSize, eraserSize );

            if (drawingToolView.intersects(eraseShape))
            {
                deleteView = true;
            }
        }
        
        if (deleteView)
        {    
            try
            {
                parent.removeChild( objectView.getModel() );
            }
            catch( WmiModelIndexOutOfBoundsException e )
            {
                // An index failure is only printed. The view still gets its deletion notice, and
                // true is still returned.
                e.printStackTrace();
            }

            // Whichever of the two view types this is gets notified that it was deleted, after the
            // model change.
            if (objectView instanceof G2DAbstractView)
            {
                G2DAbstractView treeView = (G2DAbstractView)objectView;
                treeView.notifyViewDeleted();
            }
            else if (objectView instanceof G2DDrawingContainerView)
            {
                G2DDrawingContainerView treeView = (G2DDrawingContainerView)objectView;
                treeView.notifyViewDeleted();
            }
        }
             
        return deleteView;
    }
    
    /**
     * Applies the eraser to every child of one composite view, with coordinates relative to that
     * view. It splits strokes in block mode, recurses into G2D composites, and otherwise delegates
     * to objectErase. Each level that changed its own model issues its own document update.
     */
    protected void erase( int x, int y, int eraserSize, int eraserMode, WmiCompositeView view, MouseEvent event )
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {        
        boolean modifiedModel = false;
        
        WmiCompositeModel parent = (WmiCompositeModel) view.getModel();
        WmiMathDocumentModel doc = parent.getDocument(); 
        
        //Iterate through all the children of this model
        for (int childNum = 0; childNum < view.getChildCount(); childNum++) {            
            //Get details about the child view
            WmiPositionedView childView = ( WmiPositionedView ) view.getChild( childNum );
            
            if (eraserMode == PenEraserTool.BLOCK_ERASER_MODE && childView instanceof PenStrokeView)
            {
                PenStrokeModel stroke = ( PenStrokeModel ) childView.getModel();
                PenStrokeModel[] newStrokes = PenStrokeUtil.blockEraseStroke(stroke, x, y, eraserSize);
                
                if (newStrokes != null)
                {
                    modifiedModel = true;
                    // If the stroke is no longer a child, the result is -1 and nothing is
                    // replaced, but modifiedModel is already true, so the update still runs.
                    int index = parent.indexOf( stroke );
    
                    if (index != -1)
                    {
                        try
                        {
                            // Replace the old stroke with all of the new strokes that compose its erased shape.
                            parent.replaceChildren(newStrokes, index, 1);
                        }
                        catch (WmiModelIndexOutOfBoundsException e)
                        {
                            WmiErrorLog.log(e);
                        }
                    }
                }
            }
            else if (childView instanceof G2DCompositeView)
            {
                G2DCompositeView childComposite = (G2DCompositeView)childView;
                // The point is shifted into the child's coordinates: a child at offset (100, 20)
                // turns (130, 35) into (30, 15). Changes inside the child are updated by the
                // nested call, not counted in this level's modifiedModel.
                erase( x - childView.getHorizontalOffset(), 
                       y - childView.getVerticalOffset(), 
                       eraserSize, 
                       eraserMode, 
                       childComposite, 
                       event );
            }
            else
            {
                // Removal happens in this level's model, because parent is the model of the view
                // being iterated.
                boolean deleteView = objectErase( x, y, eraserSize, parent, childView, event );
                
                modifiedModel = modifiedModel || deleteView;
            }
        }
                        
        if (modifiedModel)
        {
            try 
            {
                // One update per changed composite level, labelled with the eraser undo key so it
                // joins the edit opened on mouse press.
                doc.update(mapResource(ERASER_UNDO_KEY));
            } 
            catch (WmiNoUpdateAccessException e) 
            {
                WmiErrorLog.log(e);
            }
        }
    }
    
    /**
     * Entry point for both listeners. It reads size and mode from the context on every event, so a
     * change takes effect at the next press or drag.
     */
    private void erase( MouseEvent event ) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        WmiPositionedView hitView = this.getCanvasView( event );
        PenToolContext context = ( PenToolContext ) this.getToolContext();
        int eraserSize = context.getEraserSize();
        int eraserMode = context.getEraserMode();
        
        if ( hitView instanceof PenCanvasView )
        {
            PenCanvasView canvasView = ( PenCanvasView ) hitView;

            /* Erase stroke layer */
            {
                // On a pen canvas, the stroke layer and then the highlight layer are both erased.
                // Each pass acts on the layer's first PenStrokeCollectionView descendant and uses
                // the unshifted event coordinates.
                WmiCompositeView compositeView = canvasView.getCompositeLayer( PenCanvasModel.STROKE_LAYER );
                WmiCompositeView strokeView = ( WmiCompositeView ) WmiViewUtil.findFirstDescendantOfClass( compositeView, 
                    PenStrokeCollectionView.class );
                erase( event.getX(), event.getY(), eraserSize, eraserMode, strokeView, event );
            }
            
            /* Erase highlight layer */
            {
                WmiCompositeView compositeView = canvasView.getCompositeLayer( PenCanvasModel.HILITE_LAYER );
                WmiCompositeView strokeView = ( WmiCompositeView ) WmiViewUtil.findFirstDescendantOfClass( compositeView, 
                    PenStrokeCollectionView.class );
                erase( event.getX(), event.getY(), eraserSize, eraserMode, strokeView, event );
            }
        }
        else
        {
            // treat this like any old composite
            erase( event.getX(), event.getY(), eraserSize, eraserMode, ( WmiCompositeView ) hitView, event );
        }
    }
  
    /**
     * Starts a gesture on a left-button press and ends it on release. Other buttons only reach the
     * superclass handling.
     */
    protected class EraserToolMouseListener extends G2DDrawingTool.DrawingToolMouseListener
    {
        protected EraserToolMouseListener()
        {
            super(PenEraserTool.this);
        }

        private WmiUndoManager getUndoManager( MouseEvent event )
        {
            // Assumes the event source is a WmiView; the undo manager comes from its document's
            // model.
            WmiMathDocumentModel docMod = (WmiMathDocumentModel) (( WmiView ) event.getSource()).getDocumentView().getModel();

            return docMod.getUndoManager();
        }

        public void mousePressed( MouseEvent event )
        {
            super.mousePressed(event);

            if (event.getButton() == MouseEvent.BUTTON1)
            {
                WmiUndoManager undoManager = getUndoManager( event );
                WmiPositionedView canvasView = PenEraserTool.this.getCanvasView( event );
                // Mouse capture and the reset of the position marker and selection happen before
                // any locking, so they occur even if the lock fails.
                PenEraserTool.this.captureMouse( canvasView );

                WmiModel model = canvasView.getModel();
                canvasView.setPositionMarker( 0 );
                canvasView.getDocumentView().setSelection( null );

                boolean locked = false;
                try
                {
                    // The edit is begun whether or not the lock succeeds, so the endEdit in
                    // mouseReleased always has a matching beginEdit. Only the erase itself needs
                    // the lock.
                    locked = WmiModelLock.writeLock( model, true );
                    undoManager.beginEdit( PenEraserTool.this.mapResource( ERASER_UNDO_KEY ) );
                    if (locked)
                    {
                        PenEraserTool.this.erase( event );
                    }
                }
                catch( WmiNoReadAccessException ex )
                {
                    WmiErrorLog.log( ex );
                }
                catch (WmiNoWriteAccessException ex)
                {
                    WmiErrorLog.log( ex );
                }
                finally
                {
                    if (locked)
                    {
                        WmiModelLock.writeUnlock( model );
                    }
                }
                // The press is consumed even when the lock failed and nothing was erased.
                event.consume();
            }
        }

        public void mouseReleased( MouseEvent event )
        {
            super.mouseReleased(event);

            if (event.getButton() == MouseEvent.BUTTON1)
            {
                WmiUndoManager undoManager = getUndoManager( event );
                // Closing the edit here makes everything erased since the press undoable as a
                // single step.
                undoManager.endEdit();
                event.consume();
            }
        }
    }



    /**
     * Erases on each drag event. It opens no undo edit of its own and relies on the one begun in
     * mousePressed.
     */
    protected class EraserToolMouseMotionListener extends G2DDrawingTool.DrawingToolMotionListener
    {
        protected EraserToolMouseMotionListener()
        {
            super(PenEraserTool.this);
        }

        public void mouseDragged( MouseEvent event )
        {
            // The lock is taken on the model of the event's source view, while erase finds its
            // target through getCanvasView.
            WmiView view = ( WmiView ) event.getSource();
            WmiModel model = view.getModel();

            // If the lock cannot be taken, this drag event erases nothing but is still consumed.
            if (WmiModelLock.writeLock( model, true ))
            {
                try
                {
                    PenEraserTool.this.erase( event );
                }
                catch( WmiNoReadAccessException ex )
                {
                    WmiErrorLog.log( ex );
                }
                catch( WmiNoWriteAccessException ex )
                {
                    WmiErrorLog.log( ex );
                }
                finally
                {
                    WmiModelLock.writeUnlock( model );
                }
            }

            event.consume();
        }
    }
}
