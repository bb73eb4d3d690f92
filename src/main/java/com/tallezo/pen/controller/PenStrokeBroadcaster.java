/*
 * Fans stroke and selection events out to registered PenStrokeListener objects, keeping its own
 * listener list separate from the one in PenDrawingContext. Each dispatch method calls the
 * matching callback on every listener in registration order, passing the mouse event's source as a
 * WmiView with either its point or the selection shape.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class PenStrokeBroadcaster {

    /**
     * Raw list of PenStrokeListener; duplicates are kept, so a listener added twice gets every
     * event twice.
     */
    private ArrayList listeners = new ArrayList();

    public PenStrokeBroadcaster() {

    }

    public void addStrokeListener(PenStrokeListener listener) {
        listeners.add(listener);
    }

    public void removeStrokeListener(PenStrokeListener listener) {
        listeners.remove(listener);
    }

    /**
     * size() is read on every pass, so a listener that adds or removes listeners during dispatch
     * changes which later entries are reached.
     */
    public void dispatchStrokeBegin(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).strokeBegin((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeEnd(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).strokeEnd((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeSegment(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).strokeSegment((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchStrokeErase(MouseEvent evt, PenStrokeModel stroke) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).strokeErased((WmiView)evt.getSource(), stroke, evt.getPoint());
        }
    }

    public void dispatchSelectionStarted(MouseEvent evt) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).selectionStarted((WmiView)evt.getSource(), evt.getPoint());
        }
    }

    public void dispatchSelectionFinished(MouseEvent evt) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).selectionFinished((WmiView)evt.getSource(), evt.getPoint());
        }
    }

    /**
     * Passes the shape only; a non-WmiView event source fails the cast once any listener is
     * registered.
     */
    public void dispatchSelectionShapeChanged(MouseEvent evt, Shape currentShape) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PenStrokeListener)listeners.get(i)).selectionShapeChanged((WmiView)evt.getSource(), currentShape);
        }
    }
}
