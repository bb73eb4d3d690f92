/*
 * Lays out a composite of stroke views using bounds taken from its stroke collection model and
 * hit-tests points against individual strokes. updateView relays out after every inherited update.
 * Private helpers can render all stroke children into a transparent offscreen ARGB image sized by
 * the constructor arguments.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * view for stroke collection
 */
public class PenStrokeCollectionView extends WmiArrayCompositeView {

    private static final boolean USE_BITMAP_CACHE = false;
    private Image buffy = null;
    private int bufferedImageWidth = 0;
    private int bufferedImageHeight = 0;
    private boolean drawFromBuffer = false;

    /**
     * creates a new view.
     *
     * @param model
     * @param mathDocumentView
     */
    public PenStrokeCollectionView(WmiModel model, WmiMathDocumentView mathDocumentView, int width, int height) {
        super(model, mathDocumentView);

        // These sizes only set the offscreen image; the view's own bounds come from the model in
        // layoutView.
        this.bufferedImageWidth = width;
        this.bufferedImageHeight = height;
    }


    /**
     * Draws the view within the specified region.
     *
     * @param g
     * @param parentRenderPath
     * @param region
     */
    public void draw(Graphics g, WmiRenderPath parentRenderPath, Rectangle region) {

        parentRenderPath.getHorizontalOffset();
        parentRenderPath.getVerticalOffset();
        super.draw(g, parentRenderPath, region);
    }

    public void layoutView() throws WmiNoReadAccessException {

        // Position and size are copied from the model before the inherited layout runs; null model
        // bounds keep the previous values.
        Rectangle newBounds = ((PenStrokeCollectionModel) getModel()).getBounds();
        if (newBounds != null) {
            x = newBounds.x;
            y = newBounds.y;
            width = newBounds.width;
            height = newBounds.height;
        }

        super.layoutView();
    }

    public void addStrokeView(PenStrokeView strokeView) throws WmiNoReadAccessException {
    }

    /**
     * Called to notify a view that it is out of date, and should update its internal data to reflect
     * its current model object.
     *
     * @throws com.tallezo.mathdoc.exception.WmiNoReadAccessException
     *
     */
    public void updateView() throws WmiNoReadAccessException {
        super.updateView();

        // Layout has to run after the inherited update so bounds reflect the refreshed model.
        layoutView();
    }

    /**
     * Returns the view that most closely aligns with the provided point.
     *
     * @param p The application point being tested.
     * @return The view that most closely aligns with the point.
     */
    public WmiPositionedView getNearestChildView(Point p) {

        Object nearestView = null;
        // Stroke hit-testing needs read access to the model. If the lock is not obtained, the
        // inherited child search is used instead.
        if (WmiModelLock.readLock(this.getModel(), false)) {
            try {
                // The point is shifted by this view's offsets before testing. If read access
                // fails, the error is logged and null is returned.
                nearestView = PenStrokeUtil.getStrokeAtPoint(this, p.x + getHorizontalOffset(), p.y + getVerticalOffset());
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                // Unlocking in finally releases the read lock even when the lookup throws.
                WmiModelLock.readUnlock(this.getModel());
            }
        } else {
            nearestView = super.getNearestChildView(p);
        }

        return (WmiPositionedView) nearestView;
    }

    private void updateImage() {
        Graphics2D g2d = (Graphics2D) buffy.getGraphics();
        Composite orig = g2d.getComposite();
        // The Clear composite wipes the image to fully transparent pixels; the original composite
        // is restored before strokes are drawn over it.
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, bufferedImageWidth, bufferedImageHeight);
        g2d.setComposite(orig);
        activateAntiAlias(g2d);
        for (int i = 0; i < getChildCount(); i++) {
            WmiView view = getChild(i);
            // Non-stroke children are skipped, and each stroke draws itself with a null render
            // path and region.
            if (view instanceof PenStrokeView) {
                ((PenStrokeView) view).draw(g2d, null, null);
            }
        }
    }

    private void createNewImage() {
        // An ARGB image keeps transparency, so areas without strokes stay see-through when the
        // buffer is composited.
        this.buffy = new BufferedImage(bufferedImageWidth, bufferedImageHeight, BufferedImage.TYPE_INT_ARGB);

        updateImage();
    }

    private void activateAntiAlias(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

}
