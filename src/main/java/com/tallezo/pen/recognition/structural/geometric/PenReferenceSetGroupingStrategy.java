/*
 * Groups a composite box's children into runs taken from reference sets instead of from anchor
 * directions. During initParseData a subclass records which boxes each child refers to, through
 * createReferenceCounts and addReferenceCount. Those sets are optionally pruned, copied into an
 * array and sorted by the subclass's comparator. getNextRunStart and getNextBoxInRun then share
 * one reference iterator to hand out the unprocessed members of one set at a time, and
 * commitCurrentRun swaps the gathered run for the subclass's getRunForCommit result before the
 * base class commits it.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.util.PenNullSortingComparator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class PenReferenceSetGroupingStrategy extends PenGroupingStrategy {
    /**
     * Reference sets in visiting order; refCountArrayPosition is the index of the next entry
     * getNextRunStart will examine, so while a run is being read it already points past the set
     * that supplied it.
     */
    private BoxReferenceCount[] refCountArray = null;
    private int refCountArrayPosition = 0;
    /**
     * Iterator over the references of the set that supplied the current run start; getNextRunStart
     * creates it and getNextBoxInRun keeps advancing it, so the two methods share its position.
     */
    private Iterator currentRefCountIterator = null;
    private PenBoundingBoxModel currentSetParentBox = null;
    /**
     * boxToRefCountMap and referenced exist only while initParseData runs and are dropped once the
     * array has been built.
     */
    private Map boxToRefCountMap = null;
    private Set referenced = null;

    /**
     * Runs here come from reference sets rather than from walking anchors, so the directional
     * lookups are not supported.
     */
    protected PenRecognitionResultListModel getNextAlongGroupingDirection(PenGroupingAnchorLocator.Anchor anchor){
        throw new UnsupportedOperationException();
    }

    protected PenRecognitionResultListModel getPreviousAlongGroupingDirection(PenGroupingAnchorLocator.Anchor anchor){
        throw new UnsupportedOperationException();
    }

    /**
     * Every box drawn from the current reference set is accepted into the run.
     */
    protected boolean shouldAppendToCurrentRun(PenBoundingBoxModel candidate, PenGroupingStrategy.BoundingBoxNSAnchor stubSet) throws WmiNoReadAccessException {
        return true;
    }

    protected PenBoundingBoxModel getNextRunStart() throws WmiNoReadAccessException {
        PenBoundingBoxModel candidate = null;

        boolean passed = false;
        // Stops at the end of the array, at a null entry, or as soon as a set yields an
        // unprocessed member.
        while((!passed) && refCountArrayPosition < refCountArray.length && refCountArray[refCountArrayPosition] != null){
            BoxReferenceCount brc = refCountArray[refCountArrayPosition];
            candidate = brc.getBox();
            // A set whose owning box is already processed is skipped entirely; otherwise its owner
            // becomes the current set parent, even if none of its members turns out to be usable.
            if(!isProcessed(candidate)){
                currentSetParentBox = candidate;
                currentRefCountIterator = brc.getReferenceIterator();
                while(currentRefCountIterator.hasNext()){
                    // The first unprocessed reference becomes the run start, which may be the
                    // owner itself when the owner referenced itself.
                    candidate = (PenBoundingBoxModel)currentRefCountIterator.next();
                    if(!isProcessed(candidate)){
                        passed = true;
                        break;
                    }
                }
            }

            // Nothing usable in this set, so reset and move on; null is returned once every
            // remaining set is exhausted.
            if(!passed){
                currentRefCountIterator = null;
                candidate = null;
            }

            // Advanced even on success, so the next call resumes at the following set.
            refCountArrayPosition++;
        }

        return candidate;
    }

    /**
     * Continues the iterator left by getNextRunStart, skipping null and processed references, and
     * returns null once the set is exhausted; it needs a prior successful getNextRunStart, because
     * before that the iterator is null.
     */
    protected PenBoundingBoxModel getNextBoxInRun(PenGroupingAnchorLocator.Anchor currentAnchor) throws WmiNoReadAccessException {
        PenBoundingBoxModel nextBox = null;
        while(currentRefCountIterator.hasNext()){
            nextBox = (PenBoundingBoxModel)currentRefCountIterator.next();
            if(nextBox != null){
                if(isProcessed(nextBox)){
                    nextBox = null;
                } else {
                    break;
                }
            }
        }
        return nextBox;
    }

    protected void initParseData(PenCompositeBoxModel parent, Map modelToAnchorMap, PenDocumentModel documentModel) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        super.initParseData(parent,modelToAnchorMap,documentModel);
        refCountArrayPosition = 0;
        currentRefCountIterator = null;
        boxToRefCountMap = new HashMap();
        referenced = new HashSet();

        // Each child is offered to the subclass, which calls addReferenceCount for whatever it
        // treats as referenced.
        for(int i=0; i<parent.getChildCount(); i++){
            PenBoundingBoxModel child = (PenBoundingBoxModel) parent.getChild(i);
            createReferenceCounts(child,parent);
        }

        // Pruning must come before the array is built, since the array is a copy of the map's
        // values at that moment.
        if(removeNonReflexiveSingleReferences()){
            removeSingleReferenceCounts(parent);
        }

        // Without a comparator the visiting order is whatever order the HashMap yields.
        refCountArray = (BoxReferenceCount[])boxToRefCountMap.values().toArray(new BoxReferenceCount[0]);
        PenNullSortingComparator comp = createComparator();
        if(comp != null){
            Arrays.sort(refCountArray,comp);
        }

        boxToRefCountMap = null;
        referenced = null;
    }

    /**
     * Drops the set of any child that another box references when that child's own set holds a
     * single reference. Example: A references A and B, and B references only B; B is in referenced
     * and its set has one entry, so B's set is removed and B is reached only through A's set.
     */
    private void removeSingleReferenceCounts(PenCompositeBoxModel parent) throws WmiNoReadAccessException {
        for(int i=0; i<parent.getChildCount(); i++){
            WmiModel child = (WmiModel) parent.getChild(i);
            if(referenced.contains(child)){
                BoxReferenceCount brc = (BoxReferenceCount)boxToRefCountMap.get(child);
                if(brc != null && brc.getReferenceCount() == 1){
                    boxToRefCountMap.remove(child);
                }
            }
        }
    }

    protected void commitCurrentRun() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenBoundingBoxModel[] runToCommit = getRunForCommit();

        // The base class commits the contents of getCurrentRun(), so they are replaced by the
        // subclass's chosen boxes before super.commitCurrentRun runs.
        List modelList = getCurrentRun();
        modelList.clear();
        for(int i=0; i<runToCommit.length; i++){
            modelList.add(runToCommit[i]);
        }
        super.commitCurrentRun();

        // Cleared only after the commit, so getRunForCommit and the base commit can still read it
        // through getCurrentReferenceSetParent.
        currentSetParentBox = null;
    }

    protected abstract PenBoundingBoxModel[] getRunForCommit() throws WmiNoReadAccessException, WmiNoWriteAccessException;

    protected void releaseParseData(){
        super.releaseParseData();
        refCountArray = null;
        refCountArrayPosition = 0;
        currentRefCountIterator = null;
        currentSetParentBox = null;
        boxToRefCountMap = null;
        referenced = null;
    }

    /**
     * Creates the source's set on first use; a repeated reference is kept and counted again. A
     * self-reference is counted but does not add the box to referenced, so it never makes the box
     * a candidate for pruning.
     */
    protected void addReferenceCount(PenBoundingBoxModel source, PenBoundingBoxModel reference) {
        BoxReferenceCount brc = (BoxReferenceCount)boxToRefCountMap.get(source);
        if(brc == null){
            brc = new BoxReferenceCount(source);
            boxToRefCountMap.put(source,brc);
        }
        brc.addReference(reference);
        if(source != reference){
            referenced.add(reference);
        }
    }

    protected PenBoundingBoxModel getCurrentReferenceSetParent() {
        return currentSetParentBox;
    }

    /**
     * Subclasses return true to turn on removeSingleReferenceCounts during initParseData.
     */
    protected boolean removeNonReflexiveSingleReferences(){
        return false;
    }

    protected abstract PenNullSortingComparator createComparator();
    protected abstract void createReferenceCounts(PenBoundingBoxModel source, PenCompositeBoxModel parent) throws WmiNoReadAccessException;

    /**
     * One box together with the boxes it references, kept in insertion order.
     */
    protected static class BoxReferenceCount {
        private PenBoundingBoxModel box = null;
        private List references = null;
        public BoxReferenceCount(PenBoundingBoxModel box){
            this.box = box;
            references = new LinkedList();
        }

        public void addReference(PenBoundingBoxModel reference){
            references.add(reference);
        }

        public Iterator getReferenceIterator(){
            return references.iterator();
        }

        public int getReferenceCount(){
            return references.size();
        }

        public PenBoundingBoxModel getBox(){
            return box;
        }
    }
}
