/*
 * Contract that training UI code talks to. It sends ink to be trained on or recognized, asks
 * whether to add another ink region, exchanges the recognition data, and registers listeners for
 * training results.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.database.PenRecognitionData;

/**
 * A public interface for an entity that controls the training of a recognizer.
 */
public interface PenTrainingController {
    public void sendTrainingData(Object trainingKey, PenStrokeCollectionModel canvas) throws WmiNoReadAccessException;

    public void sendRecognitionRequest(PenStrokeCollectionModel canvas) throws WmiNoReadAccessException;

    /**
     * PenTrainingButtonControl calls this after training to decide whether to invoke
     * Insert.TrainingCanvas.
     */
    public boolean shouldInsertNewInkRegion(PenStrokeCollectionModel strokeCollection) throws WmiNoReadAccessException;

    public PenRecognitionData getRecognitionData();

    public void setRecognitionData(PenRecognitionData data);

    public void addTrainingListener(PenTrainingListener listener);

    public void removeTrainingListener(PenTrainingListener listener);
}
