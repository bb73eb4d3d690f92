// Stand-in for the absent document framework (com.tallezo.mathdoc): placement of a 2-D object: scale and rotation about an origin, then translation.
package com.tallezo.mathdoc.model.graphics2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class G2DSpatialState {

    private double originX;
    private double originY;
    private double rotation;
    private double scaleX = 1;
    private double scaleY = 1;
    private double translateX;
    private double translateY;

    public G2DSpatialState() {
    }

    public G2DSpatialState(G2DSpatialState copy) {
        if (copy != null) {
            originX = copy.originX;
            originY = copy.originY;
            rotation = copy.rotation;
            scaleX = copy.scaleX;
            scaleY = copy.scaleY;
            translateX = copy.translateX;
            translateY = copy.translateY;
        }
    }

    public void setOrigin(double x, double y) {
        originX = x;
        originY = y;
    }

    /** translate(t) * translate(origin) * rotate * scale * translate(-origin). */
    public AffineTransform getTransform() {
        AffineTransform t = AffineTransform.getTranslateInstance(translateX + originX, translateY + originY);
        t.rotate(rotation);
        t.scale(scaleX, scaleY);
        t.translate(-originX, -originY);
        return t;
    }

    /** Maps a transformed point back to the object's own coordinates (src and dst may be the same). */
    public void inverseTransform(Point2D src, Point2D dst) throws NoninvertibleTransformException {
        getTransform().inverseTransform(src, dst);
    }

    public String toString() {
        return "G2DSpatialState[origin=" + originX + "," + originY + " rot=" + rotation + " scale=" + scaleX + ","
                + scaleY + " translate=" + translateX + "," + translateY + "]";
    }
}
