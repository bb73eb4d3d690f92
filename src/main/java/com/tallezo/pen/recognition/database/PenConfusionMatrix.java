/*
 * Counts how often each observation was trained under each label, and reports the labels of an
 * observation ranked by count along with each label's share. addConfusionResult builds rows and
 * cells in one nested LinkedHashMap. lookup reads one row, sums its counts and returns a freshly
 * sorted array of entries.
 */
package com.tallezo.pen.recognition.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sparse table of classification counts. Each row is one distinct observation (compared with
 * equals/hashCode); each column is a classification label; a cell counts how often that
 * observation was trained with that label. Rows and labels keep the order they were first added.
 */
public class PenConfusionMatrix implements PenRecognitionData {

    private static final long serialVersionUID = 3390170946337845121L;

    /**
     * Returned by getSerializedFileExtension.
     */
    public static final String FILE_EXTENSION = "confusionmatrix";

    /**
     * observation -> (classification -> count)
     */
    private LinkedHashMap rows = new LinkedHashMap();

    public PenConfusionMatrix() {
    }

    /**
     * Counts one more occurrence of the observation under the classification.
     */
    public void addConfusionResult(Object classification, PenRecognitionData observation) {
        addConfusionResult(classification, observation, 1);
    }

    /**
     * Counts <code>count</code> more occurrences of the observation under the classification. A
     * new observation becomes a new row.
     */
    public void addConfusionResult(Object classification, PenRecognitionData observation, int count) {
        // Null arguments and counts of zero or less change nothing, so every stored cell holds at
        // least 1.
        if (observation == null || classification == null || count <= 0) {
            return;
        }
        // The row is found by the observation's equals and hashCode, so an equal but distinct
        // observation adds to the existing row, and the first instance stays the key.
        LinkedHashMap row = (LinkedHashMap) rows.get(observation);
        if (row == null) {
            row = new LinkedHashMap();
            rows.put(observation, row);
        }
        int[] cell = (int[]) row.get(classification);
        if (cell == null) {
            // Each count lives in a one-element array, so it can be incremented in place without
            // putting a new value back into the row.
            cell = new int[1];
            row.put(classification, cell);
        }
        cell[0] += count;
    }

    /**
     * Returns one entry per classification seen with the observation, the largest count first
     * (ties keep the order the labels were first added). The confidence of an entry is its share
     * of the row total.
     *
     * @return the entries, or null if the observation is not in the matrix
     */
    public ClassificationMapEntry[] lookup(Object observation) {
        if (observation == null) {
            return null;
        }
        LinkedHashMap row = (LinkedHashMap) rows.get(observation);
        if (row == null) {
            return null;
        }
        // Example: a row with "a"→3 and "b"→1 has a total of 4.
        int total = 0;
        for (Iterator it = row.values().iterator(); it.hasNext();) {
            total += ((int[]) it.next())[0];
        }
        List entries = new ArrayList();
        for (Iterator it = row.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            int count = ((int[]) e.getValue())[0];
            // Continuing the example, this gives ("a", 3, 0.75) and ("b", 1, 0.25). The entries
            // hold copies of the counts, so changing them leaves the matrix untouched.
            entries.add(new ClassificationMapEntry(e.getKey(), count, total > 0 ? (float) count / total : 0f));
        }
        // List.sort is stable, so equal counts keep their insertion order.
        entries.sort((a, b) -> ((ClassificationMapEntry) b).count - ((ClassificationMapEntry) a).count);
        return (ClassificationMapEntry[]) entries.toArray(new ClassificationMapEntry[0]);
    }

    /**
     * Lists the observations (the rows), like <code>Collection.toArray(Object[])</code>.
     */
    public Object[] getObservationArray(Object[] a) {
        // Keys come in the order they were first added; as with toArray, an array that is large
        // enough is filled, and otherwise a new one of its runtime type is returned.
        return rows.keySet().toArray(a);
    }

    public String getSerializedFileExtension() {
        return FILE_EXTENSION;
    }

    /**
     * One classification of an observation with its count and its share of the row.
     */
    public static class ClassificationMapEntry implements Serializable {

        private static final long serialVersionUID = -2315539734064297714L;

        /**
         * Public, mutable fields set once by lookup.
         */
        public Object classification;
        public int count;
        public float confidence;

        public ClassificationMapEntry(Object classification, int count, float confidence) {
            this.classification = classification;
            this.count = count;
            this.confidence = confidence;
        }
    }
}
