/*
 * Stores observations in a trie keyed by token slots that a subclass chooses, and finds the stored
 * observations closest to a query with a best-first edit-distance search. insert walks the trie
 * one token at a time, creating child nodes as needed, and keeps the observation in a list at the
 * last node. lookup starts from the root and expands partial alignments (State); each step uses up
 * a query token, a base token, or one of each. Once the query is used up at a node, that node's
 * observations become finished States. Finished States are turned into results by
 * createSearchResult, which a subclass may override. The trie and the two skip penalties are
 * shared state, and no node exists until the first insert.
 */
package com.tallezo.pen.recognition.database;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiGenericAttributeSet;
import com.tallezo.pen.util.PenPriorityQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A token trie over observations with an approximate (edit distance) best-first search.
 * <p>
 * Subclasses say how an observation splits into tokens, which child slot a token takes, and
 * what substituting one token for another costs. Each stored observation sits at the node its
 * token path ends on. A lookup walks the trie with a priority queue of partial alignments; a step
 * either matches a base token with a query token (cost {@link #match}), skips a base token (the
 * skip-in-base penalty) or skips a query token (the skip-in-observation penalty). When the whole
 * query is used up at a node holding observations, each of them is scored with
 * {@link #processMatch} added to the path cost. Results come back best (lowest penalty) first.
 */
public abstract class PenBTree implements PenRecognitionData {

    private static final long serialVersionUID = -6181533562947316380L;

    /** Operation code: a base token was matched with a query token. */
    protected static final int OP_MATCH = 0;
    /** Operation code: a base token was skipped (it has no counterpart in the query). */
    protected static final int OP_SKIP_IN_BASE = 1;
    /** Operation code: a query token was skipped (it has no counterpart in the base). */
    protected static final int OP_SKIP_IN_OBS = 2;

    /**
     * The capacity given to the PenPriorityQueue of each lookup unless setSearchQueueSize changes
     * it.
     */
    private static final int DEFAULT_SEARCH_QUEUE_SIZE = 256;
    /**
     * lookup stops once this many distinct observations have been reported, so it returns at most
     * 10 results.
     */
    private static final int MAX_RESULTS = 10;

    /**
     * Created by the first non-null insert, so an empty tree has a null root and lookup returns no
     * results.
     */
    private Node root;
    private double skipInBasePenalty = 0.5;
    private double skipInObsPenalty = 0.5;
    private int searchQueueSize = DEFAULT_SEARCH_QUEUE_SIZE;

    /**
     * @param data the observations to insert, or null for an empty tree
     */
    public PenBTree(PenRecognitionData[] data) {
        // Inserts run inside this constructor, so tokenize, getIndexForToken and getNumberOfTokens
        // are called before the subclass constructor body runs; null entries in data are skipped
        // by insert.
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                insert(data[i]);
            }
        }
    }

    protected abstract Object[] tokenize(PenRecognitionData data);

    protected abstract int getIndexForToken(Object token);

    protected abstract int getNumberOfTokens();

    /**
     * @return the cost of taking the query token obsTok for the stored token baseTok
     */
    protected abstract double match(Object baseTok, Object obsTok);

    /**
     * @param operations the alignment, one OP_* code per step from the root
     * @return the extra penalty for the query against a stored observation
     */
    protected abstract double processMatch(PenRecognitionData obs, int[] operations, PenRecognitionData base);

    public void setSkipInBasePenalty(double penalty) {
        this.skipInBasePenalty = penalty;
    }

    public void setSkipInObsPenalty(double penalty) {
        this.skipInObsPenalty = penalty;
    }

    public void setSearchQueueSize(int size) {
        // A size of 0 or below becomes 1.
        this.searchQueueSize = Math.max(1, size);
    }

    /**
     * Stores an observation. One equal to an observation already stored is ignored.
     */
    public void insert(PenRecognitionData obs) {
        if (obs == null) {
            return;
        }
        if (root == null) {
            // Every node gets getNumberOfTokens() slots, so getIndexForToken must return a value
            // in [0, getNumberOfTokens()) or the array access throws.
            root = new Node(null, getNumberOfTokens());
        }
        Object[] tokens = tokenize(obs);
        Node node = root;
        // An observation with no tokens is stored at the root itself.
        for (int i = 0; i < tokens.length; i++) {
            int slot = getIndexForToken(tokens[i]);
            Node child = node.children[slot];
            if (child == null) {
                // The node keeps the first token that reached this slot; later tokens that map to
                // the same slot share the node, and lookup matches queries against that stored
                // token.
                child = new Node(tokens[i], getNumberOfTokens());
                node.children[slot] = child;
            }
            node = child;
        }
        if (node.data == null) {
            node.data = new ArrayList();
        }
        // contains compares with equals, so an observation equal by value is dropped, while
        // different observations with the same token path share the list.
        if (!node.data.contains(obs)) {
            node.data.add(obs);
        }
    }

    /**
     * Finds the stored observations closest to the query.
     *
     * @return the results, lowest penalty (highest confidence) first; empty when nothing is stored
     */
    public SearchResult[] lookup(PenRecognitionData query) {
        List results = new ArrayList();
        if (root == null || query == null) {
            return new SearchResult[0];
        }
        Object[] obs = tokenize(query);
        PenPriorityQueue queue = new PenPriorityQueue(searchQueueSize);
        // visited maps each node, by identity, to the query positions already expanded there;
        // reported holds the stored observations already returned, so a second, costlier alignment
        // to the same object is dropped.
        IdentityHashMap visited = new IdentityHashMap();
        IdentityHashMap reported = new IdentityHashMap();
        // The root State has op -1, so it adds no entry to the operations array; its cost and
        // priority start at 0.
        queue.push(new State(root, 0, 0.0, -1, null, null), 0.0);

        while (!queue.isEmpty() && results.size() < MAX_RESULTS) {
            State state = (State) queue.pop();
            if (state.finalData != null) {
                // A finished alignment: its value already includes processMatch, and every step
                // costs at least 0, so results leave the queue in order of penalty.
                if (!reported.containsKey(state.finalData)) {
                    reported.put(state.finalData, Boolean.TRUE);
                    results.add(createSearchResult(state.finalData, state.cost, state.operations()));
                }
                continue;
            }
            BitSet seen = (BitSet) visited.get(state.node);
            if (seen == null) {
                seen = new BitSet();
                visited.put(state.node, seen);
            }
            if (seen.get(state.obsIndex)) {
                continue;  // reached before at no higher cost
            }
            seen.set(state.obsIndex);

            Node node = state.node;
            // Stored observations are scored only here, with every query token used up. For
            // example, a node holding two observations pushes two finished States, each with its
            // own processMatch penalty, and these compete in the queue with unfinished paths.
            if (state.obsIndex == obs.length && node.data != null) {
                int[] ops = state.operations();
                for (int i = 0; i < node.data.size(); i++) {
                    PenRecognitionData base = (PenRecognitionData) node.data.get(i);
                    // Clamping processMatch and match at 0 keeps every pushed cost at least its
                    // parent's, which the best-first order and the visited check rely on.
                    double penalty = state.cost + Math.max(0.0, processMatch(query, ops, base));
                    queue.push(new State(node, state.obsIndex, penalty, -1, state, base), penalty);
                }
            }
            // Skipping a query token stays on the same node; once the query is used up there is
            // nothing left to skip.
            if (state.obsIndex < obs.length) {
                double cost = state.cost + skipInObsPenalty;
                queue.push(new State(node, state.obsIndex + 1, cost, OP_SKIP_IN_OBS, state, null), cost);
            }
            for (int i = 0; i < node.children.length; i++) {
                Node child = node.children[i];
                if (child == null) {
                    continue;
                }
                // A match step needs a query token left but a base skip does not, so the search
                // can still descend to deeper stored observations after the query is used up,
                // paying skipInBasePenalty per level. Example: query "ab" against stored "abc",
                // with exact matches costing 0 and the default 0.5 penalty, costs 0.5 plus
                // processMatch, with operations [0, 0, 1].
                if (state.obsIndex < obs.length) {
                    double cost = state.cost + Math.max(0.0, match(child.token, obs[state.obsIndex]));
                    queue.push(new State(child, state.obsIndex + 1, cost, OP_MATCH, state, null), cost);
                }
                double cost = state.cost + skipInBasePenalty;
                queue.push(new State(child, state.obsIndex, cost, OP_SKIP_IN_BASE, state, null), cost);
            }
        }
        // Results keep the order in which they left the queue, best first.
        return (SearchResult[]) results.toArray(new SearchResult[0]);
    }

    /**
     * Builds the result for a stored observation. Confidence is 1 / (1 + penalty), so an exact
     * match has confidence 1. Subclasses may add attributes.
     */
    protected SearchResult createSearchResult(PenRecognitionData candidate, double penalty, int[] ops) {
        // Example: a penalty of 1.0 gives confidence 0.5 and a penalty of 3.0 gives 0.25; a
        // negative penalty counts as 0.
        return new SearchResult(candidate, 1.0 / (1.0 + Math.max(0.0, penalty)));
    }

    /**
     * A trie node: the token that leads to it, one child slot per token index, and the
     * observations whose token path ends here.
     */
    private static class Node implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The root has a null token.
         */
        final Object token;
        final Node[] children;
        /**
         * Null until the first observation ends at this node; insert creates the list.
         */
        ArrayList data;

        Node(Object token, int slots) {
            this.token = token;
            this.children = new Node[slots];
        }
    }

    /**
     * A partial alignment in the search. Finished alignments carry the stored observation.
     */
    private static class State {
        final Node node;
        final int obsIndex;
        final double cost;
        final int op;
        final State parent;
        /**
         * Non-null only for a finished alignment, whose node and obsIndex repeat its parent's.
         */
        final PenRecognitionData finalData;

        State(Node node, int obsIndex, double cost, int op, State parent, PenRecognitionData finalData) {
            this.node = node;
            this.obsIndex = obsIndex;
            this.cost = cost;
            this.op = op;
            this.parent = parent;
            this.finalData = finalData;
        }

        /**
         * Walks the parent chain twice: first to count the steps with op >= 0, then to fill the
         * array from the end, so the result runs from root to leaf. The root and finished States
         * (op -1) add nothing. Example: root, MATCH, SKIP_IN_OBS gives [0, 2].
         */
        int[] operations() {
            int n = 0;
            for (State s = this; s != null; s = s.parent) {
                if (s.op >= 0) {
                    n++;
                }
            }
            int[] ops = new int[n];
            for (State s = this; s != null; s = s.parent) {
                if (s.op >= 0) {
                    ops[--n] = s.op;
                }
            }
            return ops;
        }
    }

    /**
     * One stored observation found by a lookup.
     */
    public static class SearchResult implements Serializable {
        private static final long serialVersionUID = 2838722283447306917L;

        private final PenRecognitionData data;
        private final double confidence;
        /**
         * Not serialized: a deserialized result has no attributes until getAttributes creates an
         * empty set on its first call.
         */
        private transient WmiAttributeSet attributes;

        public SearchResult(PenRecognitionData data, double confidence) {
            this.data = data;
            this.confidence = confidence;
        }

        /** @return the stored observation */
        public PenRecognitionData getData() {
            return data;
        }

        /** @return the confidence, in (0,1] */
        public double getConfidence() {
            return confidence;
        }

        /** @return the attributes of this result (never null) */
        public WmiAttributeSet getAttributes() {
            if (attributes == null) {
                attributes = new WmiGenericAttributeSet();
            }
            return attributes;
        }
    }
}
