package com.tallezo.pen.recognition.database;

import java.io.Serializable;

/**
 * Data a recognizer stores or compares: observations, confusion matrices and search trees. Every
 * kind is saved with Java serialization under its own file extension.
 */
public interface PenRecognitionData extends Serializable {

    /**
     * @return the file extension (without the dot) used when this data is saved on its own
     */
    String getSerializedFileExtension();
}
