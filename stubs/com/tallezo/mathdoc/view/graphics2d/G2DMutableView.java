// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D view whose geometry can be edited before being committed to its model.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface G2DMutableView extends G2DView {

    int getTranslationX();

    int getTranslationY();

    void translate(int dx, int dy);

    void addViewUpdateListener(G2DViewUpdateListener listener);

    void removeViewUpdateListener(G2DViewUpdateListener listener);

    /** Writes the pending edits into the model. */
    void commit() throws WmiNoWriteAccessException;

    boolean contains(Point2D point);

    Rectangle2D getBounds2D();

    /** Replaces the highlight bits (1 = selected). */
    void setHighlightState(int mask);

    void clearHighlightState(int mask);
}
