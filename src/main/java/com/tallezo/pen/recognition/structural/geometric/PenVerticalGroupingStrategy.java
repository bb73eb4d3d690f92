/*
 * Groups boxes into vertical runs that follow each box's south neighbour downward and its north
 * neighbour back up. Before parsing, it counts for every unprocessed box how many boxes name it as
 * a neighbour in each direction. shouldAppendToCurrentRun then uses the north and south counts to
 * refuse a box that more than one box points to from above or from below. The counts exist only
 * between initParseData and releaseParseData.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PenVerticalGroupingStrategy extends PenGroupingStrategy {
    /**
     * Indices into AnchorReferenceCount.refCounts, one slot for each direction from which a box
     * can be referenced.
     */
    private static final int NORTH_ANCHOR = 0;
    private static final int SOUTH_ANCHOR = 1;
    private static final int EAST_ANCHOR = 2;
    private static final int WEST_ANCHOR = 3;
    private static final int OVERLAP_ANCHOR = 4;

    private Map referenceCount = null;

    protected void initParseData(PenCompositeBoxModel parent, Map modelToAnchorMap, PenDocumentModel documentModel) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        super.initParseData(parent,modelToAnchorMap,documentModel);

        // Every entry is created in a first pass, so the second pass can increment a neighbour's
        // entry whatever order the boxes are visited in.
        referenceCount = new HashMap();
        Iterator iter = getUnprocessedBoxIterator();
        while(iter.hasNext()){
            PenBoundingBoxModel box = (PenBoundingBoxModel)iter.next();
            PenGroupingAnchorLocator.Anchor anchor = getAnchor(box);
            referenceCount.put(anchor,new AnchorReferenceCount());
        }

        // Second pass: each box adds one to the opposite-direction slot of every neighbour it
        // names.
        iter = getUnprocessedBoxIterator();
        while(iter.hasNext()){
            PenBoundingBoxModel box = (PenBoundingBoxModel)iter.next();
            PenGroupingAnchorLocator.Anchor anchor = getAnchor(box);
            incrementRefCount(anchor);
        }
    }

    protected void releaseParseData(){
        super.releaseParseData();
        referenceCount = null;
    }

    /**
     * Each direction maps to its opposite: if A's south neighbour is B, then B's NORTH slot grows,
     * so B's NORTH count is the number of boxes that have B directly below them. The neighbour is
     * taken as the list's best candidate, and this relies on that candidate already having an
     * entry from the first pass.
     */
    private void incrementRefCount(PenGroupingAnchorLocator.Anchor anchor) throws WmiNoReadAccessException {
        if(anchor.north != null){
            incrementRefCount((PenBoundingBoxModel)anchor.north.getBestCandidate(),SOUTH_ANCHOR);
        }

        if(anchor.south != null){
            incrementRefCount((PenBoundingBoxModel)anchor.south.getBestCandidate(),NORTH_ANCHOR);
        }

        if(anchor.east != null){
            incrementRefCount((PenBoundingBoxModel)anchor.east.getBestCandidate(),WEST_ANCHOR);
        }

        if(anchor.west != null){
            incrementRefCount((PenBoundingBoxModel)anchor.west.getBestCandidate(),EAST_ANCHOR);
        }

        if(anchor.overlap != null){
            incrementRefCount((PenBoundingBoxModel)anchor.overlap.getBestCandidate(),OVERLAP_ANCHOR);
        }
    }

    private void incrementRefCount(PenBoundingBoxModel box, int refCountToIncrement) {
        PenGroupingAnchorLocator.Anchor anchor = getAnchor(box);
        AnchorReferenceCount refCount = getReferenceCount(anchor);
        refCount.refCounts[refCountToIncrement] += 1;
    }

    private AnchorReferenceCount getReferenceCount(PenGroupingAnchorLocator.Anchor anchor) {
        return (AnchorReferenceCount)referenceCount.get(anchor);
    }

    private int getReferenceCount(PenBoundingBoxModel box, int refCountToGet) {
        PenGroupingAnchorLocator.Anchor anchor = getAnchor(box);
        AnchorReferenceCount refCount = getReferenceCount(anchor);
        return refCount.refCounts[refCountToGet];
    }

    protected WmiModelTag getParentBoxType(){
        return PenModelTag.VERTICAL_RUN_BOX;
    }

    /**
     * Runs proceed from top to bottom.
     */
    protected PenRecognitionResultListModel getNextAlongGroupingDirection(PenGroupingAnchorLocator.Anchor anchor){
        return anchor.south;
    }

    protected PenRecognitionResultListModel getPreviousAlongGroupingDirection(PenGroupingAnchorLocator.Anchor anchor){
        return anchor.north;
    }

    protected boolean shouldAppendToCurrentRun(PenBoundingBoxModel candidate, PenGroupingStrategy.BoundingBoxNSAnchor stubSet) throws WmiNoReadAccessException {
        boolean append = false;

        // Character boxes are never appended. Any other box is appended only when at most one box
        // points to it from above and at most one from below; otherwise it is marked as an orphan.
        // Example: if two boxes both have B as their south neighbour, B's NORTH count is 2, so B
        // is orphaned and rejected.
        if(candidate.getTag() != PenModelTag.CHARACTER_BOX){
            int references1 = getReferenceCount(candidate,NORTH_ANCHOR);
            int references2 = getReferenceCount(candidate,SOUTH_ANCHOR);
            if(references1 > 1 || references2 > 1){
                markAsOrphan(candidate);
            } else {
                append = true;
            }
        }

        return append;
    }

    private boolean leftRightAnchorsMatch(PenBoundingBoxModel box1, PenBoundingBoxModel box2) throws WmiNoReadAccessException {
        boolean match = false;
        PenGroupingAnchorLocator.Anchor anchor1 = getAnchor(box1);
        PenGroupingAnchorLocator.Anchor anchor2 = getAnchor(box2);

        Object box1Left = (anchor1.west != null ? anchor1.west.getBestCandidate() : null);
        Object box1Right = (anchor1.east != null ? anchor1.east.getBestCandidate() : null);
        Object box2Left = (anchor2.west != null ? anchor2.west.getBestCandidate() : null);
        Object box2Right = (anchor2.east != null ? anchor2.east.getBestCandidate() : null);

        if(box1Left == box2Left && box1Right == box2Right){
            match = true;
        }

        return match;
    }

    /**
     * Five counters, indexed by the direction constants, each starting at 0.
     */
    private static class AnchorReferenceCount {
        public int[] refCounts = new int[]{0,0,0,0,0};
    }
}
