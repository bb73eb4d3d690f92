// Stand-in for the absent document framework (com.tallezo.mathdoc): base of float point arrays; the one-index getters read structure 0.
package com.tallezo.mathdoc.model.graphics;

public abstract class GfxFloatArray implements GfxArray {

    public static final int X_DIM_INDEX = 0;
    public static final int Y_DIM_INDEX = 1;

    public float getXValueF(int point) {
        return getXValueF(0, point);
    }

    public float getYValueF(int point) {
        return getYValueF(0, point);
    }

    public double getXValueD(int point) {
        return getXValueF(0, point);
    }

    public double getYValueD(int point) {
        return getYValueF(0, point);
    }
}
