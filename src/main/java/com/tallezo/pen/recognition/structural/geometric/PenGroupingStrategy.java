/*
 * Groups the children of a composite box into runs along a direction that each subclass chooses,
 * and builds a new root box holding those runs. groupStrokes drives the parse: initParseData loads
 * the children into an ordered set of unprocessed boxes, and getNextRunStart walks backwards from
 * the first of them to the earliest unprocessed box. startNewRun and groupRun then extend a run
 * forwards while shouldAppendToCurrentRun accepts each candidate, and commitCurrentRun places the
 * run under the root. All helpers share the parse fields, which are valid only between
 * initParseData and releaseParseData, so one instance can carry only one parse at a time.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxFactory;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.structural.geometric.PenGroupingAnchorLocator.Anchor;
import com.tallezo.pen.util.PenBoundingBoxUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Defines the common base for the grouping strategies used by
 * the structural recognition parsing process.
 */
abstract class PenGroupingStrategy {

    /**
     * A single comparator instance is shared by the unprocessed sets of every strategy instance.
     */
    static private final StrokeUniqueXComparator UNIQUE_X_COMPARATOR = new StrokeUniqueXComparator();

    private PenStructuralBoxModel root = null;
    /**
     * Holds the boxes not yet placed into a run, in UNIQUE_X_COMPARATOR order, so its iterator
     * yields run-start candidates in that order.
     */
    private SortedSet unprocessed = null;
    private Set orphans = null;
    /**
     * Maps each box to its Anchor of neighbour candidates. It can be null, and getAnchor then
     * returns null for every box.
     */
    private Map anchorGraph = null;
    private PenDocumentModel doc = null;
    /**
     * Holds the boxes accepted into the run being built, in acceptance order. It is null outside
     * startNewRun and commitCurrentRun.
     */
    private List currentRun = null;
    /**
     * North and south neighbours of the current run's start box, against which subclasses compare
     * each candidate. It is null when the start box has no anchor.
     */
    private BoundingBoxNSAnchor currentNSAnchor = null;


    /**
     * Initializes internal data structures used during parsing of
     * a composite box.
     *
     * @param model
     * @param anchorGraph
     * @param doc
     */
    protected void initParseData(PenCompositeBoxModel model, Map anchorGraph, PenDocumentModel doc) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenStructuralBoxFactory factory = PenStructuralBoxFactory.getInstance();

        this.anchorGraph = anchorGraph;
        this.doc = doc;
        // A fresh root is made for each parse and is the value that groupStrokes returns.
        this.root = factory.createRootBox(this.doc);
        this.orphans = new HashSet();
        // A TreeSet treats a compare result of 0 as a duplicate, so the comparator's position and
        // identity tie-breaks keep distinct boxes at the same spot from being dropped.
        this.unprocessed = new TreeSet(UNIQUE_X_COMPARATOR);
        
        // The children are only referenced here, and the set's order comes from the comparator,
        // not from the child index.
        for (int index = 0; index < model.getChildCount(); index++) {
            this.unprocessed.add(model.getChild(index));
        }       
        
    }

    /**
     * Resets internal data structures used during parsing.  This
     * should be called when a parse has completed.
     */
    protected void releaseParseData() {
        this.anchorGraph = null;
        this.orphans = null;
        this.doc = null;
        this.unprocessed = null;
        this.root = null;
        this.currentRun = null;
        this.currentNSAnchor = null;
    }

    protected Anchor getAnchor(PenBoundingBoxModel box) {
        return (this.anchorGraph != null) ? (Anchor)this.anchorGraph.get(box) : null;
    }

    protected Map getAnchorGraph() {
        return this.anchorGraph;
    }

    /**
     * Does the work necessary to register a box as an Orphan.
     *
     * @param box
     */
    protected void markAsOrphan(PenBoundingBoxModel box) {
        markAsProcessed(box);
        this.orphans.add(box);
    }

    protected Iterator getOrphanIterator() {
        return this.orphans.iterator();
    }

    protected void markAsProcessed(PenBoundingBoxModel box) {
        // The contains and remove lookups go through the comparator rather than equals, because
        // the set is a TreeSet.
        if (this.unprocessed.contains(box)) {
            this.unprocessed.remove(box);
        }
    }

    protected boolean isProcessed(PenBoundingBoxModel box) {
        return !this.unprocessed.contains(box);
    }

    protected Iterator getUnprocessedBoxIterator() {
        return this.unprocessed.iterator();
    }

    protected PenStructuralBoxModel getRoot() {
        return this.root;
    }

    protected List getCurrentRun() {
        return this.currentRun;
    }

    protected BoundingBoxNSAnchor getCurrentNSAnchor() {
        return this.currentNSAnchor;
    }

    protected PenDocumentModel getDocument() {
        return this.doc;
    }

    /**
     * Helper method to initialize a new run of boxes. This method
     * sets up a new BoundingBoxNSAnchor object that the
     * shouldAppendToCurrentRun() method can use to determine if a particular
     * anchor qualifies to be appended to the current run.
     *
     * @param startBox
     */
    protected void startNewRun(PenBoundingBoxModel startBox) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // The anchor may be null when no graph was supplied or the box has no entry in it.
        Anchor anchor = getAnchor(startBox);

        // The start box is marked processed before any acceptance check, so later calls to
        // getNextRunStart cannot return it again even if the run rejects it.
        markAsProcessed(startBox);

        this.currentRun = new ArrayList();

        // Without an anchor, currentNSAnchor keeps its previous value, which is null after
        // releaseParseData or commitCurrentRun.
        if (anchor != null) {
            this.currentNSAnchor = new BoundingBoxNSAnchor(anchor);
        }
    }

    private PenStructuralBoxModel createParentForCurrentRun() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenStructuralBoxFactory factory = PenStructuralBoxFactory.getInstance();
        return factory.createBox(getDocument(), getParentBoxType(), null);
    }

    private boolean shouldCollapse(PenBoundingBoxModel box) {
        boolean collapse = false;

        if (box instanceof PenStructuralBoxModel) {
            WmiModelTag tag = ((PenStructuralBoxModel)box).getTag();

            // Only run boxes are collapsed, because nesting one run box alone inside another adds
            // no structure.
            collapse = (tag == PenModelTag.HORIZONTAL_RUN_BOX) || (tag == PenModelTag.VERTICAL_RUN_BOX);
        }

        return collapse;
    }

    /**
     * Helper method to finish committing a run.  This method manages
     * creating the extra box tags and adding them to the tree.
     *
     */
    protected void commitCurrentRun() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (this.currentRun.size() > 0) {
            PenStructuralBoxModel parent = null;

            // A run holding just one run box is reused rather than wrapped, and the loop descends
            // through single-child run boxes. For example, H(V(H(a,b))) descends twice and appends
            // H(a,b) to the root.
            if (this.currentRun.size() == 1 && shouldCollapse((PenBoundingBoxModel)this.currentRun.get(0))) {
                parent = (PenStructuralBoxModel)this.currentRun.get(0);

                while (parent.getChildCount() == 1 && shouldCollapse((PenBoundingBoxModel)parent.getChild(0))) {
                    parent = (PenStructuralBoxModel)parent.getChild(0);
                }
            } else {
                parent = createParentForCurrentRun();
                for (int index = 0; index < this.currentRun.size(); index++) {
                    parent.appendChild((WmiModel)this.currentRun.get(index));
                }
            }

            getRoot().appendChild(parent);
        }

        // Both fields are cleared so that the next startNewRun begins with an empty run and no
        // stale north/south anchor.
        this.currentRun = null;
        this.currentNSAnchor = null;
    }

    /**
     * Supplies the tag for the parent boxes that commitCurrentRun creates around multi-box runs.
     */
    protected abstract WmiModelTag getParentBoxType();

    /**
     * Returns the neighbour candidates after the anchor in the grouping direction, or null when
     * there are none.
     */
    protected abstract PenRecognitionResultListModel getNextAlongGroupingDirection(Anchor anchor);

    protected abstract PenRecognitionResultListModel getPreviousAlongGroupingDirection(Anchor anchor);

    /**
     * Decides whether a box joins the current run. The anchor is built from the box's own Anchor
     * and is null when the box has none.
     */
    protected abstract boolean shouldAppendToCurrentRun(PenBoundingBoxModel box, BoundingBoxNSAnchor anchor) throws WmiNoReadAccessException;

    /**
     * Gets the next box in the current run, relative to the grouping
     * strategy's orientation.
     *
     * @param boxAnchor
     * @return
     * @throws WmiNoReadAccessException - if the temp. model signals it can't be
     * read.
     */
    protected PenBoundingBoxModel getNextBoxInRun(Anchor boxAnchor) throws WmiNoReadAccessException {
        PenBoundingBoxModel nextBox = null;
        // The forward neighbour's best candidate wins. Only when there is no forward list does the
        // overlap candidate get used, and then not if it is also the best backward neighbour.
        PenRecognitionResultListModel groupingDirection = getNextAlongGroupingDirection(boxAnchor);

        if (groupingDirection != null) {
            nextBox = (PenBoundingBoxModel)groupingDirection.getBestCandidate();
        } else if (boxAnchor.overlap != null) {
            nextBox = getOverlapNoBacktrack(boxAnchor, getPreviousAlongGroupingDirection(boxAnchor));
        }

        return nextBox;
    }

    /**
     * Gets the next box that qualifies as the start of a new run.
     *
     * @return
     */
    protected PenBoundingBoxModel getNextRunStart() throws WmiNoReadAccessException {
        return getNextRunStart(this.getUnprocessedBoxIterator());
    }

    /**
     * Takes the first box from the iterator, then repeatedly steps to the best backward candidate
     * (or to a non-backtracking overlap) until the step is null, already seen or processed. For
     * example, if A's backward neighbour is B and B's is A, the walk goes A to B to A, finds B
     * already seen and returns A.
     */
    protected PenBoundingBoxModel getNextRunStart(Iterator iter) throws WmiNoReadAccessException {
        PenBoundingBoxModel nextBox = null;
        PenBoundingBoxModel bestOverlap = null;
        PenRecognitionResultListModel backwards = null;
        boolean match = false;
        Anchor current = null;
        HashSet hasBeenSeen = new HashSet();

        // An empty iterator yields null, which ends the loop in groupStrokes.
        if (iter.hasNext()) {
            nextBox = (PenBoundingBoxModel)iter.next();

            // Walk backwards along the grouping direction to the first unprocessed box
            do {
                match = false;
                current = getAnchor(nextBox);
                bestOverlap = null;

                backwards = getPreviousAlongGroupingDirection(current);

                if (backwards != null) {
                    bestOverlap = (PenBoundingBoxModel)backwards.getBestCandidate();
                } else if (current.overlap != null && nextBox.getTag() != PenModelTag.VIRTUAL_LINE_BOX) {
                    bestOverlap = getOverlapNoBacktrack(current, getNextAlongGroupingDirection(current));
                }

                // The processed check keeps the walk inside the unprocessed set, and hasBeenSeen
                // bounds it when neighbour links form a cycle.
                if (bestOverlap != null && !hasBeenSeen.contains(bestOverlap) && !isProcessed(bestOverlap)) {
                    hasBeenSeen.add(bestOverlap);
                    nextBox = bestOverlap;
                    match = true;
                }
            } while (match == true);
        }

        return nextBox;
    }

    /**
     * Helper method to process the current run.  The actual box grouping
     * functionality is in this method.
     *
     * @param startBox
     */
    protected void groupRun(PenBoundingBoxModel startBox) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Accepts boxes one at a time from the start box forwards. It stops at the first
        // rejection, at a missing next box, or at a box already seen or processed.
        boolean continueProcessing = true;
        PenBoundingBoxModel currentBox = startBox;
        BoundingBoxNSAnchor currentNSAnchor;
        Anchor current = null;
        HashSet hasBeenSeen = new HashSet();

        while (continueProcessing == true && currentBox != null) {
            continueProcessing = true;
            current = getAnchor(currentBox);

            currentNSAnchor = null;

            if (current != null) {
                // A north/south anchor is rebuilt for every candidate so that the subclass can
                // compare it against the run's anchor.
                currentNSAnchor = new BoundingBoxNSAnchor(current);
            }

            if (this.shouldAppendToCurrentRun(currentBox, currentNSAnchor)) {
                addBoxToCurrentRun(currentBox);

                currentBox = this.getNextBoxInRun(current);

                // The start box was marked processed in startNewRun, so a path that loops back to
                // it ends here. A rejected box stays unprocessed and can start a later run.
                if (currentBox != null && !hasBeenSeen.contains(currentBox) && !isProcessed(currentBox)) {
                    hasBeenSeen.add(currentBox);
                } else {
                    continueProcessing = false;
                }
            } else {
                continueProcessing = false;
            }
        }

        
    }

    /**
     * This requires an active run, because currentRun is null until startNewRun creates it.
     */
    protected void addBoxToCurrentRun(PenBoundingBoxModel oneStroke) throws WmiNoReadAccessException {
        this.currentRun.add(oneStroke);
        markAsProcessed(oneStroke);
    }

    /**
     * Returns the best overlap candidate unless it is the same object as the best candidate of the
     * given list, in which case it returns null. Callers pass the list opposite to their direction
     * of travel, so an overlap that is also the neighbour just left behind is not followed.
     * anchor.overlap must be non-null.
     */
    protected PenBoundingBoxModel getOverlapNoBacktrack(Anchor anchor, PenRecognitionResultListModel backward) throws WmiNoReadAccessException {
        PenBoundingBoxModel match = null;
        PenBoundingBoxModel overlap = (PenBoundingBoxModel)anchor.overlap.getBestCandidate();
        PenBoundingBoxModel backCandidate = null;
        boolean compatible = false;

        if (backward != null) {
            backCandidate = (PenBoundingBoxModel)backward.getBestCandidate();
            compatible = overlap == backCandidate;
        }

        if (!compatible) {
            match = overlap;
        }

        return match;
    }

    /**
     * Orphans are appended after every run has been committed, so they follow the runs in the
     * root's child order.
     */
    protected void processOrphans() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenCompositeBoxModel root = getRoot();
        Iterator orphans = this.getOrphanIterator();

        while (orphans.hasNext()) {
            PenBoundingBoxModel child = (PenBoundingBoxModel)orphans.next();
            root.appendChild(child);
        }
    }

    /**
     * Puts the run's boxes under a temporary root and runs a full recognizer on it with character
     * grouping turned off.
     */
    protected PenStructuralBoxModel recognizeRun(List run) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenStructuralBoxFactory factory = PenStructuralBoxFactory.getInstance();
        PenStructuralBoxModel tempRoot = factory.createRootBox(getDocument());

        for(Iterator stroke = run.iterator(); stroke.hasNext();) {
            tempRoot.appendChild((WmiModel) stroke.next());
        }

        PenGroupingStructuralRecognizer recog = new PenGroupingStructuralRecognizer();
        return recog.recognize(tempRoot, false);
    }

    public PenStructuralBoxModel groupStrokes(PenDocumentModel doc, PenCompositeBoxModel model, Map anchorGraph) throws WmiNoReadAccessException, WmiNoWriteAccessException {

        // Parse state is set up on every call, replacing whatever the previous parse left.
        initParseData(model, anchorGraph, doc);

        PenBoundingBoxModel startBox = getNextRunStart();


        while (startBox != null) {

            startNewRun(startBox);
            groupRun(startBox);
            commitCurrentRun();            

            startBox = getNextRunStart();
        }

        processOrphans();

        // The root is read before releaseParseData, because releasing the state nulls the field.
        PenStructuralBoxModel root = getRoot();
        releaseParseData();

        return root;
    }

    static private class StrokeUniqueXComparator extends PenBoundingBoxUtil.BoundingBoxXComparator {

        public StrokeUniqueXComparator() {

        }

        /**
         * Orders boxes by x, then by y, then by identity hash code so that
         * distinct boxes at the same position do not compare as equal.
         *
         * @param b1
         * @param b2
         * @return
         */
        public int compareNonNullInstances(Object b1, Object b2) {
            int cmp = super.compareNonNullInstances(b1, b2);

            if (cmp == 0) {
                cmp = PenBoundingBoxUtil.STROKE_Y_COMPARATOR.compare(b1, b2);

                if (cmp == 0) {
                    int hash1 = System.identityHashCode(b1);
                    int hash2 = System.identityHashCode(b2);

                    // The hashes are compared rather than subtracted, which avoids int overflow.
                    // For example, Integer.MAX_VALUE minus a negative hash would wrap to a
                    // negative result.
                    if (hash1 == hash2) {
                        cmp = 0;
                    } else if (hash1 < hash2) {
                        cmp = -1;
                    } else {
                        cmp = 1;
                    }
                }
            }

            return cmp;
        }
    }

    /**
     * BoundingBoxNSAnchor defines a simple object that contains two
     * bounding boxes for the north and south directions.
     * These values are used to determine if a particular bounding box is
     * "compatible" with a run of boxes.
     *
     */
    protected static class BoundingBoxNSAnchor {

        /**
         * PenBoundingBoxModel for the box that lies directly north of the current
         * box. If there is no such box, this field will have a null value.
         */
        public PenBoundingBoxModel north = null;
        /**
         * PenBoundingBoxModel for the box that lies directly south of the current
         * box. If there is no such box, this field will have a null value.
         */
        public PenBoundingBoxModel south = null;

        public BoundingBoxNSAnchor() {

        }

        /**
         * Takes the best north and south candidates, but drops either one if it is the same object
         * as the best overlap candidate, so an overlapping box never counts as a north or south
         * neighbour.
         */
        public BoundingBoxNSAnchor(Anchor anchor) throws WmiNoReadAccessException {
            PenBoundingBoxModel overlap = null;

            if (anchor.overlap != null) {
                overlap = (PenBoundingBoxModel)anchor.overlap.getBestCandidate();
            }

            if (anchor.north != null) {
                this.north = (PenBoundingBoxModel)anchor.north.getBestCandidate();

                if (this.north == overlap) {
                    this.north = null;
                }
            }

            if (anchor.south != null) {
                this.south = (PenBoundingBoxModel)anchor.south.getBestCandidate();

                if (this.south == overlap) {
                    this.south = null;
                }
            }
        }

        /**
         * Discriminates only when at least one of the four north/south boxes is a horizontal line,
         * and then it requires the same north and south objects by identity. Otherwise, and when
         * reading fails (which is logged), the result stays true.
         */
        public boolean equals(Object obj) {
            boolean eq = true;

            if (obj instanceof BoundingBoxNSAnchor) {
                BoundingBoxNSAnchor other = (BoundingBoxNSAnchor)obj;
                PenBoundingBoxModel otherNorth = other.north;
                PenBoundingBoxModel otherSouth = other.south;

                try {
                    if (PenBoundingBoxUtil.isHorizontalLine(this.north) || PenBoundingBoxUtil.isHorizontalLine(this.south) ||
                            PenBoundingBoxUtil.isHorizontalLine(otherNorth) || PenBoundingBoxUtil.isHorizontalLine(otherSouth)) {
                        eq = (this.north == otherNorth) && (this.south == otherSouth);
                    }
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                }
            }

            return eq;
        }

        public int hashCode() {
            return ((this.north != null) ? this.north.hashCode() : 0) ^ ((this.south != null) ? this.south.hashCode() : 0);
        }

        /**
         * Builds a tag-style text dump of both neighbours, with an empty element for each one that
         * is null.
         */
        public String toString() {
            StringBuffer buff = new StringBuffer();

            buff.append("<north>\n");

            if (this.north != null) {
                buff.append(this.north.toString());
            }

            buff.append("</north>\n<south>\n");

            if (this.south != null) {
                buff.append(this.south.toString());
            }

            buff.append("</south>\n");

            return buff.toString();
        }
    }
}
