/*
 * Combines several character recognizers into one. Each training, quantizing and recognizing call
 * is passed to the sub-recognizers in order, and their candidate lists are merged by adding up
 * each candidate's confidence. The recognizers array and the entries of PenCompositeRecognizerData
 * stay index-aligned: entry i is recognizer i's database or quantized data. So data produced by
 * quantize must go back to recognize or addResult on a composite with the same recognizer order.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.stroketokenization.PenCurvatureData;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Character recognizer that returns character candidates based on several
 * recognizers at once.
 */
public class PenCompositeCharacterRecognizer extends PenCharacterRecognizer {
    /**
     * Sub-recognizers in a fixed order; index i here matches index i of data.data and of any
     * PenCompositeRecognizerData passed to the methods below.
     */
    private PenCharacterRecognizer[] recognizers;
    private PenCompositeRecognizerData data;

    /**
     * Builds one sub-recognizer per entry through the factory. Each entry must be a
     * PenConfusionMatrix or the cast fails, and a character matrix whose identifier names neither
     * known recognizer leaves a null slot.
     */
    public PenCompositeCharacterRecognizer(PenCompositeRecognizerData data) {
        this.data = data;
        recognizers = new PenCharacterRecognizer[data.data.length];
        for(int i = 0; i < data.data.length; i++) {
            recognizers[i] = PenCharacterRecognizerFactory.createMathCharacterRecognizer((PenConfusionMatrix)data.data[i]);
        }
    }

    /**
     * Wraps existing recognizers and builds the composite data from each one's current database,
     * keeping the index alignment; the given array itself is stored, not copied.
     */
    public PenCompositeCharacterRecognizer(PenCharacterRecognizer[] recognizers) {
        this.recognizers = recognizers;
        data = new PenCompositeRecognizerData();
        data.data = new PenRecognitionData[recognizers.length];
        for(int i = 0; i < recognizers.length; i++) {
            data.data[i] = recognizers[i].getDatabase();
        }
    }

    public void addClassification(PenStrokeModel[] strokes, Object tag) throws WmiNoReadAccessException {
        for(int i = 0; i < recognizers.length; i++) {
            recognizers[i].addClassification(strokes, tag);
        }
    }

    /**
     * Only composite data is accepted and anything else is ignored. Entry i goes to recognizer i,
     * so the data needs at least as many entries as there are recognizers.
     */
    public void addResult(PenRecognitionData data, String tag) {
        if(data instanceof PenCompositeRecognizerData) {
            PenCompositeRecognizerData compositeData = (PenCompositeRecognizerData)data;
            for(int i = 0; i < recognizers.length; i++) {
                recognizers[i].addResult(compositeData.data[i], tag);
            }
        }
    }

    /**
     * Returns null for data that is neither curvature data nor a feature list, which includes
     * composite data itself.
     */
    protected Rectangle getBounds(PenRecognitionData data) {
        Rectangle bounds = null;

        if (data instanceof PenCurvatureData) {
            bounds = ((PenCurvatureData)data).getBounds();
        } else if (data instanceof PenStrokeFeatureList) {
            bounds = ((PenStrokeFeatureList)data).getBounds();
        }

        return bounds;
    }

    public PenRecognitionData getDatabase() {
        return data;
    }

    public boolean isTrainable() {
        return true;
    }

    /**
     * Returns null when the data is not composite; otherwise each recognizer scores its own entry
     * and the results are merged.
     */
    public PenTextCandidateBoxModel recognize(PenRecognitionData data, WmiMathDocumentModel originalDoc, PenStrokeModel[] strokes, int start, int end) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel result = null;
        if (data instanceof PenCompositeRecognizerData) {
            PenTextCandidateBoxModel results[] = new PenTextCandidateBoxModel[recognizers.length];
            PenCompositeRecognizerData compositeData = (PenCompositeRecognizerData)data;
            for (int i = 0; i < recognizers.length; i++) {
                results[i] = recognizers[i].recognize(compositeData.data[i], originalDoc, strokes, start, end);
            }
            result = amalgamateResults(results);
        }
        return result;
    }

    public PenTextCandidateBoxModel recognize(PenStrokeCollectionModel collection) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel[] results = new PenTextCandidateBoxModel[recognizers.length];

        for(int i = 0; i < recognizers.length; i++) {
            results[i] = recognizers[i].recognize(collection);
        }

        return amalgamateResults(results);
    }

    public PenTextCandidateBoxModel recognize(PenStrokeModel[] strokes, int startIndex, int endIndex) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel[] tempResults = new PenTextCandidateBoxModel[recognizers.length];

        for(int i = 0; i < recognizers.length; i++) {
            tempResults[i] = recognizers[i].recognize(strokes, startIndex, endIndex);
        }

        return amalgamateResults(tempResults);
    }

    /**
     * Needs at least one result, because the merged box takes its document, strokes and geometry
     * from results[0]; a composite with no recognizers fails here.
     */
    private PenTextCandidateBoxModel amalgamateResults(PenTextCandidateBoxModel[] results) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel resultMap = new PenTextCandidateBoxModel(results[0].getDocument(), results[0].getStrokes());
        Map amalgamatedConfidences = new HashMap();
        // Confidences are added up by candidate contents. For example, if A gives x 0.6 and y 0.4
        // and B gives x 0.5 and z 0.5, the map holds x 1.1, y 0.4 and z 0.5.
        for(int i = 0; i < results.length; i++) {
            for(int j = 0; j < results[i].getChildCount(); j++) {
                PenTextBoxModel child = (PenTextBoxModel)results[i].getChild(j);
                Float currentConfidence = (Float)amalgamatedConfidences.get(child.getContents());
                Float total;

                try {
                    if(currentConfidence == null) {
                        total = new Float(results[i].getConfidence(child));
                    } else {
                        total = new Float(currentConfidence.floatValue() + results[i].getConfidence(child));
                    }
                } catch (WmiModelNoSuchChildException e) {
                    continue;
                }

                amalgamatedConfidences.put(child.getContents(), total);
            }
        }

        Set keys = amalgamatedConfidences.keySet();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext()) {
            // Contents are cast to String. Every merged candidate reuses the first result's
            // bounds, baseline and lower-case height line.
            String key = (String)keyIterator.next();
            resultMap.addChild(new PenTextBoxModel(results[0].getDocument(), key, results[0].getBounds(), results[0].getBaseline(), results[0].getLowerCaseHeightLine()), (Float)amalgamatedConfidences.get(key));
        }

        // The rank cut comes before normalize, so normalize works only on the candidates that
        // survive it.
        resultMap.removeChildrenBelowRank(5);

        resultMap.normalize();

        return resultMap;
    }

    /**
     * Anything other than PenCompositeRecognizerData throws ClassCastException. Each
     * sub-recognizer gets the entry of its index.
     */
    public void setDatabase(PenRecognitionData database) {
        this.data = (PenCompositeRecognizerData)database;
        for (int i = 0; i < recognizers.length; i++) {
            recognizers[i].setDatabase(this.data.data[i]);
        }
    }

    /**
     * Each recognizer quantizes the same strokes, and the wrapped array keeps recognizer order so
     * it can be passed back to recognize or addResult.
     */
    public PenRecognitionData quantize(PenStrokeModel[] strokes) throws WmiNoReadAccessException {
        PenRecognitionData[] datas = new PenRecognitionData[recognizers.length];
        
        for(int i = 0; i < datas.length; i++) {
            datas[i] = recognizers[i].quantize(strokes);
        }
        
        PenCompositeRecognizerData returnData = new PenCompositeRecognizerData();
        returnData.data = datas;
        return returnData;
    }
}
