// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D graphic holding point data.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.graphics.GfxArray;
import com.tallezo.mathdoc.model.graphics.GfxMutableArray;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public interface G2DDataModel extends WmiModel {

    AffineTransform get2DTransformForRead() throws WmiNoReadAccessException;

    void set2DTransform(AffineTransform transform) throws WmiNoWriteAccessException;

    G2DSpatialState getSpatialStateForRead() throws WmiNoReadAccessException;

    void setSpatialState(G2DSpatialState state) throws WmiNoWriteAccessException;

    Rectangle2D getBounds2D() throws WmiNoReadAccessException;

    GfxArray getDataArrayForRead() throws WmiNoReadAccessException;

    GfxMutableArray getDataArrayForWrite() throws WmiNoReadAccessException, WmiNoWriteAccessException;

    void setDataArray(GfxArray data) throws WmiNoWriteAccessException;
}
