// Stand-in for the absent document framework (com.tallezo.mathdoc): a view in a 2-D drawing canvas.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.view.WmiPositionedView;

import java.awt.Shape;

public interface G2DView extends WmiPositionedView {

    /** Shape in canvas-local coordinates. */
    boolean intersects(Shape region);
}
