package com.tallezo.pen.recognition.character.training;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.pen.controller.insert.PenInsertTrainingCanvas;
import com.tallezo.pen.controller.insert.PenInsertionPreprocessor;
import com.tallezo.pen.controller.training.PenTrainingController;
import com.tallezo.pen.controller.training.PenTrainingListener;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeShape;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This object encapsulates the functions needed to both recognize a block of ink and train the recognizer.
 */
public class PenCharacterTrainingController implements PenTrainingController
{
    /**
     * Upper bound on ranked candidates: recognition results are trimmed to this many before
     * scoring, and at most this many are printed.
     */
    public static final int TRAINING_RANKS_TO_CONSIDER = 10;
    public static final String TRAINING_LEXICON_PROPERTY = "training.lexicon.path";

    /**
     * A shape's top or bottom must lie strictly closer than this to its reference coordinate to be
     * chosen. On a tie, the earlier shape is kept because the test uses <.
     */
    private static final int CRITICAL_POINT_PROXIMITY = 10;

    private PenRecognitionData recognitionData = null;
    private PenCharacterRecognizer recognizer = null;
    private String classification = null;
    private PenCharacterDatabase lexicon = null;
    /**
     * The insertion preprocessor draws labels from this. When it runs out, it is replaced by a
     * fresh random iteration.
     */
    private Iterator lexiconIterator = null;
    private ArrayList trainingListeners = new ArrayList();

    private int correct = 0;
    private int correctAsBest = 0;
    private int total = 0;
    private boolean verboseRecognition = true;
    /**
     * Per-label counts keyed by the raw training label. resetRecognitionCount leaves this map
     * unchanged.
     */
    private Map tally;

    /**
     * Creates a new <CODE> PenCharacterTrainingController </CODE> using the default lexicon.
     */
    public PenCharacterTrainingController()
    {
        this(null, null, null);
    }

    /**
     * Creates a new <CODE> PenCharacterTrainingController </CODE> using the training recognizer.
     *
     * @param lexiconPath the path of the lexicon to load, or null for the default lexicon
     * @param dataset the dataset of the lexicon
     */
    public PenCharacterTrainingController(String lexiconPath, String dataset)
    {
        this(null, lexiconPath, dataset);
    }

    /**
     * A null plugin selects the factory's training recognizer. Either way, recognitionData starts
     * as that recognizer's database.
     */
    public PenCharacterTrainingController(PenCharacterRecognizer plugin, String lexiconPath, String dataset)
    {
        if (plugin != null) {
            this.recognizer = plugin;
            this.recognitionData = this.recognizer.getDatabase();
        } else {
            this.recognizer = PenCharacterRecognizerFactory.getMathCharacterRecognizerForTraining();
            recognitionData = recognizer.getDatabase();
        }

        // Each construction adds another preprocessor to the shared Insert.TrainingCanvas command.
        // The preprocessor reads lexiconIterator, which is only set by initTrainingData below.
        addInsertionPreprocessor();
        initTrainingData(lexiconPath, dataset);
        tally = new HashMap();
    }


    
    // PENCHARACTERTRAININGCONTROLLER DISPATCHED METHODS 

    /**
     * Sets the classification string for the next training datum
     *
     * @param classification a <CODE> String </CODE> containing the classification to apply
     */
    public void setClassification(String classification)
    {
        this.classification = classification;
    }

    /**
     * @return the current classification string.
     * @see #setClassification
     */
    public String getClassification()
    {
        return this.classification;
    }

    /**
     * Quantizes the strokes of the given model and adds the resulting
     * data to the recognizer under the given classification
     *
     * @param classification the classification <CODE> String </CODE> of the strokes
     * @param trace the model containing the strokes
     */
    public void sendTrainingData(Object classification, PenStrokeCollectionModel trace)
    {
        PenRecognitionData results = null;
        PenStrokeModel strokeModels[] = null;
        // The classification must be a String, or this cast throws ClassCastException.
        this.classification = (String)classification;

        // Quantization reads the strokes, so it runs under a read lock. The lock is released
        // before the result is used.
        if (WmiModelLock.readLock(trace, true)) {
            try {
                 // convert the PenStroke models to PenStroke data objects
                strokeModels = PenStrokeUtil.createStrokeArray(trace);
                 // convert the stroke models to vectors of numeric features
                results = recognizer.quantize(strokeModels);
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(trace);
            }
        }
        // A null result means quantization produced nothing or the lock was not obtained.
        if (results != null) {
            fireTrainingStepPartialResult(results);
            if (results instanceof PenStrokeFeatureList) {
                guessCriticalPoints((PenStrokeFeatureList)results);
            }
            // Recognition runs before addResult, so the new sample is scored against data that
            // does not yet contain it. It only runs once total exceeds the lexicon's character
            // count, and total grows only when recognition runs.
            if (verboseRecognition && lexicon != null && results != null && total > lexicon.getNumCharacters()) {
                sendRecognitionRequest(results, strokeModels);
            }
            if (recognizer != null) {
                recognizer.addResult(results, this.classification);
            }
            // Listeners first see the sample's features, then the whole updated database, then the
            // completion notice.
            fireTrainingStepPartialResult(recognitionData);
            fireTrainingStepComplete(recognitionData);
        } else {
            // Without a quantized result, the raw strokes and label go to the recognizer instead.
            // strokeModels stays null if the first lock attempt failed.
            if (WmiModelLock.readLock(trace, true)) {
                try {
                    recognizer.addClassification(strokeModels, classification);
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                } finally {
                    WmiModelLock.readUnlock(trace);
                }
            }
        }
    }

    /**
     * Picks, by position alone, the shape whose top is nearest y=200 as the lower-case height and
     * the shape whose bottom is nearest y=250 as the baseline. Example: bounds y=197, height=55
     * give matches 3 and 2, so with a limit of 10 the shape qualifies for both.
     */
    private void guessCriticalPoints(PenStrokeFeatureList features)
    {
        // do critical point matching based just on position
        Iterator i = features.getShapeIterator();
        int lowestXHeightMatch = CRITICAL_POINT_PROXIMITY;
        int lowestBaselineMatch = CRITICAL_POINT_PROXIMITY;
        int bestXHeightIndex = -1;
        int bestBaselineIndex = -1;
        int index = 0;
        Rectangle b;

        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof PenStrokeShape) {
                b = ((PenStrokeShape)o).getBounds();
                
                // simple lower case test
                int match = Math.abs(b.y - 200);
                if (match < lowestXHeightMatch) {
                    lowestXHeightMatch = match;
                    bestXHeightIndex = index;
                }
                    
                // simple baseline test
                match = Math.abs((b.y + b.height) - 250);
                if (match < lowestBaselineMatch) {
                    lowestBaselineMatch = match;
                    bestBaselineIndex = index;
                }
            }
            // The index advances for non-shape entries too, so it stays equal to the position in
            // the shape iterator.
            index += 1;
        }

        if (bestXHeightIndex != -1) {
            features.setCriticalPointsForIndex(bestXHeightIndex, "lower-case-height");
        }
        if (bestBaselineIndex != -1) {
            features.setCriticalPointsForIndex(bestBaselineIndex, "baseline");
        }
    }

    /**
     * rawLabel must be non-null and non-empty, since its first char is printed in hex. The tally
     * is printed before the candidate list.
     */
    private void outputResults(PenTextCandidateBoxModel result, String rawLabel, String details) throws WmiNoReadAccessException
    {
        outputTally();

        System.out.println("CHARACTER RECOGNITION: ");
        System.out.print("correct=" + rawLabel + " (0x" + Integer.toHexString(rawLabel.charAt(0)) + ")");
        System.out.println(" [" + details + "]");
        System.out.println("result count=" + result.getChildCount());
        for (int i = 0, maxResults = Math.min(TRAINING_RANKS_TO_CONSIDER, result.getChildCount()); i < maxResults; ++i) {
            PenTextBoxModel textModel = (PenTextBoxModel)result.getChild(i);
            try {
                 // pull the penalty from the result model
                Float pen = (Float)textModel.getAttributesForRead().getAttribute("_penalty");
                String r = textModel.getContents();
                System.out.println("result char=" + r + " (0x" + Integer.toHexString(r.charAt(0)) + ")" +
                                   " conf=" + result.getConfidence(textModel) +
                                   " base=" + textModel.getBaseline() +
                                   " lch=" + textModel.getLowerCaseHeightLine() +
                                   " pen=" + pen);
            } catch (WmiModelNoSuchChildException e) {
                e.printStackTrace();
            }
        }
        // Percentages are truncated, and a zero total divides by 1 instead. Example: 7 correct of
        // 9 prints 77%.
        System.out.println("rate: " + correct + "/" + total + " (" + (int)((((float)correct) * 100f) / (total > 0 ? total : 1)) + "%)");
        System.out.println("best: " + correctAsBest + "/" + total + " (" + (int)((((float)correctAsBest) * 100f) / (total > 0 ? total : 1)) + "%)");
        System.out.println();
    }

    public void outputTally()
    {
        System.out.println("TALLY");
        for (Iterator i = tally.keySet().iterator(); i.hasNext(); ) {
            String key = (String)i.next();
            TallyRecord rec = (TallyRecord)tally.get(key);
            // Columns are label, code of its first char, attempts, correct anywhere, and correct
            // as best.
            System.out.println(key + "\t" + (int)key.charAt(0) + "\t" + rec.total + "\t" + rec.correct + "\t" + rec.best);
        } 
        System.out.println();
    }

    /**
     * Takes the strokes of the given model and calls the recognize()
     * method on the associated <CODE> PenCharacterRecognizer </CODE>
     *
     * @param traceModel the model containing the strokes to recognize
     * @see PenCharacterRecognizer#recognize
     */
    public void sendRecognitionRequest(PenStrokeCollectionModel traceModel) throws WmiNoReadAccessException
    {
        sendRecognitionRequest(null, PenStrokeUtil.createStrokeArray(traceModel));
    }

    /**
     * A null or empty traceModel is ignored; otherwise its first element is locked and its canvas
     * looked up. A write lock is taken because the canvas gets attributes and a
     * document update.
     */
    private void sendRecognitionRequest(PenRecognitionData features, PenStrokeModel[] traceModel)
    {
        if (traceModel == null || traceModel.length == 0) {
            return;
        }
        PenCanvasModel canvas = null;
        try {
            WmiModelLock.writeLock(traceModel[0], true);
            canvas = (PenCanvasModel)WmiModelUtil.findAncestorOfClass(traceModel[0], PenCanvasModel.class);
            if (traceModel != null && traceModel.length > 0) {
                // Features are null when called through the public overload, so the strokes are
                // quantized here and reported to listeners.
                if (features == null) {
                    features = recognizer.quantize(traceModel);
                    fireTrainingStepPartialResult(features);
                }
                PenTextCandidateBoxModel result = recognizer.recognize(features, traceModel[0].getDocument(), traceModel, 0, traceModel.length);
                examineResultsAndUpdate(result, canvas);
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.writeUnlock(traceModel[0]);
        }
    }

    /**
     * Candidates are cut to the top 10 and to confidence 0.1 or more before anything is counted.
     * total rises on every call, even when no candidate survives.
     */
    private void examineResultsAndUpdate(PenTextCandidateBoxModel result, PenCanvasModel canvas) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        result.removeChildrenBelowRank(TRAINING_RANKS_TO_CONSIDER);
        result.removeChildrenBelowConfidence(0.1f);
        int n = result.getChildCount();

        int correctIndex = -1;
        WmiAttributeSet canvasAttrs = canvas.getAttributesForRead(); 
        // This label is the one the insertion preprocessor attached to the canvas.
        String rawLabel = (String)canvasAttrs.getAttribute("training-data");
        String details = (String)canvasAttrs.getAttribute("training-details");

        String[] rec = new String[n];

        ++total;
        if (result != null && n > 0) {
            PenTextBoxModel textModel;
            String r;
            TallyRecord currentTally = (TallyRecord)tally.get(rawLabel);
            boolean foundCorrect = false;
            boolean foundCorrectAsBest = false;

            if (currentTally == null) {
                currentTally = new TallyRecord();
                tally.put(rawLabel, currentTally);
            }

            for (int i = 0; i < n; i++) {
                textModel = (PenTextBoxModel)result.getChild(i);
                r = textModel.getContents();
                if (r != null && rawLabel != null) {
                    // Every candidate equal to the label adds to correct, so duplicate contents
                    // count more than once. correctIndex ends at the last match, or -1 if there is
                    // none.
                    if (rawLabel.equals(r)) {
                        if (i == 0) {
                            ++correctAsBest;
                            foundCorrectAsBest = true;
                        }
                        ++correct;
                        foundCorrect = true;
                        correctIndex = i;
                    }
                    // Only the first char of each candidate is stored. Entries stay null where
                    // contents or the label are null.
                    rec[i] = Character.toString(r.charAt(0));
                }
            }

            currentTally.total += 1;
            if (foundCorrect) {
                ++currentTally.correct;
                if (foundCorrectAsBest) {
                    ++currentTally.best;
                }
            }

            // The candidate chars and the matching index are stored on the canvas, then
            // update(null) applies the change to the document.
            canvas.addAttribute("__rec_results", rec);
            canvas.addAttribute("__rec_results_correct_index", new Integer(correctIndex));
            try {
                canvas.getDocument().update(null);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            }
        }

        // Printed even when no candidate survived the trimming.
        if (verboseRecognition) {
            outputResults(result, rawLabel, details);
        }
    }

    /**
     * Returns true if the next ink collected by the user should be on a new surface model,
     * or false if the ink data should be added to an existing surface model.
     * @param stroke the model that is currently being edited.
     * @return true if the canvas containing the given model is the last child of its parent,
     * false otherwise.
     */
    public boolean shouldInsertNewInkRegion(PenStrokeCollectionModel stroke)
    {
        // Returns false when no canvas ancestor exists or the read lock fails.
        PenCanvasModel canvas;
        WmiCompositeModel parent;
        boolean rv = false;

        try {
            WmiModelLock.readLock(stroke, true);
            canvas = (PenCanvasModel)WmiModelUtil.findAncestorOfClass(stroke, PenCanvasModel.class);
            if (canvas != null) {
                parent = canvas.getParent();
                rv = parent.indexOf(canvas) == (parent.getChildCount() - 1);
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.readUnlock(stroke);
        }

        return rv;
    }



    // PENTRAININGCONTROLLER INTERFACE METHODS 

    public void setRecognitionData(PenRecognitionData data)
    {
        // A confusion matrix or composite data (the training recognizer's own kind) is accepted.
        // Any other data is ignored without notifying listeners.
        if (data instanceof PenConfusionMatrix || data instanceof PenCompositeRecognizerData) {
            recognitionData = data;
            if (recognizer != null) {
                recognizer.setDatabase(data);
            }
            fireTrainingStepPartialResult(recognitionData);
        }
    }

    public PenRecognitionData getRecognitionData()
    {
        return recognitionData;
    }

    public PenCharacterDatabase getCharacterDatabase()
    {
        return lexicon;
    }

    public int getTotalRecognitionCount()
    {
        return total;
    }

    public int getCorrectRecognitionCount()
    {
        return correct;
    }

    public int getCorrectAsBestRecognitionCount()
    {
        return correctAsBest;
    }

    public void resetRecognitionCount()
    {
        // Per-label tally records are not cleared here.
        total = correct = correctAsBest = 0;
    }

    public void setVerboseRecognition(boolean verbosity)
    {
        verboseRecognition = verbosity;
    }

    /**
     * Adds a PenTrainingListener to receive notifications of training events
     */
    public void addTrainingListener(PenTrainingListener l)
    {
        trainingListeners.add(l);
    }

    /**
     * Removes a PenTrainingListener from receiving notifications of training events
     */
    public void removeTrainingListener(PenTrainingListener l)
    {
        trainingListeners.remove(l);
    }

    /**
     * Sends notification to any PenTrainingListeners that a training step has completed
     */
    protected void fireTrainingStepComplete(PenRecognitionData features)
    {
        // Listeners are called in the order they were added.
        for (int i = 0; i < trainingListeners.size(); i++) {
            ((PenTrainingListener)trainingListeners.get(i)).trainingStepComplete(features);
        }
    }

    /**
     * Sends notification to any PenTrainingListeners that a (partial) training step has completed
     */
    protected void fireTrainingStepPartialResult(PenRecognitionData features)
    {
        for (int i = 0; i < trainingListeners.size(); i++) {
            ((PenTrainingListener)trainingListeners.get(i)).trainingStepPartialResult(features);
        }
    }



    /**
     * -----------------------------------------------------------------------------------------
     * -----------------------------------------------------------------------------------------
     * Major controller method calls are set up above with these support methods
     * below...
     * -----------------------------------------------------------------------------------------
     * -----------------------------------------------------------------------------------------
     */

    /**
     * Adds a custom InsertPreprocessor to the InsertTrainingCanvas command for storing training data
     */
    private void addInsertionPreprocessor()
    {
        // The registered command must be a PenInsertTrainingCanvas for this cast. If the command
        // is absent, no preprocessor is added.
        PenInsertTrainingCanvas insertCmd = (PenInsertTrainingCanvas)WmiCommand.getCommandInstance("Insert.TrainingCanvas");
        if (insertCmd != null) {
            insertCmd.addPreprocessor(new TrainingControllerInsertPreprocessor());
        }
    }

    private void initTrainingData(String lexiconPath, String dataset)
    {
        // With a null path the default database is used and the dataset argument is ignored.
        if (lexiconPath != null) {
            lexicon = new PenCharacterDatabase(dataset, lexiconPath);
        } else {
            lexicon = new PenCharacterDatabase();
        }
        lexiconIterator = lexicon.randomIterator();
    }



    /**
     * This inner class implements an InsertPreprocessor for the InsertTrainingCanvas command.
     * Calling preprocess() on a WmiModel will cause that WmiModel to get a training datum
     * attribute added before that model is inserted into the WmiDocumentModel tree.
     */
    private class TrainingControllerInsertPreprocessor implements PenInsertionPreprocessor
    {
        /**
         * Inserts a training datum attribute into the given model
         *
         * @param model a <CODE> WmiModel </CODE> to receive the training datum attribute
         */
        public void preprocess(WmiModel model) throws WmiNoWriteAccessException
        {
            // Restarting with a new random order keeps labels cycling however many canvases are
            // inserted.
            if (!lexiconIterator.hasNext()) {
                lexiconIterator = lexicon.randomIterator();
            }
            Integer rand = (Integer)lexiconIterator.next();
            classification = lexicon.getCharacterXMLName(rand);
            // An entity reference of the form &name; loses its first and last chars and is mapped
            // to its single Unicode character.
            if (classification.startsWith("&")) {
                 // strip the ampersand and the semicolon
                classification = classification.substring(1, classification.length() - 1);
                classification = Character.toString(WmiMathEntityNameMapper.getUnicodeCharacter(classification));
            }
            // examineResultsAndUpdate reads these two attributes back from the canvas to score
            // recognition.
            model.addAttribute("training-data", classification);
            model.addAttribute("training-details", lexicon.getCharacterDescription(rand));
        }
    }

    /**
     * Counts per label. best never exceeds correct, and correct never exceeds total.
     */
    private static class TallyRecord
    {
        private int correct = 0;
        private int best = 0;
        private int total = 0;
    }

}
