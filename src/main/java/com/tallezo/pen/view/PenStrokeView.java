/*
 * Renders a pen stroke from a model's packet data and lets a 2D editing layer stage changes to it
 * before they are written back. updateView loads the model's data array, bounds, first packet and
 * pen attributes into fields, and builds a pending spatial state from the stored one, or a fresh
 * one centred on the bounds. draw, contains and intersects all read the staged data through an
 * inner Shape, whose path iterator walks the staged points, so edits made through the setPending
 * methods show at once; commit writes data, bounds and state back to the model. updateView must
 * run before draw or any hit test, because until then the stroke shape is null.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.graphics.GfxArrayFactory;
import com.tallezo.mathdoc.model.graphics.GfxMutableArray;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeKeys;
import com.tallezo.mathdoc.model.graphics2d.G2DSpatialState;
import com.tallezo.mathdoc.view.WmiGenericView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.graphics2d.G2DGraphicsState;
import com.tallezo.mathdoc.view.graphics2d.G2DMutableView;
import com.tallezo.mathdoc.view.graphics2d.G2DView;
import com.tallezo.mathdoc.view.graphics2d.G2DViewUpdateListener;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.util.GeometryUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;


/**
 * A class that defines a visual stroke
 * in the document.
 *
 */
public class PenStrokeView extends WmiGenericView implements G2DMutableView {

    /**
     * Static, so switching it affects every stroke view at once; read through drawPacketDetails().
     */
    private static boolean drawPacketDetails = false;
    /**
     * Created once by updateView as a PenStrokeShape, which reads pendingData, bounds and penWidth
     * live from this view, so it never needs rebuilding when they change.
     */
    private Shape strokeShape;
    /**
     * The same object is returned by getBounds2D here and in PenStrokeShape; updateView overwrites
     * its values in place, while setPendingBounds swaps in a different object.
     */
    private Rectangle2D bounds;
    private float penWidth;
    private float penHeight;
    private Color penColor;
    private float opacity;
    /**
     * draw renders the path only when this exceeds 2; otherwise it paints a dot at firstPacket.
     */
    private int packetCount;
    private PenStrokePacket firstPacket;
    /**
     * Set only by translate and read only by the two getters; draw and the hit tests do not use
     * these offsets.
     */
    private int transX;
    private int transY;

    // temporarily hold pending changes to the
    // view until a commit() occurs
    transient private GfxMutableArray pendingData;
    transient private G2DSpatialState pendingState;

    /**
     * Bit mask of highlight states; any nonzero value makes draw paint an outline under the
     * stroke.
     */
    transient private int highlight;


    /**
     * Default constructor.  Returns a blank (zero sized, no data) object
     *
     * @param model Model that contains relevant stroke data
     */
    public PenStrokeView(WmiModel model, WmiMathDocumentView documentView) {
        // Fields start at neutral defaults until updateView loads real values from the model.
        super(model, documentView);

        this.strokeShape = null;
        this.bounds = new Rectangle2D.Float();
        this.penWidth = 1;
        this.penHeight = 1;
        this.penColor = PenStrokeModel.DEFAULT_PEN_COLOR;
        this.opacity = 1;
        this.packetCount = 0;
        this.firstPacket = null;
        this.transX = 0;
        this.transY = 0;
        this.highlight = 0;
    }

    @Override
    public void draw(Graphics graphics, WmiRenderPath renderPath, Rectangle invalidRect) {
        // The caller's stroke, colour, composite and transform are saved here and restored at the
        // end, so drawing leaves the Graphics unchanged.
        Graphics2D g2d = (Graphics2D) graphics;
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();
        Composite oldComposite = g2d.getComposite();
        AffineTransform oldTransform = g2d.getTransform();

        if (this.pendingState != null) {
            // The pending transform is added to the current one, so the stroke's data stays in its
            // own coordinates while it is shown moved, scaled or rotated.
            g2d.transform(this.pendingState.getTransform());
        }

        // The highlight outline is drawn whenever any highlight bit is set, and before the pen
        // stroke so the stroke paints over it.
        if (this.highlight != 0) {
            G2DGraphicsState.copyHighlightStateIntoGraphics(g2d, this.highlight, this.penWidth, this.getDocumentView());
            g2d.draw(this.strokeShape);
        }

        g2d.setColor(this.penColor);

        // The composite is replaced only for translucent strokes; with opacity 0.5, SRC_OVER
        // blends the pen colour at half alpha over what is already drawn.
        if (this.opacity < 1.0f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.opacity));
        }
        g2d.setStroke(new BasicStroke(this.penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        if (this.packetCount > 2) {
            g2d.draw(this.strokeShape);
        } else {
            // Too few packets for a path: draw a dot at the first packet.
            int size = (int) Math.max(2.0f, this.penWidth);

            // The dot is centred on the packet with integer halving: penWidth 1 gives size 2 drawn
            // from x-1; penWidth 5 gives size 5 drawn from x-2.
            g2d.fillOval((int)this.firstPacket.x - size / 2, (int)this.firstPacket.y - size / 2, size, size);
        }

        // With packet details on, each packet of the stroke is marked by a small red dot.
        if (PenStrokeView.drawPacketDetails()) {
            g2d.setColor(Color.RED);
            // Points are drawn in the pending-transformed space, each as a 3x3 square centred on
            // the point, so the markers follow the stroke while it is moved.
            for (int i = 0; i < this.pendingData.getValueCount(0); i++) {
                g2d.fillRect((int) this.pendingData.getXValueF(i) - 1, (int) this.pendingData.getYValueF(i) - 1, 3, 3);
            }
        }

        g2d.setTransform(oldTransform);
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
        g2d.setComposite(oldComposite);
    }


    public void updateView() throws WmiNoReadAccessException {
        super.updateView();
        PenStrokeModel model = (PenStrokeModel) this.getModel();

        if (this.strokeShape == null) {
            this.strokeShape = new PenStrokeShape();
        }

        // The staged array built here is what draw, the hit tests and commit all use, so edits act
        // on it rather than on the model's data directly.
        this.pendingData = GfxArrayFactory.createMutableInstance(model.getDataArrayForRead());

        Rectangle2D bounds = model.getBounds2D();

        // Values are copied into the existing rectangle rather than replacing it, so holders of
        // the earlier reference see the new bounds.
        this.bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());

        this.packetCount = model.getPacketCount();
        // Kept only for the dot that draw paints when the stroke has too few packets.
        this.firstPacket = model.getPacket(0);

        WmiAttributeSet attrs = model.getAttributesForRead();
        Object penColor = attrs.getAttribute("pen-color");

        // A missing or non-Color value falls back to the default colour, whereas missing width,
        // height or opacity values keep whatever the fields held before.
        if (penColor instanceof Color) {
            this.penColor = (Color) penColor;
        } else {
            this.penColor = PenStrokeModel.DEFAULT_PEN_COLOR;
        }

        Object penWidth = attrs.getAttribute("pen-width");
        if (penWidth instanceof Number) {
            this.penWidth = ((Number) penWidth).floatValue();
        }

        Object penHeight = attrs.getAttribute("pen-width");
        if (penHeight instanceof Number) {
            this.penHeight = ((Number) penHeight).floatValue();
        }

        Object penOpacity = attrs.getAttribute("pen-opacity");
        if (penOpacity instanceof Number) {
            this.opacity = ((Number) penOpacity).floatValue();
        }

        // With no stored state, a new one gets its origin at the bounds centre: bounds (10, 20,
        // 40, 60) give origin (30, 50).
        Object state = attrs.getAttribute(G2DAttributeKeys.SPATIAL_STATE_KEY);
        if (state instanceof G2DSpatialState) {
            this.pendingState = new G2DSpatialState((G2DSpatialState) state);
        } else {
            this.pendingState = new G2DSpatialState();
            this.pendingState.setOrigin(this.bounds.getCenterX(), this.bounds.getCenterY());
        }

    }


    public int getTranslationX() {
        return this.transX;
    }


    public int getTranslationY() {
        return this.transY;
    }

    /**
     * Replaces the stored offsets rather than adding to them.
     */
    public void translate(int dX, int dY) {
        this.transX = dX;
        this.transY = dY;
    }


    public void addViewUpdateListener(G2DViewUpdateListener listener) {
        // no side effects, throw away
    }


    public void removeViewUpdateListener(G2DViewUpdateListener listener) {
        // no side effects, throw away
    }


    /**
     * Needs write access to the model and throws otherwise; the staged data, bounds and spatial
     * state are written in that order.
     */
    public void commit() throws WmiNoWriteAccessException {
        PenStrokeModel model = (PenStrokeModel) this.getModel();

        model.setDataArray(this.pendingData);
        model.setBounds(this.bounds);
        model.addAttribute("spatial-state", this.pendingState);
    }


    public GfxMutableArray getPendingData() {
        return this.pendingData;
    }


    /**
     * A default state is created on demand, so callers never get null from here.
     */
    public G2DSpatialState getPendingSpatialState() {
        if (this.pendingState == null) {
            this.pendingState = new G2DSpatialState();
        }

        return this.pendingState;
    }

    /**
     * Always null; this view keeps its pending placement only as a spatial state.
     */
    public AffineTransform getPendingTransform() {
        // ignore, we're only using the state version
        return null;
    }


    public void setPendingData(GfxMutableArray dataArray) {
        this.pendingData = dataArray;
    }


    public void setPendingSpatialState(G2DSpatialState state) {
        this.pendingState = state;
    }


    public void setPendingTransform(AffineTransform transform) {
        // ignore, we're only using the state version
    }


    /**
     * The inner shape reads the outer field, so it picks up the new rectangle at once.
     */
    public void setPendingBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * The point is mapped back into the stroke's data space before testing, and the caller's
     * Point2D is overwritten with the mapped value; if the transform can't be inverted, the point
     * is tested as it was.
     */
    public boolean contains(Point2D point) {
        if (this.pendingState != null) {
            try {
                this.pendingState.inverseTransform(point, point);
            } catch (NoninvertibleTransformException e) {
                e.printStackTrace();
            }
        }

        return this.strokeShape.contains(point);
    }



    public G2DView getChildView2D(Point2D point) {
        return this;
    }

    public AffineTransform getTransform() {
        // not yet supported
        return null;
    }

    public Rectangle2D getBounds2D() {
        return this.bounds;
    }


    public Rectangle2D getTransformedBounds(AffineTransform transform) {
        return this.getBounds2D();
    }


    /**
     * Uses the region's integer bounding rectangle, so a circle counts as hitting whenever its
     * bounding box crosses the path.
     */
    public boolean intersects(Shape region) {
        // tests against the region's bounds only
        return this.strokeShape.intersects(region.getBounds());
    }

    /**
     * Replaces the whole mask; clearHighlightState removes single bits.
     */
    public void setHighlightState(int mask) {
        this.highlight = mask;
    }

    public void clearHighlightState(int mask) {
        // Clears only the given bits: highlight 0b101 with mask 0b001 leaves 0b100.
        this.highlight = this.highlight & (~mask);
    }


    public static boolean drawPacketDetails() {
        return PenStrokeView.drawPacketDetails;
    }


    public static void setDrawPacketDetails(boolean yesOrNo) {
        PenStrokeView.drawPacketDetails = yesOrNo;
    }

    /**
     * Walks the staged points in order as one open polyline: a MOVETO for the first point, then a
     * LINETO for each later one, with no closing segment.
     */
    private class PenStrokePathIterator implements PathIterator {
        private int iteratorCount;
        private AffineTransform transform;

        public PenStrokePathIterator(AffineTransform transform) {
            this.iteratorCount = 0;
            this.transform = null;
            this.transform = transform;
        }

        public int getWindingRule() {
            return PathIterator.WIND_NON_ZERO;
        }

        public boolean isDone() {
            // The point count is read from pendingData on every call, so it follows a replaced
            // data array.
            return this.iteratorCount >= PenStrokeView.this.pendingData.getValueCount(0);
        }

        public void next() {
            this.iteratorCount++;
        }

        public int currentSegment(float[] coords) {
            int code;

            if (this.iteratorCount == 0) {
                code = PathIterator.SEG_MOVETO;
            } else {
                code = PathIterator.SEG_LINETO;
            }

            coords[0] = PenStrokeView.this.pendingData.getXValueF(this.iteratorCount);
            coords[1] = PenStrokeView.this.pendingData.getYValueF(this.iteratorCount);

            if (this.transform != null) {
                // Transforms the single point in place within the coords array.
                this.transform.transform(coords, 0, coords, 0, 1);
            }

            return code;
        }

        public int currentSegment(double[] coords) {
            int code;

            if (this.iteratorCount == 0) {
                code = PathIterator.SEG_MOVETO;
            } else {
                code = PathIterator.SEG_LINETO;
            }

            coords[0] = PenStrokeView.this.pendingData.getXValueD(this.iteratorCount);
            coords[1] = PenStrokeView.this.pendingData.getYValueD(this.iteratorCount);

            if (this.transform != null) {
                this.transform.transform(coords, 0, coords, 0, 1);
            }

            return code;
        }
    }

    /**
     * Shape view of the staged polyline that draws, hit-tests and bounds the stroke from the outer
     * view's fields.
     */
    private class PenStrokeShape implements Shape {
        public Rectangle getBounds() {
            // Each value is truncated separately: x 1.7 and width 2.9 give x 1 and width 2.
            return new Rectangle((int) PenStrokeView.this.bounds.getX(), (int) PenStrokeView.this.bounds.getY(), (int) PenStrokeView.this.bounds.getWidth(), (int) PenStrokeView.this.bounds.getHeight());
        }

        public Rectangle2D getBounds2D() {
            return PenStrokeView.this.bounds;
        }

        public boolean contains(double x, double y) {
            return this.contains(new Point2D.Double(x, y));
        }

        public boolean contains(Point2D pnt) {
            // Hands the raw point structure, point count, bounds and pen width to GeometryUtil, so
            // the hit test always uses the current staged points and width.
            return GeometryUtil.polylineContainsPoint(PenStrokeView.this.pendingData.getStructureFvv(0),
                                                      PenStrokeView.this.pendingData.getValueCount(0),
                                                      false, this.getBounds2D(), pnt,
                                                      PenStrokeView.this.penWidth);
        }

        public boolean intersects(double x, double y, double w, double h) {
            // True when the path crosses the rectangle or the rectangle lies inside the path.
            return java.awt.geom.Path2D.intersects(this.getPathIterator(null), x, y, w, h);
        }

        public boolean intersects(Rectangle2D r) {
            return this.intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }

        public boolean contains(double x, double y, double w, double h) {
            if (w > 0 || h > 0) {
                // a stroke has no area, so it cannot contain a rectangle with extent
                return false;
            } else {
                // a zero-sized rectangle is a point, so test the point
                return this.contains(x, y);
            }
        }

        public boolean contains(Rectangle2D r) {
            return this.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }

        public PathIterator getPathIterator(AffineTransform at) {
            return new PenStrokePathIterator(at);
        }

        /**
         * Flatness is ignored, since the iterator returns only straight segments.
         */
        public PathIterator getPathIterator(AffineTransform at, double flatness) {
            return this.getPathIterator(at);
        }
    }
}
