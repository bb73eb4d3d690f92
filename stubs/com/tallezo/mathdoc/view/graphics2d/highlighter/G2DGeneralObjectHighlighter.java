// Stand-in for the absent document framework (com.tallezo.mathdoc): shows a mutable 2-D view's bounds and node handles while it is edited on a canvas.
package com.tallezo.mathdoc.view.graphics2d.highlighter;

import com.tallezo.mathdoc.model.graphics.GfxMutableArray;
import com.tallezo.mathdoc.view.graphics2d.G2DCanvasView;
import com.tallezo.mathdoc.view.graphics2d.G2DMutableView;

import java.awt.geom.Rectangle2D;

public abstract class G2DGeneralObjectHighlighter {

    private final G2DMutableView view;
    private final G2DCanvasView canvas;
    private Rectangle2D bounds;
    private G2DNodeHotspot[] hotspots;

    public G2DGeneralObjectHighlighter(G2DMutableView view, G2DCanvasView canvas) {
        this.view = view;
        this.canvas = canvas;
        this.bounds = view != null ? view.getBounds2D() : null;
    }

    public G2DMutableView getView() {
        return view;
    }

    public G2DCanvasView getCanvasView() {
        return canvas;
    }

    /** Moves the highlighted bounds and recomputes the node handles from the given data. */
    public void updateBounds(Rectangle2D now, GfxMutableArray data) {
        Rectangle2D prev = bounds;
        bounds = now;
        handleBoundsUpdate(prev, now);
        hotspots = updateNodeHotspots(view, data, hotspots);
    }

    protected abstract G2DNodeHotspot[] updateNodeHotspots(G2DMutableView view, GfxMutableArray data, G2DNodeHotspot[] previous);

    protected void handleBoundsUpdate(Rectangle2D prev, Rectangle2D now) {
        if (canvas != null) {
            canvas.invalidate(1);
        }
    }
}
