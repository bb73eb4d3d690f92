/*
 * Scores a run of pen packets as a closed loop. The two ends of the run must cross or come close,
 * the bounded area must exceed a threshold, and getIntersection must report -1; only then does
 * checkSecondDerivative set the confidence, which otherwise stays 0. The class also supplies the
 * loop's distance to other shapes, its labels and its drawing.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * An extension of the PenStrokeShape fitting the specifications of a simple
 * loops
 */
public class PenStrokeLoop extends PenStrokeShape {

    public static final long serialVersionUID = -4012437024933042190L;

    protected PenStrokeLoop(PenStrokePacket[] strokePacs, int startPacket, int len, Rectangle bounds,
                            double smoothness, Rectangle scope) {

        super(strokePacs, startPacket, len, bounds, smoothness, scope);

        // place the values based on a shape's total confidence from closed diagonal lines
        // to curves of various types  and, finally loops (one order)
        this.setCanonicalOrderId(24);
    }

    protected PenStrokeLoop(String registeredId, String createId, String linkDesc) {
        super(registeredId, createId, linkDesc);

        // place the values based on a shape's total confidence from closed diagonal lines
        // to curves of various types  and, finally loops (one order)
        this.setCanonicalOrderId(24);
    }

    /**
     * Use quarter of the larger dimension as the smallish threshhold
     */
    protected double getSmallShapeThreshhold() {
        // For 40 x 20 bounds this gives 40 / 4.0 = 10.0.
        Rectangle bounds = this.getBounds();
        return Math.max(bounds.width, bounds.height) / 4.0;
    }

    protected void buildShape() {

        float confidence = 0;
        // With three packets, packet 1 and the second-to-last packet would be the same point, so
        // runs of fewer than four packets keep confidence 0.
        if (this.getPacketCount() > 3) {

            PenStrokePacket first1 = this.getPacket(0);
            // When no packet is available outside the span, the neighbour just inside it stands
            // in, so each end always has a short segment to test.
            PenStrokePacket first2 = this.getOutOfRangePacket(-1);
            if (first2 == null) {
                first2 = this.getPacket(1);
            }
            PenStrokePacket last1 = this.getPacket(-1);
            PenStrokePacket last2 = this.getOutOfRangePacket(1);

            if (last2 == null) {
                last2 = this.getPacket(-2);
            }

            double dist;
            // Crossing end segments count as closed, with distance 0.
            boolean c = Line2D.linesIntersect((double)first1.x, (double)first1.y,
                                                 (double)first2.x, (double)first2.y,
                                                 (double)last1.x, (double)last1.y,
                                                 (double)last2.x, (double)last2.y);
            if (!c) {
                // Both distances are squared, so the limit below is squared before the comparison.
                dist = Math.min(Line2D.ptSegDistSq(last1.x, last1.y, last2.x, last2.y, first1.x, first1.y),
                                Line2D.ptSegDistSq(first1.x, first1.y, first2.x, first2.y, last1.x, last1.y));
            } else {
                dist = 0;
            }
            Rectangle bounds = this.getBounds();
            double diff1 = Math.max(bounds.width,bounds.height) / PenCharacterRecognizerConstants.ENDPOINT_DISTANCE_RATIO_THRESHHOLD;
            if ((dist <= diff1 * diff1) && (this.getArea() > PenCharacterRecognizerConstants.LOOP_AREA_THRESHHOLD_SQ)) {
                // A run that getIntersection marks with an index other than -1 keeps confidence 0.
                if (this.getIntersection() == -1) {
                    confidence = checkSecondDerivative();
                }
            }
        }
        this.setConfidence(confidence);
    }


    public String getID() {
        return "loop";
    }
    
    public double distance(PenStrokeShape s) {
        // All loops count as identical to each other and as maximally distant from every other
        // shape.
        if (s instanceof PenStrokeLoop) {
            return 0;
        } else {
            return 1;
        }
    }
    
    public String toString() {
        return "LOOP";
    }
    
    public String toStringVerbose() {
        return "LOOP";
    }

    protected void paintShape(Graphics g, Rectangle bounds) {
        g.setColor(Color.black);
        // The oval fills the given bounds.
        g.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
