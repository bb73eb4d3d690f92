package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Rectangle;

/**
 * An interface used for models that provide a bounding box, which is useful
 * for the recognition process.
 *
 */
public interface PenBoundingBoxModel extends WmiModel{

    /**
     * Structural box export writes no bounds attributes when this returns null.
     */
    public Rectangle getBounds() throws WmiNoReadAccessException;

    public int getBaseline() throws WmiNoReadAccessException;

    public int getLowerCaseHeightLine() throws WmiNoReadAccessException;
}
