/*
 * Checks what the stroke tokenizer makes of simple drawn shapes. The stroke and circle helpers
 * build strokes of evenly spaced packets in one shared document, and tokens runs the tokenizer at
 * its middle smoothness under that document's write lock. It prints the token list, the stroke
 * count and the quadrant mask as one string to compare.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;

import org.junit.jupiter.api.Test;

class PenStrokeFeatureTokenizerTest {

    private final PenDocumentModel doc = new PenDocumentModel();

    /** A stroke through the given corners (x0, y0, x1, y1, ...), y down, 2 units between packets. */
    private PenStrokeModel stroke(double... xy) throws Exception {
        PenStrokeModel stroke = new PenStrokeModel(doc);
        // The loop stops while a next corner still exists, so each pass draws one segment from
        // corner i / 2 to the next one.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            double length = Math.hypot(xy[i + 2] - xy[i], xy[i + 3] - xy[i + 1]);
            // Example: from (10, 50) to (110, 50) the length is 100, so n = 50 and packets fall at
            // x = 10, 12, ..., 108; a segment shorter than 4 still gets one packet.
            int n = Math.max(1, (int) (length / 2));
            for (int k = 0; k < n; k++) {
                // k stops before n, so a segment leaves out its end corner, and a shared corner is
                // never added twice.
                stroke.addPacket((float) (xy[i] + (xy[i + 2] - xy[i]) * k / n), (float) (xy[i + 1] + (xy[i + 3] - xy[i + 1]) * k / n));
            }
        }
        // The last corner is added once here, so the stroke ends exactly on it.
        stroke.addPacket((float) xy[xy.length - 2], (float) xy[xy.length - 1]);
        return stroke;
    }

    private PenStrokeModel circle(double cx, double cy, double r) throws Exception {
        PenStrokeModel stroke = new PenStrokeModel(doc);
        // Sixty-one packets, 6 degrees apart, so the last packet repeats the first and closes the
        // circle.
        for (int k = 0; k <= 60; k++) {
            double a = 2 * Math.PI * k / 60;
            stroke.addPacket((float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)));
        }
        return stroke;
    }

    private String tokens(PenStrokeModel... strokes) throws Exception {
        WmiModelLock.writeLock(doc, true);
        try {
            PenStrokeFeatureList list = PenStrokeFeatureTokenizer.tokenize(strokes, PenStrokeFeatureTokenizer.MID_SMOOTHNESS);
            // toBinaryString prints the highest set bit first and drops leading zeros, so "111"
            // means only bits 0, 1 and 2 are set.
            return list.toString() + " | " + list.getStrokeCount() + " | " + Integer.toBinaryString(list.getQuadrants());
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }

    /**
     * Shapes follow the pen's direction, a corner splits a stroke into two lines, each stroke ends
     * with "/", and the quadrant mask marks the cells of a 3 x 3 grid (row by row, bit 0 at the top
     * left) that the ink passes through.
     */
    @Test
    void tokenizesShapesStrokeEndsAndQuadrants() throws Exception {
        assertEquals("LINE-E / | 1 | 111", tokens(stroke(10, 50, 110, 50)));
        assertEquals("LINE-W / | 1 | 111", tokens(stroke(110, 50, 10, 50)));
        // For the L shape, 111001001 sets bits 0, 3 and 6 for the left column and 6, 7 and 8 for
        // the bottom row.
        assertEquals("LINE-S LINE-E / | 1 | 111001001", tokens(stroke(10, 10, 10, 110, 110, 110)));
        assertEquals("LINE-SE / LINE-SW / | 2 | 101010101", tokens(stroke(10, 10, 110, 110), stroke(110, 10, 10, 110)));
        // For the plus, 10111010 sets bits 1, 3, 4, 5 and 7: the middle column and the middle row.
        assertEquals("LINE-E / LINE-S / | 2 | 10111010", tokens(stroke(10, 60, 110, 60), stroke(60, 10, 60, 110)));
        assertEquals("LOOP / | 1 | 111101111", tokens(circle(60, 60, 50)));
        // The stroke runs from the top right around the left side to the bottom right, and the
        // right column's middle cell, bit 5, stays empty.
        assertEquals("CURVE-W-CCW / | 1 | 111001111", tokens(stroke(100, 20, 60, 10, 20, 30, 10, 60, 20, 90, 60, 110, 100, 100)));
    }
}
