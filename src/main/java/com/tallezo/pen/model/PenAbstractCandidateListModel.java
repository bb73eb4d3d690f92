/*
 * Adds two bulk confidence operations to the array-based candidate list used by the pen models.
 * normalize scales every candidate's confidence by the best candidate's, and changeAllConfidences
 * shifts every confidence by a fixed amount. Both read each child's confidence with getConfidence
 * and write it back with changeConfidence. Read errors and missing children are logged rather than
 * thrown, so a failure part way through leaves the earlier candidates already changed.
 * WmiNoWriteAccessException still reaches the caller.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCandidateModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

/**
 * Base class for candidate list models for the pen system
 *
 */
public abstract class PenAbstractCandidateListModel extends WmiAbstractArrayCandidateModel {


    public PenAbstractCandidateListModel(WmiMathDocumentModel document) {
        super(document);
    }

    /**
     * @see com.tallezo.mathdoc.model.WmiAbstractArrayCandidateModel#normalize()
     */
    public void normalize() throws WmiNoWriteAccessException {
        try {
            WmiModel bestCandidate = getBestCandidate();
            if (bestCandidate != null) {
                float bestCandidateConfidence = getConfidence(bestCandidate);
                // Skipped when the best confidence is zero or negative, which avoids dividing by
                // zero or flipping signs; the confidences then stay unchanged.
                if (bestCandidateConfidence > 0) {
                    WmiModel[] candidates = getChildren();
                    for (int i = 0; i < getChildCount(); i++) {
                        // Null entries in the child array are skipped.
                        if (candidates[i] != null) {
                            float confidence = getConfidence(candidates[i]);
                            // Dividing by the best score makes the best candidate 1.0; with best
                            // 0.8 and another at 0.4, they become 1.0 and 0.5.
                            changeConfidence(candidates[i], confidence/bestCandidateConfidence);
                        }
                    }
                }
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiModelNoSuchChildException e) {
            WmiErrorLog.log(e);
        }
    }

    /**
     * Go through and change all of the confidences
     *
     * @param confidenceMod the amount added to each candidate's confidence
     */
    public void changeAllConfidences(float confidenceMod) throws WmiNoWriteAccessException {
        try {
            WmiModel[] candidates = getChildren();
            for (int i = 0; i < getChildCount(); i++) {
                if (candidates[i] != null) {
                    // Plain addition with no clamping, so 0.5 with a mod of -0.7 gives -0.2.
                    float newConfidence = getConfidence(candidates[i]) + confidenceMod;
                    changeConfidence(candidates[i], newConfidence);
                }
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiModelNoSuchChildException e) {
            WmiErrorLog.log(e);
        }
    }
}
