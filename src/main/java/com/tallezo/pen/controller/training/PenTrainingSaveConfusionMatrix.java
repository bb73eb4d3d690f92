/*
 * Saves recognition data in the native serialized form through the write-confusion-matrix base,
 * supplying the extension and the writer.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;

/**
 * This command writes the current confusion matrix as a Java object directly to disk without
 * conversion.
 */
public class PenTrainingSaveConfusionMatrix extends PenTrainingWriteConfusionMatrix {
    public PenTrainingSaveConfusionMatrix() {
        super("Training.SaveConfusionMatrix");
    }

    protected String getExtension() {
        return "confusionmatrix";
    }

    /**
     * Delegates to the data store and returns its success flag unchanged.
     */
    protected boolean writeToFile(String filename, PenRecognitionData matrix) {
        return PenRecognitionDataStore.writeToSerializedFile(filename, matrix);
    }
}
