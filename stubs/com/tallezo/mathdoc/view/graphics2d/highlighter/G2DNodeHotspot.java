// Stand-in for the absent document framework (com.tallezo.mathdoc): a grab handle at one node of a highlighted 2-D view.
package com.tallezo.mathdoc.view.graphics2d.highlighter;

import java.awt.geom.Point2D;

public class G2DNodeHotspot {

    private final Point2D location;

    public G2DNodeHotspot(Point2D location) {
        this.location = location;
    }

    public Point2D getLocation() {
        return location;
    }
}
