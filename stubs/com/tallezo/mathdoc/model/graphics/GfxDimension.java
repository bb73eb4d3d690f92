// Stand-in for the absent document framework (com.tallezo.mathdoc): a coordinate dimension of a point array (X, Y).
package com.tallezo.mathdoc.model.graphics;

public final class GfxDimension {

    public static final GfxDimension X_DIMENSION = new GfxDimension(0);
    public static final GfxDimension Y_DIMENSION = new GfxDimension(1);

    private final int index;

    private GfxDimension(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
