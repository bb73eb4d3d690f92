// Stand-in for the absent document framework (com.tallezo.mathdoc): makes point arrays (one structure of x/y points).
package com.tallezo.mathdoc.model.graphics;

public class GfxArrayFactory {

    /** A mutable copy of the array. */
    public static GfxMutableArray createMutableInstance(GfxArray source) {
        return source.createMutableCopy();
    }

    /** One structure from values[dimension][point]; whether it is closed is not kept. */
    public static GfxArray createSingleStructureArrayF(float[][] values, boolean closed) {
        int n = values.length > 0 ? values[0].length : 0;
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = values[0][i];
            ys[i] = values.length > 1 ? values[1][i] : 0f;
        }
        return new SimpleArray(xs, ys);
    }

    /** Structure 0 only; any other structure index is out of range. */
    private static class SimpleArray extends GfxFloatArray implements GfxMutableArray {

        private final float[] xs;
        private final float[] ys;

        SimpleArray(float[] xs, float[] ys) {
            this.xs = xs;
            this.ys = ys;
        }

        private static void checkStructure(int s) {
            if (s != 0) {
                throw new ArrayIndexOutOfBoundsException(s);
            }
        }

        private void check(int s, int p) {
            checkStructure(s);
            if (p < 0 || p >= xs.length) {
                throw new ArrayIndexOutOfBoundsException(p);
            }
        }

        public int getValueCount(int s) {
            checkStructure(s);
            return xs.length;
        }

        public float getXValueF(int s, int p) {
            check(s, p);
            return xs[p];
        }

        public float getYValueF(int s, int p) {
            check(s, p);
            return ys[p];
        }

        public float[][] getStructureFvv(int s) {
            checkStructure(s);
            return new float[][] {xs.clone(), ys.clone()};
        }

        public GfxMutableArray createMutableCopy() {
            return new SimpleArray(xs.clone(), ys.clone());
        }
    }
}
