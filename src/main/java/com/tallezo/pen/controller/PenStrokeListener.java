package com.tallezo.pen.controller;

import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.Point;
import java.awt.Shape;

/**
 * <code>PenStrokeListener</code> specifies the interface to listen for stroke and selection
 * operations. Each stroke method passes back the originating event source and the stroke model
 * it refers to.
 */
public interface PenStrokeListener {

    /**
     * location is the MouseEvent point, in the coordinate space of the event's source component.
     */
    public void strokeBegin(WmiView eventSource, PenStrokeModel stroke, Point location);

    public void strokeEnd(WmiView eventSource, PenStrokeModel stroke, Point location);

    public void strokeSegment(WmiView eventSource, PenStrokeModel stroke, Point location);

    public void strokeErased(WmiView eventSource, PenStrokeModel stroke, Point location);

    public void selectionStarted(WmiView eventSource, Point location);

    public void selectionFinished(WmiView eventSource, Point location);

    /**
     * Receives the current selection outline instead of a point; no stroke model is passed.
     */
    public void selectionShapeChanged(WmiView eventSource, Shape currentSelectionPath);

}
