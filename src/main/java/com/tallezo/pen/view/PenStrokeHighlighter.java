/*
 * Adapts the general object highlighter for pen stroke views: it supplies no node hotspots and,
 * once the inherited bounds handling is done, gives the stroke view the new bounds as pending.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.model.graphics.GfxMutableArray;
import com.tallezo.mathdoc.view.graphics2d.G2DCanvasView;
import com.tallezo.mathdoc.view.graphics2d.G2DMutableView;
import com.tallezo.mathdoc.view.graphics2d.highlighter.G2DGeneralObjectHighlighter;
import com.tallezo.mathdoc.view.graphics2d.highlighter.G2DNodeHotspot;

import java.awt.geom.Rectangle2D;

/**
 * Highlighter for pen strokes; it shows no node hotspots and passes
 * bounds updates on to the stroke view.
 */
public class PenStrokeHighlighter extends G2DGeneralObjectHighlighter {




    public PenStrokeHighlighter(G2DMutableView mutableView, G2DCanvasView canvasView) {
        super(mutableView, canvasView);
        
    }

    protected G2DNodeHotspot[] updateNodeHotspots(G2DMutableView mutableView, GfxMutableArray fillData, G2DNodeHotspot[] previousNodeHotspots) {
		// Returning null rather than an array means nothing is kept from previousNodeHotspots.
		return null;
    }

    protected void handleBoundsUpdate(Rectangle2D prevBounds, Rectangle2D updatedBounds) {

        // The inherited handling runs first; the cast below requires the highlighted view to be a
        // PenStrokeView.
        super.handleBoundsUpdate(prevBounds, updatedBounds);

        ((PenStrokeView)this.getView()).setPendingBounds(updatedBounds);

    }
}
