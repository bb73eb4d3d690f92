// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D view that can carry highlight state.
package com.tallezo.mathdoc.view.graphics2d;

public interface G2DMutableView extends G2DView {

    /** Replaces the highlight bits (1 = selected). */
    void setHighlightState(int mask);

    void clearHighlightState(int mask);
}
