/*
 * Checks the B-tree of stroke feature lists that the character recognizer searches. A tree is
 * built from stored lists and queried with a feature list; the checks cover the order of results,
 * equal inserts being skipped, the nearest match when there is no exact one, and an empty tree.
 */
package com.tallezo.pen.recognition.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenBTree.SearchResult;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PenFeatureListBTreeTest {

    /**
     * Builds a feature list from its text form, such as "LINE-E / LINE-S /".
     */
    private static PenStrokeFeatureList list(String tokens) {
        return PenStrokeFeatureList.createFromString(tokens);
    }

    /**
     * The stored list equal to the query comes first at confidence 1 (penalty 0), the others
     * follow by falling confidence, each at most once; a query stored nowhere gets its nearest
     * list first; an empty tree finds nothing.
     */
    @Test
    void lookupPutsTheExactMatchFirstThenTheNearest() {
        PenStrokeFeatureList plus = list("LINE-E / LINE-S /");
        PenStrokeFeatureList[] stored = {list("LINE-E /"), list("LINE-S /"), plus, list("LOOP /"), list("LINE-SE / LINE-SW /")};
        PenFeatureListBTree tree = new PenFeatureListBTree(stored);
        // This is a new object equal to plus; the result count below shows the tree still holds
        // five lists.
        tree.insert(list("LINE-E / LINE-S /"));   // equal to a stored list: ignored

        SearchResult[] results = tree.lookup(list("LINE-E / LINE-S /"));
        assertSame(plus, results[0].getData());
        assertEquals(1.0, results[0].getConfidence(), 1e-9);
        // Every stored list is returned, not only close ones.
        assertEquals(stored.length, results.length);
        Set<PenRecognitionData> seen = new HashSet<>();
        for (int i = 0; i < results.length; i++) {
            // A set of the returned objects catches any list returned twice.
            assertTrue(seen.add(results[i].getData()));
            assertTrue(i == 0 || results[i].getConfidence() <= results[i - 1].getConfidence());
        }

        // A new tree, so the ignored insert above plays no part here; the query is stored nowhere
        // and differs from plus in its second token.
        results = new PenFeatureListBTree(stored).lookup(list("LINE-E / LINE-SE /"));
        assertSame(plus, results[0].getData());
        assertTrue(results[0].getConfidence() < 1);

        // With no lists stored, lookup returns an empty array rather than null.
        assertEquals(0, new PenFeatureListBTree().lookup(plus).length);
    }
}
