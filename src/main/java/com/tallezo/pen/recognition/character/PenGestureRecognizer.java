/*
 * Detects an equals sign from two short horizontal strokes. recognizeGesture tokenizes each short
 * stroke and measures its distance from a single left-to-right line. It stores that distance in
 * lastLineMatch so the next call can use it. When both the current and the previous short stroke
 * match closely, and the collection child two from the end lines up in x, y and width, the method
 * returns EQUALS. Calls must come in stroke order, because lastLineMatch refers to the most recent
 * short stroke passed in.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureTokenizer;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.geom.Rectangle2D;

public class PenGestureRecognizer {
    
    /**
     * A stroke with more packets than this is never a gesture candidate, and lastLineMatch is then
     * left unchanged.
     */
    private static final int GESTURE_THRESHHOLD = 20;

    public static final String NONE = "";
    public static final String EQUALS = "=";

    /** One left-to-right line, as the tokenizer gives for a short horizontal stroke. */
    private static final PenStrokeFeatureList H_LINE = PenStrokeFeatureList.createFromString("LINE-E /");
    /**
     * Starting at 1.0 means the first short stroke can never complete an equals sign on its own.
     */
    private double lastLineMatch = 1.0D;
    
    public PenGestureRecognizer() {

    }

    public PenGestureRecognizer(String targetExpression) {
    }

    private boolean diffLessThan(double value1, double value2, double tollerance) {
        return (Math.abs(value1 - value2) < tollerance);
    }

    public String recognizeGesture(PenStrokeModel newStroke, PenStrokeCollectionModel strokes) throws WmiNoReadAccessException {
        String gesture = NONE;

        if (newStroke.getPacketCount() <= GESTURE_THRESHHOLD) {
            double match;
            match = PenStrokeFeatureTokenizer.tokenize(newStroke, 0.8D).distance(H_LINE);
            // Both matches must be under 0.3; more than one child is required so the index
            // getChildCount() - 2 exists.
            if ((match < 0.3) && (lastLineMatch < 0.3) && (strokes.getChildCount() > 1)) {
                PenStrokeModel oldLine1 = null;
                PenStrokeModel oldLine2 = null;
                Rectangle2D newBounds, oldBounds1;
                newBounds = PenStrokeUtil.getBounds(newStroke);
                oldBounds1 = PenStrokeUtil.getBounds((PenStrokeModel) strokes.getChild(strokes.getChildCount() - 2));

                // Example: a new line at x=50, y=120, width 40 against an old one at x=55, y=100,
                // width 45 passes all three tolerances (10, 100, 10).
                if ((diffLessThan(newBounds.getX(), oldBounds1.getX(), 10)) && (diffLessThan(newBounds.getY(), oldBounds1.getY(), 100))
                    && (diffLessThan(newBounds.getWidth(), oldBounds1.getWidth(), 10))) {
                    gesture = EQUALS;
                }
            }
            lastLineMatch = match;
        }
        return gesture;
    }
}
