/*
 * Imports recognition data from XML for the read-confusion-matrix command. The base class supplies
 * the file chooser and handles the result, while this class supplies the extension, the
 * description and the parsing.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.io.PenConfusionMatrixXMLReader;

import java.io.File;
import java.io.InputStream;

/**
 * This command reads the database from an XML file into an object that the program can read.
 */
public class PenTrainingImportXMLConfusionMatrix extends PenTrainingReadConfusionMatrix {
    public PenTrainingImportXMLConfusionMatrix() {
        super("Training.ImportXMLConfusionMatrix");
    }

    protected PenRecognitionData loadFromFile(File file) throws PenRecognizerInitializationException {
        return loadFromXMLFile(file);
    }

    protected String getExtension() {
        return "xml";
    }

    protected String getDescription() {
        return "Pen Character Database XML File";
    }

    /**
     * The reader's result is cast to PenRecognitionData. Initialization exceptions propagate, and
     * doCommand in the base class logs them.
     */
    public static PenRecognitionData loadFromXMLFile(File file) throws PenRecognizerInitializationException {
        PenConfusionMatrixXMLReader reader = new PenConfusionMatrixXMLReader();
        return (PenRecognitionData)reader.load(file);
    }

    /**
     * Stream variant of the file loader. It passes the stream's toString text as the second
     * argument because there is no File to give.
     */
    public static PenRecognitionData loadFromXMLResource(InputStream in)
        throws PenRecognizerInitializationException
    {
        PenConfusionMatrixXMLReader reader = new PenConfusionMatrixXMLReader();
        return (PenRecognitionData)reader.load(in, in.toString());
    }
}
