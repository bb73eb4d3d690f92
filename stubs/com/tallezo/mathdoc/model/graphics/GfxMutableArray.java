// Stand-in for the absent document framework (com.tallezo.mathdoc): a point array that can be changed.
package com.tallezo.mathdoc.model.graphics;

import java.awt.geom.AffineTransform;

public interface GfxMutableArray extends GfxArray {

    void appendValue2D(double x, double y);

    void appendValue2D(int structure, double x, double y);

    void appendValue2F(float x, float y);

    void appendValue2F(int structure, float x, float y);

    void closeStructure(boolean closed);

    GfxArray commitToArray();

    GfxArray commitToArray(AffineTransform transform);

    void deleteValue(int structure, int index, int count);

    void newStructure();

    void setValue2D(int index, double x, double y);

    void setValue2D(int structure, int index, double x, double y);

    void setValue2F(int index, float x, float y);
}
