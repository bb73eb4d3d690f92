// Stand-in for the absent document framework (com.tallezo.mathdoc): placement of a 2-D object; nothing sets a scale, rotation or translation, so it is the identity.
package com.tallezo.mathdoc.model.graphics2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class G2DSpatialState {

    public G2DSpatialState() {
    }

    public G2DSpatialState(G2DSpatialState copy) {
    }

    /** The centre of scaling and rotation; with neither set it moves nothing. */
    public void setOrigin(double x, double y) {
    }

    /** The placement: the identity. */
    public AffineTransform getTransform() {
        return new AffineTransform();
    }

    /** Maps a placed point back to the object's own coordinates (src and dst may be the same). */
    public void inverseTransform(Point2D src, Point2D dst) throws NoninvertibleTransformException {
        getTransform().inverseTransform(src, dst);
    }
}
