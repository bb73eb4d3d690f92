// Stand-in for the absent document framework (com.tallezo.mathdoc): a group of 2-D graphics.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public interface G2DCompositeModel extends WmiCompositeModel {

    AffineTransform get2DTransformForRead() throws WmiNoReadAccessException;

    void set2DTransform(AffineTransform transform) throws WmiNoWriteAccessException;

    G2DSpatialState getSpatialStateForRead() throws WmiNoReadAccessException;

    void setSpatialState(G2DSpatialState state) throws WmiNoWriteAccessException;

    Rectangle2D getBounds2D() throws WmiNoReadAccessException;
}
