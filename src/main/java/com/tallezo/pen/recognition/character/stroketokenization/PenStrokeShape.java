/*
 * Represents one token of a pen stroke as a span of a shared packet array. The constructor first
 * computes the span's bounds and shoelace area, then calls the subclass's buildShape to set
 * confidence, orientation and winding. createStrokeShape fits all four kinds to the same span and
 * keeps the most confident one. createFromString and the text constructor rebuild shapes with no
 * packets, so getIntersection and checkSecondDerivative fall back to defaults. combine and
 * cloneWithIdAndSpan join spans, recompute the geometry and reset the cached intersection; the
 * static helpers map angles to the eight orientations and score orientation distances.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * One token of a tokenized stroke: a span of packets fitted by a line, curve, loop or dot.
 * <p>
 * Orientations are 0..7 clockwise from up (0 up, 1 NE, 2 right, 3 SE, 4 down, 5 SW, 6 left,
 * 7 NW). Winding is 0 for clockwise and 1 for counter-clockwise. Canonical ids: lines 0..7 (the
 * orientation), clockwise curves 8..15, counter-clockwise curves 16..23, loop 24, dot 25.
 * <p>
 * The packets are not serialized: a stored shape keeps its kind, orientation, winding, id,
 * confidence and bounds.
 */
public abstract class PenStrokeShape implements Cloneable, Serializable {

    private static final long serialVersionUID = -2270212305770768591L;

    public static final int LOOP_ID = 24;
    public static final int DOT_ID = 25;

    private static final String[] ORIENTATION_NAMES = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] ORIENTATION_NAMES_VERBOSE = {
        "North", "NorthEast", "East", "SouthEast", "South", "SouthWest", "West", "NorthWest"};
    private static final String[] WINDING_NAMES = {"CW", "CCW"};
    private static final String[] WINDING_NAMES_VERBOSE = {"Clockwise", "CounterClockwise"};

    /** Turns with a smaller sine than this are treated as straight by checkSecondDerivative. */
    private static final double TURN_NOISE = 0.15;
    /**
     * Marks the intersection cache as stale; it differs from -1, which getIntersection uses for
     * "no crossing found".
     */
    private static final int NOT_COMPUTED = -2;

    /**
     * Being transient, the packets come back null after deserialization, so the packet-based
     * queries then use their no-packet fallbacks.
     */
    private transient PenStrokePacket[] packets;
    private int startIndex;
    private int packetCount;
    private Rectangle bounds = new Rectangle();
    private double area;
    /**
     * Lazily filled by getIntersection and reset whenever the span geometry is recomputed or the
     * span changes.
     */
    private int intersection = NOT_COMPUTED;

    private float confidence;
    private int orientation;
    private int winding;
    private int canonicalOrderId;

    /**
     * Fits the shape to <code>count</code> packets of the stroke starting at <code>start</code>.
     * The span's bounds and area are computed first, then the subclass's buildShape sets the
     * confidence, orientation and winding. With null packets nothing is fitted.
     *
     * @param packets all packets of the stroke
     * @param start the first packet of the span
     * @param count the number of packets in the span
     * @param strokeBounds the bounds of the whole stroke (kept for reference only)
     * @param initialConfidence the confidence before fitting
     * @param scope the bounds of all strokes being tokenized (kept for reference only)
     */
    protected PenStrokeShape(PenStrokePacket[] packets, int start, int count, Rectangle strokeBounds,
                             double initialConfidence, Rectangle scope) {
        this.packets = packets;
        this.startIndex = start;
        this.packetCount = count;
        this.confidence = (float) initialConfidence;
        // The span must lie inside the array; otherwise bounds stay an empty rectangle, area stays
        // 0 and confidence stays initialConfidence. buildShape runs inside this constructor,
        // before any subclass field initializers, so it must not rely on them.
        if (packets != null && count > 0 && start >= 0 && start + count <= packets.length) {
            // Runs before buildShape so that the fit can use bounds and area.
            computeSpanGeometry();
            buildShape();
        }
    }

    /**
     * Rebuilds a shape from its text form, without packets.
     *
     * @param kind the kind ("line", "curve", "loop"); informative only, the class decides
     * @param orientationText an orientation name (short or verbose) or number, may be null
     * @param windingText "CW"/"CCW" (or verbose names) or 0/1, may be null
     */
    protected PenStrokeShape(String kind, String orientationText, String windingText) {
        this.packets = null;
        this.confidence = 1.0f;
        // Null or unrecognised text yields 0 (N, CW); canonicalOrderId is not set here and stays
        // 0.
        this.orientation = parseName(orientationText, ORIENTATION_NAMES, ORIENTATION_NAMES_VERBOSE);
        this.winding = parseName(windingText, WINDING_NAMES, WINDING_NAMES_VERBOSE);
    }

    /**
     * Builds a line, curve, loop and dot over the span and returns the one with the highest
     * confidence (a line when none fits). Thin curves and loops (see
     * {@link #getSmallShapeThreshhold()}) have their confidence divided by SMALL_SHAPE_RATIO.
     */
    public static PenStrokeShape createStrokeShape(PenStrokePacket[] pk, int start, int count, Rectangle strokeBounds) {
        // All four kinds start at confidence 0 and receive the stroke bounds as their scope.
        PenStrokeShape[] shapes = new PenStrokeShape[] {
            new PenStrokeLine(pk, start, count, strokeBounds, 0, strokeBounds),
            new PenStrokeCurve(pk, start, count, strokeBounds, 0, strokeBounds),
            new PenStrokeLoop(pk, start, count, strokeBounds, 0, strokeBounds),
            new PenStrokeDot(pk, start, count, strokeBounds, 0, strokeBounds)
        };
        // Starting from the line and replacing only on strictly higher confidence means ties keep
        // the earlier kind in the order line, curve, loop, dot.
        PenStrokeShape best = shapes[0];
        for (int i = 0; i < shapes.length; i++) {
            PenStrokeShape s = shapes[i];
            // The penalty is applied before comparing, so a thin curve or loop can lose to a line
            // it would otherwise beat.
            if ((s instanceof PenStrokeCurve || s instanceof PenStrokeLoop) && s.isThin()) {
                s.setConfidence((float) (s.getConfidence() / PenCharacterRecognizerConstants.SMALL_SHAPE_RATIO));
            }
            if (s.getConfidence() > best.getConfidence()) {
                best = s;
            }
        }
        return best;
    }

    /**
     * Rebuilds a shape from the text {@link #toString()} gives ("LINE-E", "CURVE-S-CCW", "LOOP",
     * "DOT").
     *
     * @return the shape, or null if the text names no shape
     */
    public static PenStrokeShape createFromString(String text) {
        if (text == null) {
            return null;
        }
        // "CURVE-S-CCW" splits into CURVE, S and CCW; extra parts are ignored, and unknown kinds
        // or missing parts return null.
        String[] parts = text.trim().split("-");
        // Uppercasing makes the kind case-insensitive; parseName also matches orientation and
        // winding ignoring case.
        String kind = parts[0].toUpperCase();
        if (kind.equals("LINE") && parts.length >= 2) {
            // Lines carry no winding text, so their winding parses to 0.
            return new PenStrokeLine("line", parts[1], null);
        } else if (kind.equals("CURVE") && parts.length >= 3) {
            return new PenStrokeCurve("curve", parts[1], parts[2]);
        } else if (kind.equals("LOOP")) {
            return new PenStrokeLoop("loop", null, null);
        } else if (kind.equals("DOT")) {
            return new PenStrokeDot();
        }
        return null;
    }

    /**
     * @return the orientation 0..7 (clockwise from up) of an angle given in radians
     * counter-clockwise from +x with y up, after adding tweak to the clockwise angle
     */
    public static int getOrientationFromAngle(double angle, double tweak) {
        // Converts to clockwise-from-up in eighths and rounds; e.g. angle 0 (pointing +x), tweak
        // 0: (π/2)/(π/4) = 2, E. Angle π gives -2, which floorMod wraps to 6 (W), and -π/2 gives 4
        // (S).
        return Math.floorMod((int) Math.round((Math.PI / 2 - angle + tweak) / (Math.PI / 4)), 8);
    }

    public static String orientationToString(int orientation) {
        // Out-of-range orientations print as "?".
        return (orientation >= 0 && orientation < 8) ? ORIENTATION_NAMES[orientation] : "?";
    }

    public static String orientationToStringVerbose(int orientation) {
        return (orientation >= 0 && orientation < 8) ? ORIENTATION_NAMES_VERBOSE[orientation] : "?";
    }

    public static String idToString(int id) {
        if (id >= 0 && id < 8) {
            return "LINE-" + orientationToString(id);
        } else if (id >= 8 && id < 16) {
            // Subtracting the range base recovers the orientation, e.g. id 10 gives "CURVE-E-CW"
            // and id 18 gives "CURVE-E-CCW".
            return "CURVE-" + orientationToString(id - 8) + "-" + WINDING_NAMES[0];
        } else if (id >= 16 && id < 24) {
            return "CURVE-" + orientationToString(id - 16) + "-" + WINDING_NAMES[1];
        } else if (id == LOOP_ID) {
            return "LOOP";
        } else if (id == DOT_ID) {
            return "DOT";
        }
        // The number is appended for display; createFromString returns null for such text.
        return "UNKNOWN-" + id;
    }

    /**
     * @return true for the ids of clockwise curves (8..15)
     */
    public static boolean isClockwise(int id) {
        // Counter-clockwise curves, lines, loops and dots all return false.
        return id >= 8 && id <= 15;
    }

    /**
     * @return 0 for equal orientations, NEAR_ORIENTATION_PENALTY for neighbours, otherwise
     * ORIENTATION_PENALTY
     */
    protected static double distanceOrientations(int o1, int o2) {
        // circularDifference is in 0..4, so only exact and one-step-apart orientations get reduced
        // penalties.
        int d = circularDifference(o1, o2);
        if (d == 0) {
            return 0;
        } else if (d == 1) {
            return PenCharacterRecognizerConstants.NEAR_ORIENTATION_PENALTY;
        }
        return PenCharacterRecognizerConstants.ORIENTATION_PENALTY;
    }

    /**
     * A line is like a flat curve when it runs along the curve's chord, which is perpendicular to
     * the bulge (the curve's orientation) in the drawing direction: bulge - 2 for
     * counter-clockwise and bulge + 2 for clockwise curves. Running exactly along it costs
     * LINE_TO_CURVE_EXACT_PENALTY, one step off costs LINE_TO_CURVE_NEAR_PENALTY, anything else 1.
     */
    static double distanceLineToCurve(PenStrokeShape line, PenStrokeShape curve) {
        // Example: bulge 2 (E), clockwise (0) gives chord 4 (S), and a line at 4 costs the exact
        // penalty while 3 or 5 cost the near penalty. Bulge 0 counter-clockwise gives floorMod(-2,
        // 8) = 6 (W).
        int chord = Math.floorMod(curve.getOrientation() + (curve.getWinding() == 1 ? -2 : 2), 8);
        int d = circularDifference(line.getOrientation(), chord);
        if (d == 0) {
            return PenCharacterRecognizerConstants.LINE_TO_CURVE_EXACT_PENALTY;
        } else if (d == 1) {
            return PenCharacterRecognizerConstants.LINE_TO_CURVE_NEAR_PENALTY;
        }
        return 1;
    }

    private static int circularDifference(int o1, int o2) {
        // floorMod first normalises inputs such as -1 to 7; then 1 vs 7 gives |1 - 7| = 6, folded
        // to 8 - 6 = 2 steps around the circle.
        int d = Math.abs(Math.floorMod(o1, 8) - Math.floorMod(o2, 8));
        return d > 4 ? 8 - d : d;
    }

    /**
     * Tries short and verbose names ignoring case, then a number; numeric text is returned as
     * parsed, so "9" becomes 9 and later prints as "?".
     */
    private static int parseName(String text, String[] names, String[] verbose) {
        if (text == null) {
            return 0;
        }
        String t = text.trim();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(t) || verbose[i].equalsIgnoreCase(t)) {
                return i;
            }
        }
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            // Unparseable text yields 0, which cannot be told apart from N or CW.
            return 0;
        }
    }

    /** @return the distance to another shape, 0 (same) to 1 (unrelated) */
    public abstract double distance(PenStrokeShape other);

    /**
     * Merges this shape with the shape that follows it. Two lines or two curves with the same
     * canonical id become one shape over both spans (they share the junction packet). Loops and
     * dots never merge here.
     *
     * @return the merged shape, or null
     */
    public PenStrokeShape combine(PenStrokeShape next) {
        // Requires the same concrete class and id, and the id must be below LOOP_ID, which
        // excludes loops and dots.
        if (next != null && next.getClass() == getClass() && canonicalOrderId < LOOP_ID
            && next.getCanonicalOrderId() == canonicalOrderId) {
            // The spans share one junction packet; e.g. 5 packets at 10..14 plus 5 at 14..18 give
            // 9 packets at 10..18. next's start index is never read, so next must begin at this
            // shape's last packet.
            return cloneWithIdAndSpan(canonicalOrderId, startIndex, packetCount + next.getPacketCount() - 1);
        }
        return null;
    }

    /**
     * @return a copy with the given canonical id and packet span; bounds and area are recomputed
     */
    protected PenStrokeShape cloneWithIdAndSpan(int id, int start, int count) {
        try {
            // The copy shares the packets array; clone gives it its own bounds rectangle.
            PenStrokeShape copy = (PenStrokeShape) clone();
            copy.canonicalOrderId = id;
            copy.startIndex = start;
            copy.packetCount = count;
            copy.intersection = NOT_COMPUTED;
            // Only the geometry is recomputed: confidence, orientation and winding are carried
            // over without calling buildShape.
            if (copy.packets != null && start >= 0 && count > 0 && start + count <= copy.packets.length) {
                copy.computeSpanGeometry();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PenStrokeShape copy = (PenStrokeShape) super.clone();
        // getBounds hands out the live rectangle, so each copy needs its own to stay independent.
        copy.bounds = new Rectangle(bounds);
        return copy;
    }

    /**
     * Fits the shape to the span: sets the confidence and, where they apply, orientation and
     * winding. Called from the constructor.
     */
    protected abstract void buildShape();

    protected abstract void paintShape(Graphics g, Rectangle cell);

    /**
     * Paints the shape into a cell.
     */
    public void paint(Graphics g, Rectangle cell) {
        paintShape(g, cell);
    }

    public abstract String toStringVerbose();

    /**
     * A shape is thin when its shorter side is below this and its longer side is more than
     * SMALL_SHAPE_RATIO times the shorter.
     */
    protected double getSmallShapeThreshhold() {
        return PenCharacterRecognizerConstants.SMALL_SHAPE_THRESHHOLD;
    }

    private boolean isThin() {
        // A degenerate 0x0 span is never thin, because 0 is not greater than a multiple of 0.
        int shorter = Math.min(bounds.width, bounds.height);
        int longer = Math.max(bounds.width, bounds.height);
        return shorter < getSmallShapeThreshhold() && longer > PenCharacterRecognizerConstants.SMALL_SHAPE_RATIO * shorter;
    }

    // ---- span accessors ----

    /**
     * @param i index relative to the span start; negative values count from the end (-1 is the
     * last packet)
     */
    public PenStrokePacket getPacket(int i) {
        // Example: start 10, count 5 makes getPacket(0) index 10 and getPacket(-1) index 14.
        // Indices are not checked against the span, so values outside it read neighbouring packets
        // or throw.
        return i >= 0 ? packets[startIndex + i] : packets[startIndex + packetCount + i];
    }

    /**
     * @param offset negative: before the span (-1 is the packet just before it); positive: after
     * the span (+1 is the packet just after it)
     * @return the packet, or null when outside the stroke
     */
    public PenStrokePacket getOutOfRangePacket(int offset) {
        if (packets == null || offset == 0) {
            return null;
        }
        // Example: start 10, count 5: offset -1 gives index 9 and +1 gives index 15.
        int index = offset < 0 ? startIndex + offset : startIndex + packetCount - 1 + offset;
        return (index >= 0 && index < packets.length) ? packets[index] : null;
    }

    public int getPacketCount() {
        return packetCount;
    }

    /** @return the number of packets in the whole stroke */
    public int getTotalPacketCount() {
        // Shapes with no packets, such as those rebuilt from text or deserialized, report their
        // own span count.
        return packets != null ? packets.length : packetCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** @return the bounding box of the span */
    public Rectangle getBounds() {
        // The live rectangle is returned, not a copy, so changing it changes the shape.
        return bounds;
    }

    /** @return the area of the polygon through the span's packets */
    public double getArea() {
        return area;
    }

    /**
     * @return the span-relative index of the first packet whose segment properly crosses an
     * earlier, non-adjacent segment of the span, or -1
     */
    public int getIntersection() {
        if (intersection == NOT_COMPUTED) {
            if (packets == null) {
                // Returns -1 without caching, so a shape without packets never stores a result.
                return -1;
            }
            intersection = findIntersection();
        }
        return intersection;
    }

    /**
     * A smoothness factor: 1 when the span turns one way only, halved for each change of turning
     * direction. Turns too small to tell from jitter are ignored.
     */
    protected float checkSecondDerivative() {
        // Spans under 5 packets are treated as turning one way only.
        if (packets == null || packetCount < 5) {
            return 1.0f;
        }
        // Samples roughly eight chords; e.g. 40 packets gives step 5 and turn vertices at 5, 10,
        // ..., 30.
        int step = Math.max(1, packetCount / 8);
        int lastSign = 0;
        int flips = 0;
        for (int i = step; i + step < packetCount; i += step) {
            PenStrokePacket a = getPacket(i - step);
            PenStrokePacket b = getPacket(i);
            PenStrokePacket c = getPacket(i + step);
            double ux = b.x - a.x, uy = b.y - a.y, vx = c.x - b.x, vy = c.y - b.y;
            double norm = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
            // Repeated packets give a zero-length chord and no direction, so that vertex is
            // skipped.
            if (norm == 0) {
                continue;
            }
            // The cross product over the product of lengths is the sine of the turn angle; its
            // sign gives the turning side.
            double sine = (ux * vy - uy * vx) / norm;
            if (Math.abs(sine) < TURN_NOISE) {
                continue;
            }
            int sign = sine > 0 ? 1 : -1;
            // Compares against the last significant turn, so near-straight stretches between two
            // same-side turns do not count as flips.
            if (lastSign != 0 && sign != lastSign) {
                flips++;
            }
            lastSign = sign;
        }
        // One flip (an S) gives 0.5, two flips give 0.25.
        return (float) Math.pow(0.5, flips);
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Sets the orientation from an angle in radians (counter-clockwise from +x, y up), with the
     * ORIENTATION_TWEAK applied.
     */
    public void setOrientationFromAngle(double angle) {
        this.orientation = getOrientationFromAngle(angle, PenCharacterRecognizerConstants.ORIENTATION_TWEAK);
    }

    public int getWinding() {
        return winding;
    }

    public void setWinding(int winding) {
        this.winding = winding;
    }

    public String windingToString() {
        return (winding == 0 || winding == 1) ? WINDING_NAMES[winding] : "?";
    }

    public String windingToStringVerbose() {
        return (winding == 0 || winding == 1) ? WINDING_NAMES_VERBOSE[winding] : "?";
    }

    public int getCanonicalOrderId() {
        return canonicalOrderId;
    }

    public void setCanonicalOrderId(int id) {
        this.canonicalOrderId = id;
    }

    // ---- geometry ----

    private void computeSpanGeometry() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        double twiceArea = 0;
        for (int i = 0; i < packetCount; i++) {
            PenStrokePacket p = packets[startIndex + i];
            // The last packet pairs with the first, so the area is that of the polygon closed by
            // the chord, even for open line spans.
            PenStrokePacket q = packets[startIndex + (i + 1) % packetCount];
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            // Shoelace term; the sum is twice the signed area, and its sign depends on the drawing
            // direction.
            twiceArea += (double) p.x * q.y - (double) q.x * p.y;
        }
        int x = (int) Math.floor(minX);
        int y = (int) Math.floor(minY);
        // Floor and ceil cover fractional extents; e.g. x from 2.3 to 7.1 gives x 2, width 6.
        bounds = new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
        area = Math.abs(twiceArea) / 2.0;
        // The span may have changed, so any cached intersection is dropped.
        intersection = NOT_COMPUTED;
    }

    private int findIntersection() {
        // Starts at 2 and stops j before i - 1, skipping the adjacent segment that shares an
        // endpoint; the result is the start of the later crossing segment.
        for (int i = 2; i + 1 < packetCount; i++) {
            PenStrokePacket a = getPacket(i), b = getPacket(i + 1);
            for (int j = 0; j + 1 < i; j++) {
                if (properlyCross(getPacket(j), getPacket(j + 1), a, b)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean properlyCross(PenStrokePacket p1, PenStrokePacket p2, PenStrokePacket q1, PenStrokePacket q2) {
        double d1 = cross(q1, q2, p1), d2 = cross(q1, q2, p2);
        double d3 = cross(p1, p2, q1), d4 = cross(p1, p2, q2);
        // Only strict sign changes count, so touching or collinear endpoints (cross product 0) are
        // not crossings.
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static double cross(PenStrokePacket o, PenStrokePacket a, PenStrokePacket b) {
        // The sign tells on which side of the line o→a the point b lies.
        return (double) (a.x - o.x) * (b.y - o.y) - (double) (a.y - o.y) * (b.x - o.x);
    }
}
