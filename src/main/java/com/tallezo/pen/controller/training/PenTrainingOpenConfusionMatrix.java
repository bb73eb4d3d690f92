/*
 * Opens a confusion matrix stored on disk as a serialized Java object. It hands
 * PenTrainingReadConfusionMatrix its command name, file extension and description, and loads the
 * chosen file through PenRecognitionDataStore deserialization.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.pen.exception.PenRecognizerCorruptDatabaseException;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.exception.PenRecognizerMissingDatabaseException;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class is for reading the actual Java object containing the confusion matrix from disk.
 */
public class PenTrainingOpenConfusionMatrix extends PenTrainingReadConfusionMatrix {
    public PenTrainingOpenConfusionMatrix() {
        super("Training.OpenConfusionMatrix");
    }

    /**
     * Delegates to the static loader, so the command and other callers share one error mapping.
     */
    protected PenRecognitionData loadFromFile(File file) throws PenRecognizerInitializationException {
        return loadFromNativeFile(file);
    }

    protected String getExtension() {
        return "confusionmatrix";
    }

    protected String getDescription() {
        return "Pen Character Database File";
    }

    /**
     * This method is static and needs no command instance. It reports failures only as recognizer
     * exceptions carrying the file path.
     */
    public static PenRecognitionData loadFromNativeFile(File file) throws PenRecognizerInitializationException {
        PenRecognitionData matrix = null;

        try {
            InputStream inputStream = new FileInputStream(file);
            matrix = PenRecognitionDataStore.loadFromSerializedResource(inputStream);
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is reported as a missing database.
            throw new PenRecognizerMissingDatabaseException(file.getPath());
        } catch (Exception e) {
            // Any other failure while reading or deserializing is treated as a corrupt database,
            // and the original exception is not attached.
            throw new PenRecognizerCorruptDatabaseException(file.getPath());
        }

        return matrix;
    }
}
