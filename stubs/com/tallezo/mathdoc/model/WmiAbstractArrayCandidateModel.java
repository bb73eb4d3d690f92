// Stand-in for the absent document framework (com.tallezo.mathdoc): candidates kept sorted by confidence, best first.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** A candidate may be null (a failed result); null entries share one confidence. */
public abstract class WmiAbstractArrayCandidateModel extends WmiAbstractArrayCompositeModel implements WmiCandidateModel {

    private final Map<WmiModel, Float> confidences = new IdentityHashMap<>();

    public WmiAbstractArrayCandidateModel(WmiMathDocumentModel document) {
        super(document);
    }

    /** The first non-null candidate, or null. */
    public WmiModel getBestCandidate() throws WmiNoReadAccessException {
        for (WmiModel m : getChildren()) {
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    public float getConfidence(WmiModel candidate) throws WmiNoReadAccessException, WmiModelNoSuchChildException {
        if (indexOf(candidate) < 0) {
            throw new WmiModelNoSuchChildException("not a candidate: " + candidate);
        }
        return confidence(candidate);
    }

    private float confidence(WmiModel m) {
        Float f = confidences.get(m);
        return f != null ? f.floatValue() : 0f;
    }

    public void changeConfidence(WmiModel candidate, float confidence)
            throws WmiNoWriteAccessException, WmiModelNoSuchChildException {
        try {
            if (indexOf(candidate) < 0) {
                throw new WmiModelNoSuchChildException("not a candidate: " + candidate);
            }
        } catch (WmiNoReadAccessException e) {
            throw new WmiNoWriteAccessException(e.toString());
        }
        confidences.put(candidate, Float.valueOf(confidence));
        resort();
    }

    /** Inserts the candidate (may be null) after every candidate of the same or higher confidence. */
    public void addChild(WmiModel candidate, float confidence) throws WmiNoWriteAccessException {
        try {
            WmiModel[] kids = getChildren();
            int index = 0;
            while (index < kids.length && confidence(kids[index]) >= confidence) {
                index++;
            }
            confidences.put(candidate, Float.valueOf(confidence));
            replaceChildren(new WmiModel[] {candidate}, index, 0);
        } catch (WmiNoReadAccessException | WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }
    }

    /** Keeps only the best n candidates. */
    public void removeChildrenBelowRank(int n) {
        try {
            int count = getChildCount();
            if (n >= 0 && count > n) {
                removeChildren(n, count - n);
            }
        } catch (WmiNoReadAccessException | WmiNoWriteAccessException | WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }
    }

    public void removeChildrenBelowConfidence(float threshold) {
        try {
            WmiModel[] kids = getChildren();
            for (int i = kids.length - 1; i >= 0; i--) {
                if (confidence(kids[i]) < threshold) {
                    removeChildren(i, 1);
                    confidences.remove(kids[i]);
                }
            }
        } catch (WmiNoReadAccessException | WmiNoWriteAccessException | WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }
    }

    /** Scales the confidences so that the best is 1. */
    public void normalize() throws WmiNoWriteAccessException {
        float best = 0f;
        for (Float f : confidences.values()) {
            best = Math.max(best, f.floatValue());
        }
        if (best > 0f) {
            for (Map.Entry<WmiModel, Float> e : confidences.entrySet()) {
                e.setValue(Float.valueOf(e.getValue().floatValue() / best));
            }
        }
    }

    private void resort() throws WmiNoWriteAccessException {
        try {
            WmiModel[] kids = getChildren();
            List<WmiModel> sorted = new ArrayList<>(Arrays.asList(kids));
            sorted.sort((a, b) -> Float.compare(confidence(b), confidence(a)));
            if (!sorted.equals(Arrays.asList(kids))) {
                replaceChildren(sorted.toArray(new WmiModel[0]), 0, kids.length);
            }
        } catch (WmiNoReadAccessException | WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }
    }
}
