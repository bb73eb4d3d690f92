// Stand-in for the absent document framework (com.tallezo.mathdoc): a coordinate dimension of a point array (X, Y).
package com.tallezo.mathdoc.model.graphics;

public final class GfxDimension {

    public static final GfxDimension X_DIMENSION = new GfxDimension(0, "X");
    public static final GfxDimension Y_DIMENSION = new GfxDimension(1, "Y");

    private final int index;
    private final String name;

    private GfxDimension(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        return name;
    }
}
