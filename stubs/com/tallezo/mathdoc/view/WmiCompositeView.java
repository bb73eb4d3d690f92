// Stand-in for the absent document framework (com.tallezo.mathdoc): a positioned view with child views.
package com.tallezo.mathdoc.view;

import java.awt.Point;

public interface WmiCompositeView extends WmiPositionedView {

    int getChildCount();

    /** The child at i, or null when i is out of range. */
    WmiView getChild(int i);

    /** The child whose box contains p (p in this view's coordinates), or null. */
    WmiPositionedView getChildView(Point p);

    /** The child nearest to p (p in this view's coordinates), or null. */
    WmiPositionedView getNearestChildView(Point p);
}
