// Stand-in for the absent document framework (com.tallezo.mathdoc): makes point arrays (a simple list-of-structures implementation).
package com.tallezo.mathdoc.model.graphics;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class GfxArrayFactory {

    private GfxArrayFactory() {
    }

    /** A mutable copy of the array. */
    public static GfxMutableArray createMutableInstance(GfxArray source) {
        return source.createMutableCopy();
    }

    /** One structure from values[dimension][point]. */
    public static GfxArray createSingleStructureArrayF(float[][] values, boolean closed) {
        SimpleArray a = new SimpleArray();
        int n = values.length > 0 ? values[0].length : 0;
        for (int i = 0; i < n; i++) {
            a.appendValue2F(values[0][i], values.length > 1 ? values[1][i] : 0f);
        }
        a.closeStructure(closed);
        return a.commitToArray();
    }

    /** Structures of x/y points held in lists. */
    private static class SimpleArray extends GfxFloatArray implements GfxMutableArray {

        private final List<float[]> xs = new ArrayList<>();
        private final List<float[]> ys = new ArrayList<>();
        private final List<Integer> counts = new ArrayList<>();
        private final List<Boolean> closed = new ArrayList<>();

        SimpleArray() {
            newStructure();
        }

        public int getStructureCount() {
            return counts.size();
        }

        public boolean isClosed(int s) {
            return closed.get(s);
        }

        public int getValueCount(int s) {
            return counts.get(s);
        }

        private void check(int s, int p) {
            if (p < 0 || p >= counts.get(s)) {
                throw new ArrayIndexOutOfBoundsException(p);
            }
        }

        public float getValueF(int s, GfxDimension dim, int p) {
            if (dim == GfxDimension.X_DIMENSION) {
                return getXValueF(s, p);
            } else if (dim == GfxDimension.Y_DIMENSION) {
                return getYValueF(s, p);
            }
            throw new ArrayIndexOutOfBoundsException("dim:" + dim.getIndex());
        }

        public float getXValueF(int s, int p) {
            check(s, p);
            return xs.get(s)[p];
        }

        public float getYValueF(int s, int p) {
            check(s, p);
            return ys.get(s)[p];
        }

        public int getZValueI(int s, int p) {
            throw new ArrayIndexOutOfBoundsException("dim:2");
        }

        public float[][] getStructureFvv(int s) {
            int n = counts.get(s);
            float[][] out = new float[2][n];
            System.arraycopy(xs.get(s), 0, out[X_DIM_INDEX], 0, n);
            System.arraycopy(ys.get(s), 0, out[Y_DIM_INDEX], 0, n);
            return out;
        }

        public GfxMutableArray createMutableCopy() {
            SimpleArray copy = new SimpleArray();
            copy.xs.clear();
            copy.ys.clear();
            copy.counts.clear();
            copy.closed.clear();
            for (int s = 0; s < counts.size(); s++) {
                copy.xs.add(xs.get(s).clone());
                copy.ys.add(ys.get(s).clone());
                copy.counts.add(counts.get(s));
                copy.closed.add(closed.get(s));
            }
            return copy;
        }

        private int last() {
            return counts.size() - 1;
        }

        public void appendValue2D(double x, double y) {
            appendValue2F(last(), (float) x, (float) y);
        }

        public void appendValue2D(int s, double x, double y) {
            appendValue2F(s, (float) x, (float) y);
        }

        public void appendValue2F(float x, float y) {
            appendValue2F(last(), x, y);
        }

        public void appendValue2F(int s, float x, float y) {
            int n = counts.get(s);
            if (n == xs.get(s).length) {
                xs.set(s, java.util.Arrays.copyOf(xs.get(s), Math.max(8, n * 2)));
                ys.set(s, java.util.Arrays.copyOf(ys.get(s), Math.max(8, n * 2)));
            }
            xs.get(s)[n] = x;
            ys.get(s)[n] = y;
            counts.set(s, n + 1);
        }

        public void closeStructure(boolean isClosed) {
            closed.set(last(), isClosed);
        }

        public GfxArray commitToArray() {
            return createMutableCopy();
        }

        public GfxArray commitToArray(AffineTransform t) {
            SimpleArray copy = (SimpleArray) createMutableCopy();
            Point2D.Float p = new Point2D.Float();
            for (int s = 0; s < copy.counts.size(); s++) {
                for (int i = 0; i < copy.counts.get(s); i++) {
                    p.setLocation(copy.xs.get(s)[i], copy.ys.get(s)[i]);
                    t.transform(p, p);
                    copy.xs.get(s)[i] = p.x;
                    copy.ys.get(s)[i] = p.y;
                }
            }
            return copy;
        }

        public void deleteValue(int s, int index, int count) {
            int n = counts.get(s);
            if (index < 0 || count < 0 || index + count > n) {
                throw new ArrayIndexOutOfBoundsException(index);
            }
            System.arraycopy(xs.get(s), index + count, xs.get(s), index, n - index - count);
            System.arraycopy(ys.get(s), index + count, ys.get(s), index, n - index - count);
            counts.set(s, n - count);
        }

        public void newStructure() {
            xs.add(new float[8]);
            ys.add(new float[8]);
            counts.add(0);
            closed.add(Boolean.FALSE);
        }

        public void setValue2D(int index, double x, double y) {
            setValue2F(index, (float) x, (float) y);
        }

        public void setValue2D(int s, int index, double x, double y) {
            check(s, index);
            xs.get(s)[index] = (float) x;
            ys.get(s)[index] = (float) y;
        }

        public void setValue2F(int index, float x, float y) {
            setValue2D(0, index, x, y);
        }
    }
}
