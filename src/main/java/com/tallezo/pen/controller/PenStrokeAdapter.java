/*
 * Gives each PenStrokeListener callback an empty body, so a subclass overrides only the stroke or
 * selection events it cares about, and every event it leaves alone is silently ignored.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.Point;
import java.awt.Shape;

/**
 * <code>PenStrokeAdapter</code> provides an abstract base implementation of
 * <code>PenStrokeListener</code> interface with empty methods, for simplifying
 * handling of specific events.
 */
public abstract class PenStrokeAdapter implements PenStrokeListener {
    public void strokeBegin(WmiView eventSource, PenStrokeModel stroke, Point location) {
    }

    public void strokeEnd(WmiView eventSource, PenStrokeModel stroke, Point location) {
    }

    public void strokeErased(WmiView eventSource, PenStrokeModel stroke, Point location) {
    }

    public void strokeSegment(WmiView eventSource, PenStrokeModel stroke, Point location) {
    }

    public void selectionFinished(WmiView eventSource, Point location) {
    }

    public void selectionStarted(WmiView eventSource, Point location) {
    }

    /**
     * Receives the current selection shape but no point, matching what
     * dispatchSelectionShapeChanged sends.
     */
    public void selectionShapeChanged(WmiView eventSource, Shape currentSelectionPath) {
    }

}
