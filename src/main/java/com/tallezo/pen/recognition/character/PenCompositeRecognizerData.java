/*
 * Holder for per-recognizer data: entry i belongs to the composite recognizer's i-th
 * sub-recognizer, and its file extension is compositedata.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.pen.recognition.database.PenRecognitionData;

public class PenCompositeRecognizerData implements PenRecognitionData {

    private static final long serialVersionUID = 8605457440238570329L;

    public static final String FILE_EXTENSION = "compositedata";

    public PenRecognitionData[] data;

    public String getSerializedFileExtension() {
        return FILE_EXTENSION;
    }

}
