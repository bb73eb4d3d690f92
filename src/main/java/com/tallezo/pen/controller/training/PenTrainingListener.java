/*
 * Two callbacks, each handed recognition data, for a training step's partial and completed
 * results. Listeners register through PenTrainingController.addTrainingListener.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.pen.recognition.database.PenRecognitionData;

/**
 * A public interface for an entity that is informed when the state of the trainer changes.
 */
public interface PenTrainingListener {
    public void trainingStepPartialResult(PenRecognitionData results);

    public void trainingStepComplete(PenRecognitionData results);
}
