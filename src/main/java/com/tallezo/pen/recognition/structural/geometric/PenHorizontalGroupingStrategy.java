/*
 * Groups boxes into left-to-right runs, using east neighbours as the forward direction and west
 * neighbours as the backward one, and wraps multi-box runs in HORIZONTAL_RUN_BOX parents. A
 * candidate joins the run when its north/south anchor equals the run's anchor. A horizontal line
 * that isFractionBar judges to be a bar, whether it is the run's last box or the candidate, ends
 * the run.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.recognition.structural.geometric.PenGroupingAnchorLocator.Anchor;
import com.tallezo.pen.util.PenBoundingBoxUtil;

import java.awt.Rectangle;
import java.util.List;

/**
 * Grouping strategy that groups boxes into horizontal runs.
 */
class PenHorizontalGroupingStrategy extends PenGroupingStrategy {

    protected WmiModelTag getParentBoxType() {
        return PenModelTag.HORIZONTAL_RUN_BOX;
    }

    /**
     * Since east is forward, getNextRunStart walks west to find where a run begins.
     */
    protected PenRecognitionResultListModel getNextAlongGroupingDirection(Anchor anchor) {
        return anchor.east;
    }

    protected PenRecognitionResultListModel getPreviousAlongGroupingDirection(Anchor anchor) {
        return anchor.west;
    }

    /**
     * Determines if the current box qualifies to be grouped into the current
     * run.
     *
     * @param box
     * @param boxAnchor
     * @return
     * @throws WmiNoReadAccessException
     */
    protected boolean shouldAppendToCurrentRun(PenBoundingBoxModel box, BoundingBoxNSAnchor boxAnchor) throws WmiNoReadAccessException {
        boolean append = false;
        BoundingBoxNSAnchor currentNSAnchor = getCurrentNSAnchor();
        List currentRun = getCurrentRun();

        // The first box is always accepted, which is how groupRun's start box enters the run.
        if (currentRun.size() == 0) {
            append = true;
        } else if (box != null && currentRun != null) {

            // We already know they fall on the same line
            // now we need to check if they are both valid boxes

            PenBoundingBoxModel lastChild = (PenBoundingBoxModel)currentRun.get(currentRun.size() - 1);
            PenBoundingBoxModel line = null;

            // Only the adjacent pair is checked, and the last child takes precedence when both
            // boxes are horizontal lines.
            if (PenBoundingBoxUtil.isHorizontalLine(lastChild)) {
                line = lastChild;
            } else if (PenBoundingBoxUtil.isHorizontalLine(box)) {
                line = box;
            }

            // A fraction bar cannot join a run or be followed in one, so it stays apart from its
            // neighbours. Other pairs fall through to the anchor comparison.
            if (line != null && isFractionBar(line)) {
                append = false;
            } else {
                append = boxAnchor.equals(currentNSAnchor);
            }
        }

        return append;
    }

    /*
     * Baseline check between adjacent boxes; currently accepts every pair.
     */
    private boolean checkBaselines(Rectangle rect1, Rectangle rect2) {
        return true;
    }

    /**
     * Finds the smallest vertical gap between the line and its north and south neighbours, then
     * treats the line as a bar unless half its width (integer division) is smaller than that gap.
     * For example, a width of 40 gives 20, so a gap of 12 means a bar and a gap of 25 does not.
     * With no neighbours the gap stays Integer.MAX_VALUE, so the line is not a bar.
     */
    private boolean isFractionBar(PenBoundingBoxModel line) throws WmiNoReadAccessException {
        Anchor anchor = getAnchor(line);
        BoundingBoxNSAnchor nsAnchor = new BoundingBoxNSAnchor(anchor);

        PenBoundingBoxModel north = nsAnchor.north;
        PenBoundingBoxModel south = nsAnchor.south;
        boolean isFractionBar = true;

        Rectangle northRect = (north != null) ? north.getBounds() : null;
        Rectangle southRect = (south != null) ? south.getBounds() : null;
        Rectangle lineRect = line.getBounds();

        int vDiff = Integer.MAX_VALUE;

        if (northRect != null) {
            vDiff = PenBoundingBoxUtil.verticalDifference(northRect, lineRect);
        }

        if (southRect != null) {
            vDiff = Math.min(vDiff, PenBoundingBoxUtil.verticalDifference(lineRect, southRect));
        }

        if ((lineRect.width / 2) < vDiff) {
            isFractionBar = false;
        }

        return isFractionBar;
    }
}
