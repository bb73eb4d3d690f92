/*
 * Watches each finished stroke for an equals-sign gesture and, when one is seen, shows the
 * recognize button on the canvas. strokeEnd holds a read lock on the stroke while it reads the
 * parent collection and runs the gesture recognizer, and releases the lock in finally. One
 * PenGestureRecognizer is created per listener and reused for every stroke.
 */
package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.PenStrokeAdapter;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.PenGestureRecognizer;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.Point;

public class PenRecognitionGestureListener extends PenStrokeAdapter {

    public PenRecognitionGestureListener() {
        super();
        recognizer = new PenGestureRecognizer();
    }

    public void strokeEnd(WmiView view, PenStrokeModel stroke, Point penPosition) {
        final String EQUALS = "=";

        PenStrokeCollectionModel collection = null;
        // The cast requires that this listener is attached only to canvas views.
        PenCanvasView canvasView = (PenCanvasView)view;
        
        try {
            WmiModelLock.readLock(stroke, true);
        	collection = (PenStrokeCollectionModel) stroke.getParent();
        	// A stroke that has no parent collection is ignored.
        	if (collection != null) {
        		String result = recognizer.recognizeGesture(stroke, collection);
        		if (result != null && result.equals(EQUALS)) {
        			System.out.println("EQUALS!");
                
        			PenRecognitionMath.showRecognizeButton(canvasView);
        		}
        	}
        }
        catch (WmiNoReadAccessException wnrae) {
        	// On a read-access failure the trace is printed and no button is shown.
        	wnrae.printStackTrace();
        }
        finally {
            WmiModelLock.readUnlock(stroke);
        }
    }

    private PenGestureRecognizer recognizer;
}
