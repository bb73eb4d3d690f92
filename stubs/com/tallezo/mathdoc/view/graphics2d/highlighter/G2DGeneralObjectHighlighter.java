// Stand-in for the absent document framework (com.tallezo.mathdoc): highlights a mutable 2-D view while it is edited on a canvas.
package com.tallezo.mathdoc.view.graphics2d.highlighter;

import com.tallezo.mathdoc.view.graphics2d.G2DCanvasView;
import com.tallezo.mathdoc.view.graphics2d.G2DMutableView;

import java.awt.geom.Rectangle2D;

public abstract class G2DGeneralObjectHighlighter {

    private final G2DMutableView view;
    private final G2DCanvasView canvas;

    public G2DGeneralObjectHighlighter(G2DMutableView view, G2DCanvasView canvas) {
        this.view = view;
        this.canvas = canvas;
    }

    public G2DMutableView getView() {
        return view;
    }

    /** The highlighted bounds moved: the canvas is laid out again. */
    protected void handleBoundsUpdate(Rectangle2D prev, Rectangle2D now) {
        if (canvas != null) {
            canvas.invalidate(1);
        }
    }
}
