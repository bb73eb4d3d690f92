/*
 * Exports recognition data as XML by plugging an extension and a writer into the
 * write-confusion-matrix command base.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.io.PenConfusionMatrixXMLWriter;

import java.io.File;

/**
 * This command writes the confusion matrix to XML.
 */
public class PenTrainingExportXMLConfusionMatrix extends PenTrainingWriteConfusionMatrix {
    public PenTrainingExportXMLConfusionMatrix() {
        super("Training.ExportXMLConfusionMatrix");
    }

    protected String getExtension() {
        return "xml";
    }

    protected boolean writeToFile(String filename, PenRecognitionData matrix) {
        return writeToXMLFile(filename, matrix);
    }

    /**
     * Static so that other code can export without a command instance. It returns the writer's own
     * success flag.
     */
    public static boolean writeToXMLFile(String filename, PenRecognitionData matrix) {
        PenConfusionMatrixXMLWriter writer = new PenConfusionMatrixXMLWriter();
        return writer.writeToFile(matrix, new File(filename));
    }
}
