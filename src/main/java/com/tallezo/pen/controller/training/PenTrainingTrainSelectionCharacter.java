/*
 * Adds training samples to the math character recognizer by treating a group of strokes as one
 * character. From a selection, the recognizer proposes a candidate and a popup shows near the
 * strokes. The character the user picks in the popup is stored as a classification for those
 * strokes. Static overloads let other code train with or without the popup.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.recognition.inline.PenCharacterSelectionPopup;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class PenTrainingTrainSelectionCharacter extends PenTrainingCommand {
    public PenTrainingTrainSelectionCharacter() {
        super("Training.TrainSelectionCharacter");
    }

    /**
     * Trains the selected strokes as one character, with the popup just below their bounds. A
     * selection without strokes does nothing.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView view = getDocumentView(e);
        WmiSelection selection = view != null ? view.getSelection() : null;
        // With no document view the selection is null, and both null and non-aggregate selections
        // end the command here.
        if (!(selection instanceof WmiAggregateSelection)) {
            return;
        }
        ArrayList strokes = new ArrayList();
        PenCanvasView canvasView = null;
        Iterator it = ((WmiAggregateSelection) selection).getViewIterator();
        while (it.hasNext()) {
            Object selected = it.next();
            if (selected instanceof PenStrokeView) {
                strokes.add(((PenStrokeView) selected).getModel());
                // Each stroke overwrites canvasView, so when strokes come from more than one
                // canvas the popup is placed using the canvas of the last one.
                canvasView = (PenCanvasView) WmiViewUtil.findAncestorOfClass((PenStrokeView) selected, PenCanvasView.class);
            }
        }
        if (strokes.isEmpty()) {
            return;
        }
        PenStrokeModel[] models = (PenStrokeModel[]) strokes.toArray(new PenStrokeModel[0]);
        // Stroke points are in the canvas's coordinates.
        Rectangle2D bounds = PenStrokeUtil.getBounds(models);
        // Adds the canvas's absolute offset to the stroke bounds. Example: origin (100, 50) with
        // bounds x 10.7 and maxY 40.2 gives a popup at (110, 90), because the casts truncate; the
        // popup opens at the strokes' lower left corner.
        Point origin = WmiViewUtil.getAbsoluteOffset(canvasView);
        trainCharacter(models, (JComponent) view, origin.x + (int) bounds.getX(), origin.y + (int) bounds.getMaxY());
    }

    /**
     * Recognizes the whole array, from index 0 to models.length, as a single character, then opens
     * the popup with that result as the proposed candidate.
     */
    public static void trainCharacter(PenStrokeModel[] models, JComponent parent, int x, int y) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenCharacterRecognizer charRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();

        PenTextCandidateBoxModel candidate = charRecognizer.recognize(models, 0, models.length);

        trainCharacter(models, candidate, parent, x, y);
    }

    /**
     * Shows a character choice popup at (x, y) relative to parent. Nothing is recorded until the
     * user's choice fires selectionChanged.
     */
    public static void trainCharacter(PenStrokeModel[] models, PenTextCandidateBoxModel candidate, JComponent parent, int x, int y) throws WmiNoReadAccessException {
        PenCharacterSelectionPopup popup = PenCharacterSelectionPopup.createCharacterPopup(models, candidate, new PenCharacterSelectionPopup.SelectionListener() {
            public void selectionChanged(PenTextCandidateBoxModel selection, PenStrokeModel[] associatedModels, String character) {
                PenCharacterRecognizer charRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();

                try {
                    // The read lock is taken on the first associated stroke model only, and it
                    // guards addClassification.
                    WmiModelLock.readLock(associatedModels[0], true);
                    if (associatedModels != null) {
                        charRecognizer.addClassification(associatedModels, character);
                        System.out.println("Adding classification: " + character);
                    }
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                } finally {
                    // Unlocking in finally releases the lock even when addClassification throws.
                    WmiModelLock.readUnlock(associatedModels[0]);
                }

            }
        });
        popup.show(parent, x, y);
    }

    /**
     * Records the given character for the strokes at once, with no popup and no model lock.
     */
    public static void trainCharacter(PenStrokeModel[] models, String character) throws WmiNoReadAccessException {
        PenCharacterRecognizer charRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();
        charRecognizer.addClassification(models, character);
    }
}
