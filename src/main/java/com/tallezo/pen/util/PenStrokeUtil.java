/*
 * Turns stroke models into arrays of strokes and packet copies, measures their bounds and
 * distances, finds the stroke view under a point, and cuts strokes with a square eraser. Hit
 * testing walks a view tree recursively and keeps the nearest hit in one-element arrays that the
 * whole recursion shares. Distances are compared as squared values, so no square roots are taken.
 * Block erasing splits the packet sequence into runs that lie outside the square and rebuilds each
 * run as a new stroke that carries the original's non-null attributes. Packets are read from the
 * models on every call, so each result reflects the models' state at that moment.
 */
package com.tallezo.pen.util;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Static helpers for strokes: arrays of strokes and packets, bounds, hit tests, distances and
 * block erasing. Every method reads the models, so the caller must hold a read lock.
 */
public final class PenStrokeUtil {

    /** Extra distance, in pixels, beyond half the pen width at which a point still hits a stroke. */
    private static final double HIT_TOLERANCE = 3.0;

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private PenStrokeUtil() {
    }

    /**
     * @return the stroke children of the collection, in order
     */
    public static PenStrokeModel[] createStrokeArray(PenStrokeCollectionModel collection) throws WmiNoReadAccessException {
        // Only PenStrokeModel children are kept. Other kinds of child are skipped, so array
        // indices need not match child indices.
        List strokes = new ArrayList();
        int count = collection.getChildCount();
        for (int i = 0; i < count; i++) {
            WmiModel child = collection.getChild(i);
            if (child instanceof PenStrokeModel) {
                strokes.add(child);
            }
        }
        return (PenStrokeModel[]) strokes.toArray(new PenStrokeModel[0]);
    }

    /**
     * @return the strokes from start (inclusive) to end (exclusive) as a new array; the stroke
     * models themselves are shared
     */
    public static PenStrokeModel[] copyStrokeArray(PenStrokeModel[] strokes, int start, int end) throws WmiNoReadAccessException {
        // Math.max covers end < start by giving length 0, so arraycopy copies nothing. start must
        // still lie between 0 and the array length, or arraycopy throws.
        PenStrokeModel[] copy = new PenStrokeModel[Math.max(0, end - start)];
        System.arraycopy(strokes, start, copy, 0, copy.length);
        return copy;
    }

    /**
     * @return copies of the stroke's packets
     */
    public static PenStrokePacket[] createPacketArray(PenStrokeModel stroke) throws WmiNoReadAccessException {
        int count = stroke.getPacketCount();
        PenStrokePacket[] packets = new PenStrokePacket[count];
        for (int i = 0; i < count; i++) {
            // A new PenStrokePacket is built from each model packet, so the array's elements are
            // distinct objects from those the model hands out.
            packets[i] = new PenStrokePacket(stroke.getPacket(i));
        }
        return packets;
    }

    /**
     * @return copies of the packets of each stroke
     */
    public static PenStrokePacket[][] createPacketArray(PenStrokeModel[] strokes) throws WmiNoReadAccessException {
        // Rows are filled one per stroke, so a stroke without packets yields an empty row, not
        // null.
        PenStrokePacket[][] packets = new PenStrokePacket[strokes.length][];
        for (int i = 0; i < strokes.length; i++) {
            packets[i] = createPacketArray(strokes[i]);
        }
        return packets;
    }

    /**
     * @return copies of the packets of each stroke of the collection
     */
    public static PenStrokePacket[][] createPacketArray(PenStrokeCollectionModel collection) throws WmiNoReadAccessException {
        return createPacketArray(createStrokeArray(collection));
    }

    /**
     * @return the smallest rectangle holding every packet of the stroke (empty at the origin for a
     * stroke without packets). Computed from the packets, not from the model's cached bounds.
     */
    public static Rectangle2D getBounds(PenStrokeModel stroke) throws WmiNoReadAccessException {
        // Wrapping the single stroke in an array reuses the multi-stroke scan, including its
        // empty-rectangle case.
        return getBounds(new PenStrokeModel[] {stroke});
    }

    /**
     * @return the smallest rectangle holding every packet of the strokes
     */
    public static Rectangle2D getBounds(PenStrokeModel[] strokes) throws WmiNoReadAccessException {
        // Starting from the extremes lets the first packet set all four bounds. -Float.MAX_VALUE
        // is used because Float.MIN_VALUE is the smallest positive float, not the most negative
        // one.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // Records whether any packet was seen. Without it, empty input would give a rectangle
        // running from MAX_VALUE to -MAX_VALUE, with negative size.
        boolean any = false;
        for (int s = 0; s < strokes.length; s++) {
            int count = strokes[s].getPacketCount();
            for (int i = 0; i < count; i++) {
                PenStrokePacket p = strokes[s].getPacket(i);
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
                any = true;
            }
        }
        if (!any) {
            return new Rectangle2D.Float();
        }
        // Packets at (2,3) and (10,7) give x 2, y 3, width 8 and height 4. A single packet gives a
        // zero-size rectangle at that point.
        return new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Finds the stroke view under a point. Composite children (such as stroke collections) are
     * searched too; stroke packets are in the coordinates of the given layer.
     *
     * @return the stroke view nearest to (x, y) among those within half the pen width plus a small
     * tolerance, or null
     */
    public static PenStrokeView getStrokeAtPoint(WmiCompositeView layer, int x, int y) throws WmiNoReadAccessException {
        // One-element arrays let the recursive search update the nearest view and its squared
        // distance across calls without returning anything.
        Object[] best = new Object[1];
        double[] bestDistSq = new double[] {Double.MAX_VALUE};
        findStrokeAtPoint(layer, x, y, best, bestDistSq);
        return (PenStrokeView) best[0];
    }

    private static void findStrokeAtPoint(WmiCompositeView parent, int x, int y, Object[] best, double[] bestDistSq)
        throws WmiNoReadAccessException {
        if (parent == null) {
            return;
        }
        // Children are visited in order, and the search descends into any composite that is not
        // itself a stroke view, so strokes nested at any depth are found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            WmiView child = parent.getChild(i);
            if (child instanceof PenStrokeView && child.getModel() instanceof PenStrokeModel) {
                PenStrokeModel stroke = (PenStrokeModel) child.getModel();
                // The hit radius grows with the pen width. A width of 4 gives 4/2 + 3 = 5 pixels,
                // so a point hits when its squared distance is at most 25.
                double tolerance = penWidth(stroke) / 2.0 + HIT_TOLERANCE;
                double d = pointDistanceSq(stroke, x, y);
                // Strict less-than keeps the earlier view on a tie, so among equally near strokes
                // the first one met in child order wins.
                if (d <= tolerance * tolerance && d < bestDistSq[0]) {
                    bestDistSq[0] = d;
                    best[0] = child;
                }
            } else if (child instanceof WmiCompositeView) {
                findStrokeAtPoint((WmiCompositeView) child, x, y, best, bestDistSq);
            }
        }
    }

    /**
     * @return true if the stroke's polyline touches the rectangle
     */
    public static boolean strokeIntersectsRectangle(PenStrokeModel stroke, Rectangle rect) throws WmiNoReadAccessException {
        if (rect == null) {
            return false;
        }
        // A zero width or height is widened to 1 because Rectangle2D.contains finds nothing inside
        // an empty rectangle. With the widening, a zero-size rectangle still catches a packet
        // exactly at its corner.
        Rectangle2D r = new Rectangle2D.Double(rect.x, rect.y, Math.max(rect.width, 1), Math.max(rect.height, 1));
        int count = stroke.getPacketCount();
        for (int i = 0; i < count; i++) {
            PenStrokePacket p = stroke.getPacket(i);
            // A packet inside the rectangle is an immediate hit. The segment test below catches
            // strokes that cross the rectangle without any packet inside it.
            if (r.contains(p.x, p.y)) {
                return true;
            }
            // Segments join each packet to the one before it. A one-packet stroke is therefore
            // tested only as a point, and an empty stroke never hits.
            if (i > 0) {
                PenStrokePacket q = stroke.getPacket(i - 1);
                if (r.intersectsLine(q.x, q.y, p.x, p.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true if the stroke passes through the eraser square of the given size whose top left
     * corner is at (x, y)
     */
    public static boolean strokeContainsPoint(PenStrokeModel stroke, int x, int y, int eraserSize) throws WmiNoReadAccessException {
        // (x, y) is the square's corner, not its centre. An eraser of size 10 at (20, 30) covers x
        // 20 to 30 and y 30 to 40.
        return strokeIntersectsRectangle(stroke, new Rectangle(x, y, eraserSize, eraserSize));
    }

    /**
     * Cuts out of the stroke the part under the eraser square (size x size, top left at (x, y)).
     * Packets inside the square are dropped, and a segment crossing the square splits the stroke
     * even when neither end is inside. Pieces of fewer than two packets are dropped.
     *
     * @return null when the eraser misses the stroke; otherwise the remaining pieces as new strokes
     * of the same document with the stroke's attributes (possibly none)
     */
    public static PenStrokeModel[] blockEraseStroke(PenStrokeModel stroke, int x, int y, int size)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Widened to at least 1 for the same reason as in strokeIntersectsRectangle, so an eraser
        // of size 0 still removes a packet lying exactly at (x, y).
        Rectangle2D square = new Rectangle2D.Double(x, y, Math.max(size, 1), Math.max(size, 1));
        int count = stroke.getPacketCount();
        List pieces = new ArrayList();
        List current = new ArrayList();
        // Set whenever the square drops a packet or splits a segment. It alone decides the null
        // result, because the list of pieces can be empty even after a cut.
        boolean cut = false;
        // Example: packets at x 0, 10, 20, 30 and 40 on y 0, with a square of size 10 at (15, -5).
        // The packet at 20 is dropped, and the pieces [0, 10] and [30, 40] remain.
        for (int i = 0; i < count; i++) {
            PenStrokePacket p = stroke.getPacket(i);
            // A packet inside the square ends the current run and is itself dropped.
            if (square.contains(p.x, p.y)) {
                cut = true;
                closePiece(pieces, current);
                continue;
            }
            // Tests the segment from the last kept packet to this one. Right after a dropped
            // packet, current is empty, so that step has no segment to test.
            if (!current.isEmpty()) {
                PenStrokePacket q = (PenStrokePacket) current.get(current.size() - 1);
                if (square.intersectsLine(q.x, q.y, p.x, p.y)) {
                    cut = true;
                    // When the segment crosses the square, the run closes before p, and p starts
                    // the next run, so the gap falls between the two packets.
                    closePiece(pieces, current);
                }
            }
            current.add(p);
        }
        // Closes the last run, which the loop never closes on its own.
        closePiece(pieces, current);
        if (!cut) {
            return null;
        }

        // Attributes are read once and copied into every piece, so the pieces keep the original's
        // pen width and other settings. Null values are skipped.
        WmiAttributeSet attributes = stroke.getAttributesForRead();
        PenStrokeModel[] result = new PenStrokeModel[pieces.size()];
        for (int i = 0; i < result.length; i++) {
            // Each piece is a new model in the stroke's document. This method never changes the
            // original stroke; replacing it is left to the caller.
            PenStrokeModel piece = new PenStrokeModel(stroke.getDocument());
            if (attributes != null) {
                for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
                    Object name = names.nextElement();
                    Object value = attributes.getAttribute(name);
                    if (value != null) {
                        piece.addAttribute(name, value);
                    }
                }
            }
            List packets = (List) pieces.get(i);
            for (int k = 0; k < packets.size(); k++) {
                // Packets are copied again, so each piece holds packet objects distinct from those
                // in the list.
                piece.addPacket(new PenStrokePacket((PenStrokePacket) packets.get(k)));
            }
            result[i] = piece;
        }
        return result;
    }

    private static void closePiece(List pieces, List current) {
        // A run of one packet is discarded. The run is copied before clear, so the stored piece is
        // not emptied along with current.
        if (current.size() >= 2) {
            pieces.add(new ArrayList(current));
        }
        current.clear();
    }

    /**
     * @return the smallest squared distance between the two strokes' polylines (segment to
     * segment; a single packet counts as a point)
     */
    public static double strokesDistanceSq(PenStrokeModel a, PenStrokeModel b) throws WmiNoReadAccessException {
        // Packets are copied into arrays first, so the pair loop can index them directly.
        PenStrokePacket[] pa = createPacketArray(a);
        PenStrokePacket[] pb = createPacketArray(b);
        // An empty stroke has no points, so MAX_VALUE stands for "infinitely far" rather than a
        // real distance.
        if (pa.length == 0 || pb.length == 0) {
            return Double.MAX_VALUE;
        }
        double best = Double.MAX_VALUE;
        // Math.max(1, ...) runs the loop once for a one-packet stroke. Math.min on the second
        // index then pairs that packet with itself, a zero-length segment that acts as a point.
        for (int i = 0; i < Math.max(1, pa.length - 1); i++) {
            PenStrokePacket a1 = pa[i];
            PenStrokePacket a2 = pa[Math.min(i + 1, pa.length - 1)];
            for (int j = 0; j < Math.max(1, pb.length - 1); j++) {
                PenStrokePacket b1 = pb[j];
                PenStrokePacket b2 = pb[Math.min(j + 1, pb.length - 1)];
                best = Math.min(best, segmentDistanceSq(a1, a2, b1, b2));
                // Zero cannot be beaten, so the scan stops at the first touching pair.
                if (best == 0) {
                    return 0;
                }
            }
        }
        return best;
    }

    private static double segmentDistanceSq(PenStrokePacket a1, PenStrokePacket a2, PenStrokePacket b1, PenStrokePacket b2) {
        // Crossing or touching segments are at distance zero. Otherwise, the nearest points of two
        // non-crossing segments always include an endpoint of one of them, so the four
        // endpoint-to-segment distances cover every case.
        if (Line2D.linesIntersect(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y)) {
            return 0;
        }
        return Math.min(
            Math.min(Line2D.ptSegDistSq(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y), Line2D.ptSegDistSq(a1.x, a1.y, a2.x, a2.y, b2.x, b2.y)),
            Math.min(Line2D.ptSegDistSq(b1.x, b1.y, b2.x, b2.y, a1.x, a1.y), Line2D.ptSegDistSq(b1.x, b1.y, b2.x, b2.y, a2.x, a2.y)));
    }

    private static double pointDistanceSq(PenStrokeModel stroke, int x, int y) throws WmiNoReadAccessException {
        int count = stroke.getPacketCount();
        double best = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            PenStrokePacket p = stroke.getPacket(i);
            // The first packet is measured as a point, so a one-packet stroke still has a
            // distance. Later packets measure the segment back to the previous one, and that
            // segment already includes the first point.
            if (i == 0) {
                best = Math.min(best, (p.x - x) * (double) (p.x - x) + (p.y - y) * (double) (p.y - y));
            } else {
                PenStrokePacket q = stroke.getPacket(i - 1);
                best = Math.min(best, Line2D.ptSegDistSq(q.x, q.y, p.x, p.y, x, y));
            }
        }
        // A stroke without packets returns MAX_VALUE, which never passes the tolerance test in
        // findStrokeAtPoint.
        return best;
    }

    private static double penWidth(PenStrokeModel stroke) throws WmiNoReadAccessException {
        WmiAttributeSet attributes = stroke.getAttributesForRead();
        // A missing attribute set, a missing pen-width entry or a value that is not a Number all
        // fall back to the model's default width.
        Object width = attributes != null ? attributes.getAttribute("pen-width") : null;
        return width instanceof Number ? ((Number) width).doubleValue() : PenStrokeModel.DEFAULT_PEN_WIDTH;
    }
}
