/*
 * Holds the token sequence produced for handwritten strokes and compares such sequences for
 * recognition. Tokens are PenStrokeShape objects and the single STROKE_END marker; callers append
 * shapes, markers or whole lists, and createFromString rebuilds a list from text. distance gives a
 * 0..1 edit distance for matching, while equals and hashCode use only shape ids, markers and the
 * quadrant mask, so lists can serve as keys. StrokeEnd keeps one marker instance across
 * serialization, which the identity test in getStrokeCount relies on.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Rectangle;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The tokens of one or more strokes: shapes in drawing order, with a stroke-end marker after each
 * stroke, plus the 3x3 quadrant occupancy mask and the original ink bounds.
 * <p>
 * Two lists are equal when their tokens (shape canonical ids and markers) and quadrant masks are
 * equal; bounds, confidence and critical points are ignored.
 */
public class PenStrokeFeatureList implements PenRecognitionData {

    private static final long serialVersionUID = -7496622478051001413L;

    public static final String FILE_EXTENSION = "featurelist";

    /** The token that ends each stroke. It is not a shape. */
    public static final Object STROKE_END = StrokeEnd.INSTANCE;

    /**
     * Only shapes and STROKE_END ever enter this list, since appendToken drops null; appendList
     * adds the other list's token objects themselves.
     */
    private ArrayList tokens = new ArrayList();
    private Rectangle bounds;
    private int quadrants;
    private float confidence;
    /** metric key ("baseline", "lower-case-height") -> token index */
    private HashMap criticalPoints = new HashMap();

    public PenStrokeFeatureList() {
    }

    /**
     * Rebuilds the tokens from the text {@link #toString()} gives: shape names and "/" for a
     * stroke end, separated by spaces.
     *
     * @throws IllegalArgumentException for an unknown token
     */
    public static PenStrokeFeatureList createFromString(String text) {
        PenStrokeFeatureList list = new PenStrokeFeatureList();
        // Splits on any run of whitespace after trimming; an empty or blank text gives one empty
        // part, which is skipped, so the result is an empty list.
        String[] parts = text.trim().split("\\s+");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (parts[i].equals(StrokeEnd.TEXT)) {
                list.endStroke();
            } else {
                // A null from createFromString means the name is unknown, and the whole parse then
                // fails instead of dropping the token.
                PenStrokeShape shape = PenStrokeShape.createFromString(parts[i]);
                if (shape == null) {
                    throw new IllegalArgumentException("unknown stroke token: " + parts[i]);
                }
                list.appendToken(shape);
            }
        }
        return list;
    }

    /** Appends a shape; null is ignored. */
    public void appendToken(PenStrokeShape shape) {
        if (shape != null) {
            tokens.add(shape);
        }
    }

    /** Appends a stroke-end marker. */
    public void endStroke() {
        tokens.add(STROKE_END);
    }

    /** Appends all tokens of another list. */
    public void appendList(PenStrokeFeatureList other) {
        if (other != null) {
            tokens.addAll(other.tokens);
        }
    }

    /** @return the shapes and stroke-end markers in order */
    public Object[] toArray() {
        return tokens.toArray();
    }

    /** @return an iterator over all tokens, stroke-end markers included */
    public Iterator getShapeIterator() {
        // The iterator cannot remove tokens; calling remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(tokens).iterator();
    }

    /** @return the number of strokes (stroke-end markers) */
    public int getStrokeCount() {
        int count = 0;
        for (int i = 0; i < tokens.size(); i++) {
            // Identity comparison is enough because every marker, deserialized ones included, is
            // StrokeEnd.INSTANCE.
            if (tokens.get(i) == STROKE_END) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks the token at index (an index into the token sequence) as the one that carries the
     * given metric ("lower-case-height" or "baseline").
     */
    public void setCriticalPointsForIndex(int index, String key) {
        // A later call with the same key replaces the earlier index.
        criticalPoints.put(key, Integer.valueOf(index));
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /** @return the 9-bit occupancy mask of the 3x3 grid, row by row */
    public int getQuadrants() {
        return quadrants;
    }

    public void setQuadrants(int quadrants) {
        this.quadrants = quadrants;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * Token edit distance normalized to 0..1: inserting or deleting a token costs 1, a shape for
     * a shape costs their distance, a marker for a marker 0 and a marker for a shape 1; the total
     * is divided by the longer length.
     */
    public double distance(PenStrokeFeatureList other) {
        int n = tokens.size();
        int m = other.tokens.size();
        // Two empty lists are at distance 0; returning here also avoids dividing by zero below.
        if (n == 0 && m == 0) {
            return 0;
        }
        // Only two rows of the edit table are kept and swapped each step, so memory grows with m
        // alone.
        double[] prev = new double[m + 1];
        double[] curr = new double[m + 1];
        for (int j = 0; j <= m; j++) {
            // Row 0: turning an empty prefix into j tokens costs j insertions.
            prev[j] = j;
        }
        for (int i = 1; i <= n; i++) {
            curr[0] = i;
            Object a = tokens.get(i - 1);
            for (int j = 1; j <= m; j++) {
                double sub = prev[j - 1] + tokenDistance(a, other.tokens.get(j - 1));
                // Takes the cheapest of substitution, deletion (prev[j] + 1) and insertion (curr[j
                // - 1] + 1).
                curr[j] = Math.min(sub, Math.min(prev[j] + 1, curr[j - 1] + 1));
            }
            // After the swap prev holds the row just computed, so prev[m] at the end is the full
            // distance.
            double[] t = prev;
            prev = curr;
            curr = t;
        }
        // "/ /" against "/" costs one deletion, giving 1 / max(2, 1) = 0.5. The cap keeps the
        // result at most 1.0 even when shape distances push the total above the longer length.
        return Math.min(1.0, prev[m] / Math.max(n, m));
    }

    private static double tokenDistance(Object a, Object b) {
        if (a instanceof PenStrokeShape && b instanceof PenStrokeShape) {
            return ((PenStrokeShape) a).distance((PenStrokeShape) b);
        } else if (a instanceof PenStrokeShape || b instanceof PenStrokeShape) {
            return 1;
        }
        return 0;
    }

    public String getSerializedFileExtension() {
        return FILE_EXTENSION;
    }

    private static int tokenKey(Object token) {
        // Markers map to -1 in both equals and hashCode.
        return token instanceof PenStrokeShape ? ((PenStrokeShape) token).getCanonicalOrderId() : -1;
    }

    public boolean equals(Object other) {
        if (!(other instanceof PenStrokeFeatureList)) {
            return false;
        }
        PenStrokeFeatureList o = (PenStrokeFeatureList) other;
        // Lengths are compared first, so the loop below can index both lists with the same i.
        if (quadrants != o.quadrants || tokens.size() != o.tokens.size()) {
            return false;
        }
        for (int i = 0; i < tokens.size(); i++) {
            // Shapes are compared by canonical order id only, so two different shape objects with
            // the same id count as equal.
            if (tokenKey(tokens.get(i)) != tokenKey(o.tokens.get(i))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Starts from the quadrant mask and folds in the same keys equals compares, so equal lists
        // always hash alike.
        int h = quadrants;
        for (int i = 0; i < tokens.size(); i++) {
            h = 31 * h + tokenKey(tokens.get(i));
        }
        return h;
    }

    /** @return the tokens separated by spaces, "/" for a stroke end */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Each token prints through its own toString; markers print as "/", which
            // createFromString reads back as endStroke.
            sb.append(tokens.get(i));
        }
        return sb.toString();
    }

    /**
     * The stroke-end marker: one shared instance, also after deserialization.
     */
    private static final class StrokeEnd implements Serializable {
        private static final long serialVersionUID = 1L;
        static final String TEXT = "/";
        static final StrokeEnd INSTANCE = new StrokeEnd();

        /**
         * Deserialization returns the shared instance instead of a new object, so == comparisons
         * with STROKE_END stay valid.
         */
        private Object readResolve() throws ObjectStreamException {
            return INSTANCE;
        }

        public String toString() {
            return TEXT;
        }
    }
}
