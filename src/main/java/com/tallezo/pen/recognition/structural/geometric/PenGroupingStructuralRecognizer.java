/*
 * Builds a structural tree from a composite box. It optionally groups strokes into characters
 * first, runs one enclosure grouping pass, and then alternates horizontal and vertical grouping
 * passes. The alternation stops once the result has a single child or after MAX_PASSES passes, and
 * the result's children are then sorted. Anchors are recomputed before every pass, because each
 * pass returns a newly built root whose boxes differ from the previous one.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

import java.util.Map;

public class PenGroupingStructuralRecognizer {

    /**
     * This strategy is shared by all recognizer instances, unlike the three strategies that each
     * instance creates for itself.
     */
    static private final PenCharacterGroupingStrategy characterStrategy = new PenCharacterGroupingStrategy();
    /**
     * The cap ends the alternation even when the passes never reduce the tree to a single child.
     */
    static private final int MAX_PASSES = 20;
    private PenGroupingStrategy horizontalStrategy;
    private PenGroupingStrategy verticalStrategy;
    private PenGroupingStrategy enclosureStrategy;

    public PenGroupingStructuralRecognizer() {
        this.horizontalStrategy = new PenHorizontalGroupingStrategy();
        this.verticalStrategy = new PenVerticalGroupingStrategy();
        this.enclosureStrategy = new PenEnclosureGroupingStrategy();
    }

    public PenStructuralBoxModel recognize(PenCompositeBoxModel model) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        return this.recognize(model, true);
    }

    PenStructuralBoxModel recognize(PenCompositeBoxModel model, boolean groupCharacters) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // A null or empty model yields null, and no grouping pass runs.
        if (model == null || model.getChildCount() == 0) {
            return null;
        }

        PenDocumentModel doc = (PenDocumentModel)model.getDocument();
        PenStructuralBoxModel out = null;

        // PenGroupingStrategy.recognizeRun passes false here, so boxes already grouped are not
        // regrouped into characters.
        if (groupCharacters && model instanceof PenStrokeCollectionModel) {
            out = characterStrategy.groupStrokes(doc, model, null);
        } else if (model instanceof PenStructuralBoxModel) {
            out = (PenStructuralBoxModel)model;
        }

        Map anchors = PenGroupingAnchorLocator.findAnchors(out);
        out = enclosureStrategy.groupStrokes(doc, out, anchors);

        boolean finished = false;
        int pass = 0;
        PenGroupingStrategy strategy = this.horizontalStrategy;

        // Alternate horizontal and vertical grouping until a single box remains
        while (!finished && pass < MAX_PASSES) {
            anchors = PenGroupingAnchorLocator.findAnchors(out);
            out = strategy.groupStrokes(doc, out, anchors);

            int childCount = out.getChildCount();

            // For example, when a horizontal pass merges every box into one run, the root has one
            // child and the loop ends. Otherwise the next pass uses the other direction.
            if (childCount == 1) {
                finished = true;
            } else {
                if (strategy == this.horizontalStrategy) {
                    strategy = this.verticalStrategy;
                } else {
                    strategy = this.horizontalStrategy;
                }
            }

            pass++;
        }

        out.sortChildren(true);        

        return out;
    }
}
