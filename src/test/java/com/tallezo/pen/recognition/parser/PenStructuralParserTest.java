/*
 * Lays out handwriting samples as ink in a write-locked document, runs
 * PenRecognitionController.recognizeMath on it and compares the best candidate's MathML with
 * expected strings. The first slot of the array handed to recognition receives the structural box
 * tree. The tests cover operator precedence, long chains, a leading sign, scripts, fractions and
 * the two cases that yield no result.
 */
package com.tallezo.pen.recognition.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.pen.controller.recognition.PenRecognitionController;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.PenHandwritingSamples;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

import org.junit.jupiter.api.Test;

/**
 * The grouping and parsing rules behind Recognition > Math: handwritten characters of the
 * training samples laid out as expressions go through PenRecognitionController.recognizeMath
 * (structural recognizer, then structural parser) and come back as MathML.
 */
class PenStructuralParserTest {

    /** The MathML of the best candidate, or null when nothing was recognized; box[0] gets the box tree. */
    private static String recognize(WmiModel[] box, String... tokens) throws Exception {
        // The ink is built and recognized under the write lock, which is released in finally even
        // if recognition throws.
        PenDocumentModel doc = new PenDocumentModel();
        WmiModelLock.writeLock(doc, true);
        try {
            // The character before # in each token is the symbol expected in the MathML; tokens
            // are listed and placed left to right.
            PenStrokeCollectionModel ink = PenHandwritingSamples.collection(doc, PenHandwritingSamples.layout(100, 50, tokens));
            WmiCandidateModel result = new PenRecognitionController().recognizeMath(ink, box);
            // Null is returned both when there is no ink and when the box tree cannot be
            // converted, as the last test shows.
            if (result == null) {
                return null;
            }
            WmiMathModel best = (WmiMathModel) result.getBestCandidate();
            // The invisible-times character U+2062 is spelled as its entity so that the expected
            // strings stay readable.
            return best.getMathML().replace("\u2062", "&InvisibleTimes;");
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }

    private static String recognize(String... tokens) throws Exception {
        // A throwaway two-slot array for tests that ignore the box tree.
        return recognize(new WmiModel[2], tokens);
    }

    @Test
    void operatorsGroupByPrecedence() throws Exception {
        // "=" binds loosest: (x - c) = y
        assertEquals("<math><mrow><mrow><mi>x</mi><mo>-</mo><mi>c</mi></mrow><mo>=</mo><mi>y</mi></mrow></math>",
                recognize("x#3@0,0", "-#0@70,0", "c#0@140,0", "=#2@210,0", "y#3@280,0"));
        // juxtaposition binds tighter than "+": a + (b c)
        assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mrow><mi>b</mi><mo>&InvisibleTimes;</mo><mi>c</mi></mrow></mrow></math>",
                recognize("a#0@0,0", "+#1@90,0", "b#0@180,0", "c#0@240,0"));
        // a parenthesised sum times a factor
        assertEquals("<math><mrow><mrow><mo>(</mo><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow><mo>)</mo></mrow>"
                + "<mo>&InvisibleTimes;</mo><mi>c</mi></mrow></math>",
                recognize("(#0@0,0", "a#0@30,0", "+#1@90,0", "b#2@150,0", ")#1@200,0", "c#3@240,0"));
    }

    @Test
    void aLongChainKeepsEveryOperand() throws Exception {
        // a + b = (c + x) + y: the last "+ y" is not lost
        assertEquals("<math><mrow><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow><mo>=</mo><mrow><mrow><mi>c</mi><mo>+</mo><mi>x</mi></mrow>"
                + "<mo>+</mo><mi>y</mi></mrow></mrow></math>",
                recognize("a#0@0,0", "+#1@70,0", "b#0@140,0", "=#2@210,0", "c#0@280,0", "+#1@350,0", "x#3@420,0", "+#2@490,0", "y#3@560,0"));
    }

    @Test
    void aSignFirstInBracketsIsPrefix() throws Exception {
        // A minus right after "(" with nothing before it becomes a prefix sign inside its own
        // mrow, not a binary operator.
        assertEquals("<math><mrow><mo>(</mo><mrow><mo>-</mo><mi>x</mi></mrow><mo>)</mo></mrow></math>",
                recognize("(#0@0,0", "-#0@40,0", "x#3@110,0", ")#1@170,0"));
    }

    @Test
    void smallRaisedOrLoweredCharactersBecomeScripts() throws Exception {
        assertEquals("<math><msup><mi>x</mi><mi>y</mi></msup></math>", recognize("x#1@0,0", "y#0@55,-60,0.6"));
        // These cases differ mainly in the second coordinate of a: -50 makes it a superscript, 80
        // a subscript and 40 a plain factor. So the baseline band around x reaches at least 40 and
        // ends before 80.
        assertEquals("<math><msup><mi>x</mi><mi>a</mi></msup></math>", recognize("x#1@0,0", "a#2@55,-50,0.5"));
        assertEquals("<math><msub><mi>x</mi><mrow><mi>a</mi></mrow></msub></math>", recognize("x#1@0,0", "a#1@55,80,0.5"));
        // the same small "a" on the baseline is a plain factor
        assertEquals("<math><mrow><mi>x</mi><mo>&InvisibleTimes;</mo><mi>a</mi></mrow></math>", recognize("x#1@0,0", "a#1@55,40,0.5"));
    }

    @Test
    void aBarWithCharactersAboveAndBelowIsAFraction() throws Exception {
        WmiModel[] box = new WmiModel[2];
        // The bar lies between a placed above it and b placed below, so the three become
        // numerator, bar and denominator.
        assertEquals("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>", recognize(box, "a#1@0,-70", "-#2@-10,0", "b#1@5,110"));
        // The box tree is handed out through the array alongside the MathML.
        assertTrue(box[0] instanceof PenStructuralBoxModel);
    }

    @Test
    void inkTheGroupingCannotConvertOrNoInkGivesNoResult() throws Exception {
        // A bar far below one character and just above another: the box tree starts with a script
        // run, which the baseline conversion refuses; that is logged and nothing is recognized.
        WmiModel[] box = new WmiModel[2];
        assertNull(recognize(box, "a#1@0,-70", "-#2@-10,0,1.3", "c#1@5,40"));
        assertNotNull(box[0], "the box tree is still handed out for display");
        // No strokes: no box tree and no result.
        box = new WmiModel[2];
        // With no tokens there is no ink, so neither a box tree nor a result is produced.
        assertNull(recognize(box));
        assertNull(box[0]);
    }
}
