/*
 * Loads a single serialized PenRecognitionData from a stream and saves one to a file. Read
 * failures become the recognizer's initialization exceptions, and write failures become a false
 * return.
 */
package com.tallezo.pen.recognition.database;

import com.tallezo.pen.exception.PenRecognizerCorruptDatabaseException;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.exception.PenRecognizerMissingDatabaseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes recognition data with plain Java serialization (no header, no compression).
 */
public final class PenRecognitionDataStore {

    /**
     * The class has only static methods, so no instances are made.
     */
    private PenRecognitionDataStore() {
    }

    /**
     * Reads one serialized PenRecognitionData object from the stream. The stream is closed.
     *
     * @param in the stream, or null when the resource was not found
     * @return the data read
     * @throws PenRecognizerInitializationException PenRecognizerMissingDatabaseException for a
     * null stream, PenRecognizerCorruptDatabaseException when the stream cannot be read as
     * recognition data
     */
    public static PenRecognitionData loadFromSerializedResource(InputStream in) throws PenRecognizerInitializationException {
        if (in == null) {
            throw new PenRecognizerMissingDatabaseException("recognition data");
        }
        String name = "recognition data";
        // Closing the ObjectInputStream also closes the buffered stream and the caller's stream,
        // whether the read succeeds or fails.
        try (ObjectInputStream objectIn = new ObjectInputStream(new BufferedInputStream(in))) {
            Object data = objectIn.readObject();
            // An object that deserializes but is not recognition data is reported as corrupt, just
            // like unreadable bytes or an unknown class.
            if (!(data instanceof PenRecognitionData)) {
                throw new PenRecognizerCorruptDatabaseException(name);
            }
            return (PenRecognitionData) data;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new PenRecognizerCorruptDatabaseException(name);
        }
    }

    /**
     * Writes the data to the named file.
     *
     * @return true on success, false when the file could not be written
     */
    public static boolean writeToSerializedFile(String fileName, PenRecognitionData data) {
        if (fileName == null) {
            return false;
        }
        // FileOutputStream creates the file, or empties an existing one, before anything is
        // written, so a failed write can leave a partial or empty file.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)))) {
            out.writeObject(data);
            return true;
        } catch (IOException e) {
            System.err.println("Could not write recognition data to " + fileName + ": " + e);
            return false;
        }
    }
}
