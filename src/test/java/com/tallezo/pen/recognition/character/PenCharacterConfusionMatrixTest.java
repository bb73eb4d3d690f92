/*
 * Checks that the character confusion matrix keeps a count per label for each observation and
 * ranks labels by count. It also checks that a recognizer built on that matrix turns the counts
 * into candidate boxes with relative confidences. Training goes through the recognizer, lookup
 * through the matrix itself, so both are shown to share one table.
 */
package com.tallezo.pen.recognition.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenConfusionMatrix.ClassificationMapEntry;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;

import org.junit.jupiter.api.Test;

class PenCharacterConfusionMatrixTest {

    /**
     * Training the same observation (equal token lists, not the same object) under two labels
     * counts per label in one row; lookup gives the larger count first with its share of the row;
     * the recognizer turns the counts into candidate confidences relative to the largest count.
     */
    @Test
    void countsLabelsPerObservationAndRanksCandidatesByCount() throws Exception {
        // The matrix is made with the feature-based recognizer's identifier and passed to the
        // factory, so the recognizer's addResult writes into this same object.
        PenCharacterConfusionMatrix matrix = new PenCharacterConfusionMatrix(PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID);
        PenCharacterRecognizer recognizer = PenCharacterRecognizerFactory.createMathCharacterRecognizer(matrix);
        // Each call builds a new feature list from the same text, so rows are shared by equality
        // of token lists and not by object identity.
        recognizer.addResult(PenStrokeFeatureList.createFromString("LINE-E / LINE-S /"), "+");
        recognizer.addResult(PenStrokeFeatureList.createFromString("LINE-E / LINE-S /"), "t");
        recognizer.addResult(PenStrokeFeatureList.createFromString("LINE-E / LINE-S /"), "t");
        recognizer.addResult(PenStrokeFeatureList.createFromString("LINE-E /"), "-");

        // The row holds "+" once and "t" twice; the row total is 3.
        ClassificationMapEntry[] row = matrix.lookup(PenStrokeFeatureList.createFromString("LINE-E / LINE-S /"));
        assertEquals(2, row.length);
        assertEquals("t", row[0].classification);
        assertEquals(2, row[0].count);
        // The share is the count over the row total: 2 / 3 for "t".
        assertEquals(2f / 3, row[0].confidence, 1e-6);
        assertEquals("+", row[1].classification);
        assertEquals(1, row[1].count);
        // Two distinct observations were trained: the two-line list and the single "LINE-E /".
        assertEquals(2, matrix.getObservationArray(new Object[0]).length);
        // An observation never trained gives null rather than an empty row.
        assertNull(matrix.lookup(PenStrokeFeatureList.createFromString("LOOP /")));

        PenDocumentModel doc = new PenDocumentModel();
        // Recognition creates text box models in the document, so its write lock is taken first
        // and released in finally.
        WmiModelLock.writeLock(doc, true);
        try {
            PenTextCandidateBoxModel result = recognizer.recognize(
                PenStrokeFeatureList.createFromString("LINE-E / LINE-S /"), doc, new PenStrokeModel[0], 0, 0);
            PenTextBoxModel best = (PenTextBoxModel) result.getChild(0);
            assertEquals("t", best.getContents());
            // Confidences here are relative to the largest count in the row: "t" has 2 / 2 = 1.
            assertEquals(1f, result.getConfidence(best), 1e-6);
            // "+" gets 1 / 2 = 0.5, unlike its 1 / 3 share of the row from lookup.
            assertEquals(0.5f, result.getConfidence(result.getChild(1)), 1e-6);
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }
}
