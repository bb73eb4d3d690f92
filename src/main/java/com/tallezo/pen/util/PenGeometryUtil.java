package com.tallezo.pen.util;

import com.tallezo.pen.model.PenStrokePacket;

/**
 * Static helpers for distances and angles between stroke packets.
 */
public final class PenGeometryUtil
{
    /**
     * Measurement in pixels
     */
    public static final int UNITS_PIXEL = 0;
    /**
     * Measurement in centimetre
     */
    public static final int UNITS_CM = 1;
    /**
     * Measurement in inches
     */
    public static final int UNITS_INCH = 2;
    /**
     * Measurement in points
     */
    public static final int UNITS_POINTS = 3;

    public static double distance(PenStrokePacket p1, PenStrokePacket p2)
    {
        return Math.sqrt(distanceSq(p1, p2));
    }
    
    public static double distanceSq(PenStrokePacket p1, PenStrokePacket p2) {
    	// The squared distance orders points the same way as the distance, so it suffices for
    	// comparisons without a square root.
    	return (p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y);
    }

    public static double slope(PenStrokePacket p1, PenStrokePacket p2)
    {
        // Screen y grows downward, hence p1.y - p2.y. The result is in radians, from -pi to pi,
        // counter-clockwise from the positive x axis.
        return Math.atan2( (p1.y - p2.y), (p2.x - p1.x));    // note we must invert y-axis
    }

    public static double convertUnits(double value, int fromUnits, int toUnits)
    {
        // TODO: implement other scale conversions
        return (value*72.0);
    }


    private PenGeometryUtil()
    {
        // Not instantiable.
    }

}
