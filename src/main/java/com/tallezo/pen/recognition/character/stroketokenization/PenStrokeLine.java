package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;
import com.tallezo.pen.util.PenGeometryUtil;
import com.tallezo.util.GeometryUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An extension of the PenStrokeShape fitting the specifications of a simple
 * line of any angle, the orientation of the stroke is determined by a
 * constant integer.
 */
public class PenStrokeLine extends PenStrokeShape {

    public static final long serialVersionUID = 4356835173401651786L;

    protected PenStrokeLine(PenStrokePacket[] strokePacs, int startPacket, int len, Rectangle bounds,
                            double smoothness, Rectangle scope) {

        super(strokePacs, startPacket, len, bounds, smoothness, scope);

        // lines are ordered by their orientation
        this.setCanonicalOrderId(0 + this.getOrientation());
    }

    protected PenStrokeLine(String registeredId, String createId,
                            String linkDesc) {
        super(registeredId, createId, linkDesc);

        // lines are ordered by their orientation
        this.setCanonicalOrderId(0 + this.getOrientation());
    }

    protected PenStrokeLine() {
        this(null, 0, 0, null, 0, null);
    }


    /**
     * Line to line compares orientations only. Line to curve uses the shared line-curve measure,
     * and any other shape is at distance 1.
     */
    public double distance(PenStrokeShape s2) {
        double dist = 0;
        if (s2 instanceof PenStrokeLine) {
            dist = distanceOrientations(this.getOrientation(), s2.getOrientation());
        } else if (s2 instanceof PenStrokeCurve) {
            dist = PenStrokeShape.distanceLineToCurve(this, s2);
        } else {
            dist = 1;
        }
        return dist;
    }

    public PenStrokeShape combine(PenStrokeShape s2) {

        // Shape-level combination is tried first. A line followed by a curve is looked up only
        // when that fails.
        PenStrokeShape toRet = super.combine(s2);
        if (toRet == null) {
            int mainId = -1;
            if (s2 instanceof PenStrokeCurve) {
                mainId = PenStrokeShapeCombinations.combineLineAndCurve(this.getCanonicalOrderId(), s2.getCanonicalOrderId());
            }

            if (mainId != -1) {
                // The result is a clone of the curve starting where this line starts. The two
                // shapes share their junction packet, so the span is one less than the sum: a
                // 5-packet line and an 8-packet curve give 12.
                toRet = s2.cloneWithIdAndSpan(mainId, this.getStartIndex(), this.getPacketCount() + s2.getPacketCount() - 1);
            }
        }
        return toRet;
    }

    protected void buildShape() {

        PenStrokePacket packetA = this.getPacket(0);
        PenStrokePacket packetB = this.getPacket(-1);
        float cumulativeDist = 0;

        // fit a line to all of the points in the stroke
        float dist, confidence;
        // Sums the squared perpendicular distances of all packets from the line through the first
        // and last packet. The two endpoints contribute 0.
        for (int l=0; l<this.getPacketCount(); l++) {

            dist = distanceFromLine(packetA, packetB, this.getPacket(l));
            cumulativeDist += dist;
        }

        confidence = 0;
        // Coincident endpoints give no line, so confidence is 0 and no orientation is set.
        if (squaredLength() > 0) {
            // Dividing by the squared length makes the deviation relative to the line's size. A
            // total of 20 over a squared length of 400 gives 0.05, which is squared to 0.0025
            // before the threshold factor.
            float diff = cumulativeDist / squaredLength();
            diff = (float)(diff * diff * PenCharacterRecognizerConstants.LINE_DEVIATION_THRESHHOLD);
            this.setOrientationFromAngle(PenGeometryUtil.slope(packetA, packetB));
            // Clamped at 0 so that large deviations cannot make confidence negative.
            confidence = Math.max(1.0f - diff, 0);

            // find a value between 0 and 1
            if (confidence > 0.0) {
                confidence *= checkAngles();
            }
            this.setConfidence(confidence);
        } else {
            this.setConfidence(0);
        }
    }

    /**
     * Decreases the confidence of the line in half for each occurrence of
     * a kink in the line at an odd angle to the other points;  Each new point
     * is added as though the last two points lie on the same line as the point
     * being inspected;
     *
     * @return A percentage by which the confidence of the line is multiplied
     */
    private float checkAngles() {

        float prevSlope, currSlope;
        float result = 1;
        PenStrokePacket packetA = this.getPacket(0);
        PenStrokePacket packetB = this.getPacket(-1);
        // Only interior packets are checked. Each one whose two slopes differ by more than the
        // threshold halves the result, so three such packets give 0.125. Strokes of one or two
        // packets return 1.
        for (int l=1; l<this.getPacketCount()-1; l++) {

            // how sharp a kink occurs in the stroke: compare the slope from the
            // first packet to this one with the slope from this one to the last
            PenStrokePacket currPack = this.getPacket(l);
            prevSlope = (float)PenGeometryUtil.slope(packetA, currPack);
            currSlope = (float)PenGeometryUtil.slope(currPack, packetB);
            if (GeometryUtil.angleDistance(prevSlope, currSlope) >  PenCharacterRecognizerConstants.ANGLE_DEVIATION_THRESHHOLD) {
                result *= 0.5f;
            }
        }
        return result;
    }

    /**
     * Returns the square of the length of a straight line 'starting' with
     * packetA,  and ending with packetB.
     *
     * @return squared length
     */
    private float squaredLength() {

        PenStrokePacket packetA, packetB;

        packetA = this.getPacket(0);
        packetB = this.getPacket(-1);

        float xDiff = packetB.x - packetA.x;
        float yDiff = packetB.y - packetA.y;
        return (xDiff * xDiff + yDiff * yDiff);
    }


    /**
     * Finds the squared distance between the packet and the line through m1 and m2,
     * extending the line infinitely
     *
     * @param m1 one point along the segment through which to fit the packet
     * @param m2 the other point of the segment through which to fit the packet
     * @param packet the point to test
     * @return the squared perpendicular distance between the line and the packet
     */
    private float distanceFromLine(PenStrokePacket m1, PenStrokePacket m2, PenStrokePacket packet) {

        float lineDist;
        // are the points on a vertical line?  If so, this is easy to test
        if (m1.x != m2.x) {
            // The squared cross product over the squared length. For m1 (0,0), m2 (4,0) and packet
            // (2,3): (0*2 - (-4)*3)^2 / 16 = 9, a distance of 3.
            float xDiff = m1.x - m2.x;
            float yDiff = m1.y - m2.y;
            lineDist = (yDiff * packet.x - xDiff * packet.y + m2.y * m1.x - m2.x * m1.y);
            lineDist = lineDist * lineDist / (yDiff * yDiff + xDiff * xDiff);
        } else {
            // value is just the difference in the horizontal
            lineDist = (packet.x - m1.x) * (packet.x - m1.x);
        }
        return lineDist;
    }

    protected void paintShape(Graphics g, Rectangle bounds) {

        int fromX=0, fromY=0, toX=0, toY=0;
        // Orientations 0 to 7 step clockwise by 45 degrees from upward, with screen y growing
        // downward: 0 up, 2 right, 4 down, 6 left. Any other value leaves every coordinate at 0
        // and draws a dot at the origin.
        switch (this.getOrientation()) {
            case 0:
                fromX = bounds.x + (bounds.width/2);
                fromY = bounds.y + bounds.height;
                toX = bounds.x + (bounds.width/2);
                toY = bounds.y;
                break;
            case 1:
                fromX = bounds.x;
                fromY = bounds.y + bounds.height;
                toX = bounds.x + bounds.width;
                toY = bounds.y;
                break;
            case 2:
                fromX = bounds.x;
                fromY = bounds.y + (bounds.height/2);
                toX = bounds.x + bounds.width;
                toY = bounds.y + (bounds.height/2);
                break;
            case 3:
                fromX = bounds.x;
                fromY = bounds.y;
                toX = bounds.x + bounds.width;
                toY = bounds.y + bounds.height;
                break;
            case 4:
                fromX = bounds.x + (bounds.width/2);
                fromY = bounds.y;
                toX = bounds.x + (bounds.width/2);
                toY = bounds.y + bounds.height;
                break;
            case 5:
                fromX = bounds.x + bounds.width;
                fromY = bounds.y;
                toX = bounds.x;
                toY = bounds.y + bounds.height;
                break;
            case 6:
                fromX = bounds.x + bounds.width;
                fromY = bounds.y + (bounds.height/2);
                toX = bounds.x;
                toY = bounds.y + (bounds.height/2);
                break;
            case 7:
                fromX = bounds.x + bounds.width;
                fromY = bounds.y + bounds.height;
                toX = bounds.x;
                toY = bounds.y;
                break;
            default:
                break;
        }
        g.setColor(Color.black);
        g.drawLine(fromX, fromY, toX, toY);
        g.setColor(Color.red);

        // a point
        g.fillOval(fromX - 2, fromY - 2, 4, 4);
    }

    /**
     * Returns a clone of this shape with the given orientation and packet span.
     *
     * @param orientationId the orientation of the new line
     * @param startIndex the new packet index
     * @param packetCount the new packet count
     * @return PenStrokeLine
     */
    protected PenStrokeShape cloneWithIdAndSpan(int orientationId, int startIndex, int packetCount) {

        PenStrokeShape line = super.cloneWithIdAndSpan(orientationId, startIndex, packetCount);
        // For lines the id passed in is the orientation itself, matching the canonical id set in
        // the constructors.
        line.setOrientation(orientationId);
        return line;
    }

    public String getID() {
        return "line";
    }

    public String toString() {
        return "LINE-"+orientationToString(this.getOrientation());
    }
    
    public String toStringVerbose() {
        // "-X" is appended when the line has a recorded intersection.
        return "LINE-"+orientationToStringVerbose(this.getOrientation()) + (this.getIntersection()!=-1? "-X" : "");
    }
}
