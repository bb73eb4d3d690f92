// Stand-in for the absent utility library (com.tallezo.util): small plane geometry helpers.
package com.tallezo.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GeometryUtil {

    /** Angle of the segment in radians, counter-clockwise from +x, with screen y inverted. */
    public static double slope(float x1, float y1, float x2, float y2) {
        return Math.atan2(y1 - y2, x2 - x1);
    }

    /** The smallest absolute difference between two angles (radians), in [0, pi]. */
    public static float angleDistance(float a, float b) {
        double d = Math.abs(a - b) % (2 * Math.PI);
        if (d > Math.PI) {
            d = 2 * Math.PI - d;
        }
        return (float) d;
    }

    /**
     * True when the point lies within tolerance of the polyline given as pts[dim][i]
     * (n points; closed adds the segment from the last point back to the first).
     */
    public static boolean polylineContainsPoint(float[][] pts, int n, boolean closed, Rectangle2D bounds,
                                                Point2D p, float tolerance) {
        if (pts == null || p == null || n <= 0) {
            return false;
        }
        double tol = Math.max(tolerance, 1.0f);
        if (bounds != null) {
            Rectangle2D grown = new Rectangle2D.Double(bounds.getX() - tol, bounds.getY() - tol,
                bounds.getWidth() + 2 * tol, bounds.getHeight() + 2 * tol);
            if (!grown.contains(p)) {
                return false;
            }
        }
        float[] xs = pts[0];
        float[] ys = pts[1];
        n = Math.min(n, Math.min(xs.length, ys.length));
        if (n == 1) {
            return p.distance(xs[0], ys[0]) <= tol;
        }
        int segments = closed ? n : n - 1;
        for (int i = 0; i < segments; i++) {
            int j = (i + 1) % n;
            if (Line2D.ptSegDist(xs[i], ys[i], xs[j], ys[j], p.getX(), p.getY()) <= tol) {
                return true;
            }
        }
        return false;
    }
}
