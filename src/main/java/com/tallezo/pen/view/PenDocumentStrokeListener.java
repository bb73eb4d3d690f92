package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.PenStrokeListener;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * This is the main listener for all the strokes in a pen document view.  The main 
 * stuff happens during strokeSegment(), when a line segment is drawn
 * into the document view.
 */
public class PenDocumentStrokeListener implements PenStrokeListener {
    
    /**
     * Document view whose graphics receive the strokes and whose last mouse point drives every
     * segment.
     */
    private WmiMathDocumentView docView = null;
    /**
     * Last mouse point in document coordinates. Each segment is drawn from here to the newest
     * point, and nothing is drawn while it is null.
     */
    private Point previousMousePoint = null;
    /**
     * Absolute bounds of the view hosting the stroke. It is set only when strokeBegin gets a
     * positioned view and is cleared at strokeEnd.
     */
    private Rectangle strokeClippingRegion = null;
    /**
     * These pen values are overwritten only by attributes of the right type, so a stroke lacking
     * one keeps the value from the previous stroke or these defaults.
     */
    private Color strokeColor = Color.BLACK;
    private float strokeWidth = 1;
    private float strokeHeight = 1;
    private float strokeOpacity = 1;
    /**
     * At most one selection painter is registered with the document view at a time.
     */
    private StrokeSelectionHighlightPainter painter = null;
    
    /**
     * Create a new listener for a given document view.
     * 
     * @param docView {@link WmiMathDocumentView} for this listener.
     */
    public PenDocumentStrokeListener(WmiMathDocumentView docView) {
        this.docView = docView;
    }
    
    /**
     * Handle a new stroke.  Records the starting mouse point, the clipping
     * region of the hosting view and the pen attributes of the stroke model.
     * 
     * @param view {@link WmiView} that contains the stroke model.
     * @param model {@link PenStrokeModel} underneath the newly-created stroke.
     * @param initialPoint {@link Point} of the start of the stroke.
     */
    public void strokeBegin(WmiView view, PenStrokeModel model, Point initialPoint) {
        // Takes the document's mouse point rather than initialPoint, so every segment is in the
        // document view's coordinate system.
        this.previousMousePoint = this.docView.getLastMousePoint();
        if (view instanceof WmiPositionedView) {
            WmiPositionedView positionedView = (WmiPositionedView)view;
            Point offset = WmiViewUtil.getAbsoluteOffset(positionedView);
            // Absolute clip so ink cannot spill outside the hosting view. For example, offset
            // (40,120) with size 200x100 gives x 40..240 and y 120..220.
            this.strokeClippingRegion = new Rectangle(offset.x,
                                                offset.y,
                                                positionedView.getWidth(),
                                                positionedView.getHeight());
        }

        try {
            // The attribute set may only be read under a read lock. The finally block releases it.
            WmiModelLock.readLock(model, true);
            WmiAttributeSet attributes = model.getAttributesForRead();
            Object color = attributes.getAttribute("pen-color");
            if (color instanceof Color){
                this.strokeColor = (Color)color;
            }
            Object width = attributes.getAttribute("pen-width");
            if (width instanceof Number){
                this.strokeWidth = ((Number)width).floatValue();
            }
            Object height = attributes.getAttribute("pen-height");
            if (height instanceof Number){
                this.strokeHeight = ((Number)height).floatValue();
            }
            Object opacity = attributes.getAttribute("pen-opacity");
            if (opacity instanceof Number){
                this.strokeOpacity = ((Number)opacity).floatValue();
            }
        } catch (WmiNoReadAccessException e){
            // After a failed read the previous pen values stay in effect and the stroke is still
            // drawn.
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.readUnlock(model);
        }
    }
    
    /**
     * Handle the end of a stroke (pen-up event).
     * 
     * @param view {@link WmiView}
     * @param model {@link PenStrokeModel}
     * @param finalPoint {@link Point}
     */
    public void strokeEnd(WmiView view, PenStrokeModel model, Point finalPoint) {
        // Cleared so a later stroke begun in a non-positioned view is not clipped to this view.
        this.strokeClippingRegion = null;
    }
    
    /**
     * Handle a segment of a stroke.
     * 
     * @param view
     * @param model
     * @param strokePoint
     */
    public void strokeSegment(WmiView view, PenStrokeModel model, Point strokePoint) {
        // Uses the document-level point, as strokeBegin does, rather than strokePoint.
        Point newMousePoint = this.docView.getLastMousePoint();
        
        // The first call after a null point only records the position. A line needs two points.
        if (this.previousMousePoint != null) {
            // Drawing into the same view as the first point
            // should eliminate offsets between the different
            // views ... yeah, just work in the global coordinate system,
            // because the views aren't necessarily in consistent
            // coordinate systems.
            Graphics2D g2 = ((Graphics2D)this.docView.getGraphics());
            // save the current state, then set up the new state to be fairly
            // flexible.
            Shape clip = g2.getClip();
            // Composite and stroke are saved so the shared document graphics can be put back after
            // this segment.
            Composite composite = g2.getComposite();
            Stroke s = g2.getStroke();

            // Round caps and joins let consecutive short segments meet without gaps or notches.
            g2.setStroke(new BasicStroke(this.strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(this.strokeColor);
            // At opacity exactly 1 the existing composite is left untouched.
            if (this.strokeOpacity != 1.0f){
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, this.strokeOpacity));
            }
            // Saved before anti-aliasing is forced on, so the caller's hint can be restored.
            Object saveHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            
            // A rectangular clip is intersected so it is never widened. For example,
            // (40,120,200,100) with clip (0,0,150,500) gives (40,120,110,100). Any other clip
            // shape is replaced by the stroke region.
            if (this.strokeClippingRegion != null) {
                if (clip instanceof Rectangle){
                    g2.setClip(this.strokeClippingRegion.intersection((Rectangle)clip));
                } else {
                    g2.setClip(this.strokeClippingRegion);
                }
            }
            
            // Coordinates are truncated to whole pixels.
            g2.drawLine((int)this.previousMousePoint.getX(),
                        (int)this.previousMousePoint.getY(),
                        (int)newMousePoint.getX(),
                        (int)newMousePoint.getY());

            // restore the original state of the Graphics2D object
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, saveHint);
            g2.setClip(clip);
            g2.setComposite(composite);
            g2.setStroke(s);
        }
        // Advances even when nothing was drawn, so the next segment starts here.
        this.previousMousePoint = newMousePoint;
    }
    
    /**
     * The eraser is in action...
     * 
     * @param view {@link WmiView} being erased.
     * @param strokeModel {@link PenStrokeModel} being erased.
     * @param point {@link Point} that we're focusing on.
     */
    public void strokeErased(WmiView view, PenStrokeModel strokeModel, Point point){
    }

    /**
     * The area selected by a selection pointer has changed.  Make
     * sure that the painter that is painting this selection knows 
     * that and updates accordingly.
     * 
     * @param strokeView Hosting {@link WmiView} (should be a {@link PenCanvasView}.
     * @param selectionShape Bounds (or shape?) of the selection area.
     */
    public void selectionShapeChanged(WmiView strokeView, Shape selectionShape) {
        // Shape changes arriving before selectionStarted are ignored.
        if (this.painter != null){
            this.painter.setSelectionShape(selectionShape);
            this.docView.repaint();
        }
    }

    /**
     * Someone has started selecting strokes.
     * 
     * @param strokeView Hosting {@link WmiView} (should be a {@link PenCanvasView}.
     * @param startingPoint {@link Point} where the selection started.
     */
    public void selectionStarted(WmiView strokeView, Point startingPoint) {
        // The previous painter is removed so two highlights are never registered together.
        if (this.painter != null){
            this.docView.removeHighlightPainter(this.painter);
        }
        // strokeView must be a WmiPositionedView, otherwise the cast throws ClassCastException.
        this.painter = this.new StrokeSelectionHighlightPainter((WmiPositionedView)strokeView);
        this.docView.addHighlightPainter(this.painter);
    }
    
    /**
     * Someone has finished selecting strokes.
     * 
     * @param strokeView Hosting {@link WmiView} (should be a {@link PenCanvasView}.
     * @param endingPoint {@link Point} where the selection finished.
     */
    public void selectionFinished(WmiView strokeView, Point endingPoint) {
        // remove the painter from the view and repaint.
        if (this.painter != null){
            // The repaint erases the highlight that this painter had drawn.
            this.docView.removeHighlightPainter(this.painter);
            this.docView.repaint();
        }
    }

    /**
     * Private class for painting selection areas.
     */
    private class StrokeSelectionHighlightPainter extends WmiAbstractSelectionHighlighter {
        
        private int x;
        private int y;
        private Shape shape;

        public StrokeSelectionHighlightPainter(WmiPositionedView view) {
            // The offset is taken once, when the selection starts. The shape is in the view's
            // coordinates and is translated by this offset in paint.
            Point offset = WmiViewUtil.getAbsoluteOffset(view);
            this.x = offset.x;
            this.y = offset.y;
        }
        
        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#paint(java.awt.Graphics)
         */
        public void paint(Graphics g) {
            if (this.shape != null){
                // Works on a copy so the translate, stroke and composite do not leak into the
                // caller's graphics.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setStroke(new BasicStroke(1));
                g2.translate(this.x, this.y);
                g2.setColor(Color.LIGHT_GRAY);
                // Draws a 20% translucent fill, then an opaque outline in full SrcOver.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
                g2.fill(shape);
                g2.setColor(Color.GRAY);
                g2.setComposite(AlphaComposite.SrcOver);
                g2.draw(shape);
            }
        }
        
        public void setSelectionShape(Shape shape){
            this.shape = shape;
        }
        
        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#getLeftBoundary(int)
         */
        public int getLeftBoundary(int y) {
            // The boundary methods ignore their argument and use the shape's bounding box, in view
            // coordinates, returning 0 without a shape. For example, bounds (10,20,30,40) give
            // left 10, right 40, top 20 and bottom 60.
            int leftBoundary = 0;
            if (this.shape != null){
                leftBoundary = this.shape.getBounds().x;
            }
            return leftBoundary;
        }

        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#getRightBoundary(int)
         */
        public int getRightBoundary(int y) {
            int rightBoundary = 0;
            if (this.shape != null){
                Rectangle bounds = this.shape.getBounds();
                rightBoundary = bounds.x + bounds.width;
            }
            return rightBoundary;
        }

        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#getTopBoundary(int)
         */
        public int getTopBoundary(int x) {
            int topBoundary = 0;
            if (this.shape != null){
                topBoundary = this.shape.getBounds().y;
            }
            return topBoundary;
        }

        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#getBottomBoundary(int)
         */
        public int getBottomBoundary(int x) {
            int bottomBoundary = 0;
            if (this.shape != null){
                Rectangle bounds = this.shape.getBounds();
                bottomBoundary = bounds.y + bounds.height;
            }
            return bottomBoundary;
        }

        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#getBounds()
         */
        public Rectangle getBounds() {
            // Null while no selection shape has been set.
            Rectangle bounds = null;
            if (this.shape != null){
                bounds = this.shape.getBounds();
            }
            return bounds;
        }

        /* (non-Javadoc)
         * @see com.tallezo.mathdoc.view.WmiAbstractSelectionHighlighter#intersect(int, int, int, int)
         */
        public Rectangle[] intersect(int x, int y, int width, int height) {
            // no intersection rectangles; the shape is painted directly.
            return null;
        }
    }
}
