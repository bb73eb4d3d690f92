/*
 * Runs the two structural steps on a box of ink. PenGroupingStructuralRecognizer builds a
 * structural box tree, and PenGeometricBaselineConverter turns that tree into a baseline region
 * tree, returned as PenRecognitionData. recognize hands the intermediate box tree to the caller
 * through its out array. recognizePostGeometric can also be called alone on a tree obtained
 * earlier. Apart from the document access exceptions, failures give null rather than an exception.
 */
package com.tallezo.pen.recognition.structural;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.structural.geometric.PenGroupingStructuralRecognizer;
import com.tallezo.pen.recognition.structural.transform.PenGeometricBaselineConverter;
import com.tallezo.pen.recognition.structural.transform.PenTransformException;

/**
 * Structural recognition of ink: geometric grouping into a tree of structural boxes, then
 * conversion of that tree into a baseline tree (a PenRegionNode).
 */
public class PenStructuralRecognizer {

    public PenStructuralRecognizer() {
    }

    /**
     * Groups the strokes (or boxes) of box and converts the result. When out has room, out[0]
     * receives the structural box tree. Returns null when nothing could be grouped or converted.
     */
    public PenRecognitionData recognize(PenCompositeBoxModel box, WmiModel[] out)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenStructuralBoxModel tree = new PenGroupingStructuralRecognizer().recognize(box);
        // out[0] is written even when the tree is null, which replaces any earlier value; a null
        // or empty out array is left unfilled.
        if (out != null && out.length > 0) {
            out[0] = tree;
        }
        return tree != null ? recognizePostGeometric(tree) : null;
    }

    /**
     * Converts a structural box tree into a baseline tree, or null when it is empty or cannot be
     * converted.
     */
    public PenRecognitionData recognizePostGeometric(PenStructuralBoxModel root)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (root == null || root.getChildCount() == 0) {
            return null;
        }
        try {
            return PenGeometricBaselineConverter.convertBox(root);
        } catch (PenTransformException e) {
            WmiErrorLog.log(e);
            return null;
        }
    }
}
