/*
 * Groups boxes into enclosure boxes. For each box, the overlap composite of its anchor, taken from
 * getAnchor, supplies children that each get a reference count pointing to that box, and a box
 * without an anchor or overlap is marked as an orphan. At commit, the run is recognized into a
 * structural model, which is returned after the parent of the current reference set. Reference
 * counts are sorted by bounds area, largest first.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.util.PenNullSortingComparator;

import java.awt.Rectangle;

/**
 * Enclosure groups are formed from the boxes overlapping an enclosure's anchor.
 */
class PenEnclosureGroupingStrategy extends PenReferenceSetGroupingStrategy {

    private static final OverlapRefCountComparator overlapComparator = new OverlapRefCountComparator();

    protected WmiModelTag getParentBoxType() {
        return PenModelTag.ENCLOSURE_BOX;
    }

    /**
     * Always returns two entries: the parent of the current reference set first and the structural
     * model recognized from the run second.
     */
    protected PenBoundingBoxModel[] getRunForCommit() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenStructuralBoxModel structuralBoxModel = recognizeRun(getCurrentRun());
        PenBoundingBoxModel currentReferenceSetParent = getCurrentReferenceSetParent();
        return new PenBoundingBoxModel[]{currentReferenceSetParent, structuralBoxModel};
    }

    protected PenNullSortingComparator createComparator() {
        return overlapComparator;
    }

    protected void createReferenceCounts(PenBoundingBoxModel box, PenCompositeBoxModel composite) throws WmiNoReadAccessException {
        PenGroupingAnchorLocator.Anchor anchor = getAnchor(box);
        // A missing anchor and an anchor with no overlap composite both send the box to
        // markAsOrphan; otherwise every child of the overlap references this box.
        if (anchor != null && anchor.overlap != null) {
            for (int i = 0; i < anchor.overlap.getChildCount(); i++) {
                addReferenceCount((PenBoundingBoxModel) anchor.overlap.getChild(i), box);
            }
        } else {
            markAsOrphan(box);
        }
    }

    // Comparator to place the largest enclosure in the run first
    private static class OverlapRefCountComparator extends PenNullSortingComparator {

        public OverlapRefCountComparator() {
            super(PenReferenceSetGroupingStrategy.BoxReferenceCount.class);
        }

        public int compareNonNullInstances(Object o1, Object o2) {
            int rval = -1;
            try {
                BoxReferenceCount e1 = (BoxReferenceCount) o1;
                BoxReferenceCount e2 = (BoxReferenceCount) o2;

                Rectangle bds1 = e1.getBox().getBounds();
                Rectangle bds2 = e2.getBox().getBounds();

                // Areas are computed as width times height; for example 10x20 (200) sorts before
                // 15x10 (150) because the smaller area returns 1. Equal areas compare as 0, and a
                // read failure is logged and returns -1.
                int size1 = bds1.width * bds1.height;
                int size2 = bds2.width * bds2.height;

                if (size1 < size2) {
                    rval = 1;
                } else if (size2 < size1) {
                    rval = -1;
                } else {
                    rval = 0;
                }
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            }
            return rval;
        }
    }

}
