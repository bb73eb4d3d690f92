// Stand-in for the absent document framework (com.tallezo.mathdoc): read access to point data split into structures (polylines).
package com.tallezo.mathdoc.model.graphics;

public interface GfxArray {

    /** Point count of a structure. */
    int getValueCount(int structure);

    float getXValueF(int structure, int point);

    float getYValueF(int structure, int point);

    /** Point of structure 0. */
    float getXValueF(int point);

    float getYValueF(int point);

    double getXValueD(int point);

    double getYValueD(int point);

    /** The points of a structure as [dimension][point]; row 0 is x, row 1 is y. */
    float[][] getStructureFvv(int structure);

    GfxMutableArray createMutableCopy();
}
