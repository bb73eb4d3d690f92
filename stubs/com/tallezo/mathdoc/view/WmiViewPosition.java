// Stand-in for the absent document framework (com.tallezo.mathdoc): a view found by a nearest-view search, with the point in its coordinates.
package com.tallezo.mathdoc.view;

import java.awt.Point;

public class WmiViewPosition {

    private final WmiPositionedView view;
    private final Point point;

    public WmiViewPosition(WmiPositionedView view, Point point) {
        this.view = view;
        this.point = point;
    }

    public WmiPositionedView getView() {
        return view;
    }

    public Point getPoint() {
        return new Point(point);
    }
}
