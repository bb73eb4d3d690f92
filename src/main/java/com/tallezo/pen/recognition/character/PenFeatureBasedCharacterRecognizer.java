/*
 * Recognizes characters from tokenized stroke features. Strokes become a PenStrokeFeatureList,
 * which is looked up in a PenFeatureListBTree built from the confusion matrix's observations. The
 * constructor installs the database through setDatabase, which builds that tree.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureTokenizer;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Rectangle;

class PenFeatureBasedCharacterRecognizer extends PenCharacterRecognizer {

    public static final String RECOGNIZER_ID = "feature-recognizer";

    public PenFeatureBasedCharacterRecognizer(PenConfusionMatrix database) {
        this.setDatabase(database);
    }

    public PenRecognitionData quantize(PenStrokeModel[] strokes) throws WmiNoReadAccessException {
        return PenStrokeFeatureTokenizer.tokenize(strokes, PenCharacterRecognizerConstants.DEFAULT_TOKENIZATION_SMOOTHNESS);
    }

    protected Rectangle getBounds(PenRecognitionData data) {
        return ((PenStrokeFeatureList)data).getBounds();
    }

    public boolean isTrainable() {
        return true;
    }

    public void addClassification(PenStrokeModel[] strokes, Object classification) throws WmiNoReadAccessException {
        // Training tokenizes the whole stroke array with the same smoothness that quantize uses,
        // so stored and queried lists are comparable.
        this.addResult(PenStrokeFeatureTokenizer.tokenize(strokes, 0, strokes.length, PenCharacterRecognizerConstants.DEFAULT_TOKENIZATION_SMOOTHNESS), (String)classification);
    }

    /**
     * A database that is not a PenConfusionMatrix is ignored, and the previous matrix and tree are
     * kept.
     */
    public void setDatabase(PenRecognitionData database) {
        if(database instanceof PenConfusionMatrix) {
            this.confusionMatrix = (PenConfusionMatrix)database;
            PenRecognitionData[] observationArray = (PenRecognitionData[])confusionMatrix.getObservationArray(new PenRecognitionData[0]);
            this.btree = new PenFeatureListBTree(observationArray);
        }
    }
}
