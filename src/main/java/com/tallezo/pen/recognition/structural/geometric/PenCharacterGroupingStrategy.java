/*
 * Groups pen strokes into character boxes by adding reference counts between strokes that lie
 * close together, then passes each committed run of strokes to the math character recognizer. For
 * each stroke, createReferenceCounts walks the stroke children of the composite and filters
 * candidates by the shape of their joint bounds. It then applies a dot test, a horizontal-line
 * test or a proximity test, and a stroke that joins nothing is counted against itself. At commit,
 * the strokes in the run go to the recognizer and any non-stroke boxes are appended after its
 * result. The comparator orders reference counts by left edge.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenBoundingBoxUtil;
import com.tallezo.pen.util.PenNullSortingComparator;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PenCharacterGroupingStrategy extends PenReferenceSetGroupingStrategy {

    /**
     * Size limit used by the horizontal-line test: both the set and the line must be narrower than
     * 100.
     */
    public static final int MAX_CHARACTER_WIDTH = 100;
    public static final int MAX_CHARACTER_HEIGHT = 100; 

    /**
     * Base proximity limit for two strokes, checked against both the bounding-box gap and
     * strokesDistanceSq; it is halved by a shift (10 to 5) when the largest side of both
     * rectangles is under 30.
     */
    private static final int DISTANCE_THRESHHOLD_SQ = 10;
    /**
     * Dot test limits: a dot joins a set only if its horizontal gap is under 5 and its vertical
     * gap is under 30.
     */
    private static final int DOT_HORIZONTAL_DISTANCE_THRESHHOLD = 5;
    private static final int DOT_VERTICAL_DISTANCE_THRESHHOLD = 30;
    /**
     * A child stroke is examined further when the union of bounds is narrower than 1.2 times its
     * height, or when the horizontal overlap exceeds 0.75.
     */
    private static final float CHARACTER_BOUND_RATIO = 1.2f;
    private static final float HORIZONTAL_OVERLAP_FOR_GROUP = 0.75f;
    /**
     * Width ratio band (3/4 to 4/3) for pairing horizontal lines; shouldLineBeGroupedWithSet uses
     * the same values written as literals.
     */
    private static final float EQUALS_MIN_RATIO = 0.75f;
    private static final float EQUALS_MAX_RATIO = 1.3333334f;
    
    /**
     * Scratch result of rectangleDistance, shared by every call and every instance; each call
     * overwrites both entries, so a returned array must be read before the next call.
     */
    private static final int[] DISTANCE_RETURN = new int[2];

    private static final CharacterRefCountComparator comparator = new CharacterRefCountComparator();  
  
    protected WmiModelTag getParentBoxType() {
        return PenModelTag.CHARACTER_BOX;
    }

    protected PenNullSortingComparator createComparator() {
        return comparator;
    }

    /**
     * A box that is not a stroke, or a stroke that processPotentialCharacterStroke matched with
     * nothing, gets a reference count to itself so that it still forms its own set; a stroke that
     * is itself a child of composite always matches itself there and returns true.
     */
    protected void createReferenceCounts(PenBoundingBoxModel box, PenCompositeBoxModel composite) throws WmiNoReadAccessException {
        boolean groupedWithOtherBox = false;
        if (box instanceof PenStrokeModel){
            Rectangle boxBounds = box.getBounds();
            groupedWithOtherBox = processPotentialCharacterStroke((PenStrokeModel)box, composite, boxBounds);
        }

        if (! groupedWithOtherBox){
            addReferenceCount(box, box);
        }
    }

    /**
     * Process a stroke to determine if it is close enough to
     * a set of strokes in order to be grouped with that set.
     *  
     * @param stroke
     * @param composite
     * @return
     * @throws WmiNoReadAccessException
     */
    protected boolean processPotentialCharacterStroke(PenStrokeModel stroke, PenCompositeBoxModel composite, Rectangle rectangle) throws WmiNoReadAccessException {
        // anyGrouped turns true on any match, including the stroke matching itself, whereas
        // groupedWithOtherBox turns true only for a different stroke and from then on stops
        // line-to-line pairing.
        boolean anyGrouped = false;

        boolean groupedWithOtherBox = false;
        boolean isLine = PenBoundingBoxUtil.isHorizontalLine(stroke);
        List groupedStrokes = new LinkedList();

        for (int i = 0; i < composite.getChildCount(); i++){
            PenBoundingBoxModel next = (PenBoundingBoxModel) composite.getChild(i);
            if (next instanceof PenStrokeModel){
                Rectangle nextBounds = next.getBounds();
                // Test to see if we should treat us together
                Rectangle bds = rectangle.union(nextBounds);
                // Example: joint bounds 30 wide by 40 tall give 0.75, which is under 1.2, so the
                // child is tested; 60 by 40 gives 1.5 and then needs a horizontal overlap above
                // 0.75. A zero-height union makes the float ratio infinite or NaN, so only the
                // overlap clause or the self clause can pass.
                if ((float)bds.width / (float)bds.height < CHARACTER_BOUND_RATIO ||
                    PenBoundingBoxUtil.horizontalOverlap(rectangle, nextBounds) > HORIZONTAL_OVERLAP_FOR_GROUP ||
                    stroke == next){

                    boolean isGrouped = false;
                    boolean isSelf = false;
                    
                    // The tests are tried in order: self first, then dots, then line pairing only
                    // while the stroke is a horizontal line that has not yet joined another
                    // stroke, and otherwise the proximity test.
                    if (stroke == next){
                        isGrouped = true;
                        isSelf = true;
                    } else if (PenBoundingBoxUtil.isDot(next)){
                        isGrouped = shouldDotBeGroupedWithSet(rectangle, nextBounds);
                    } else if (isLine && !groupedWithOtherBox && PenBoundingBoxUtil.isHorizontalLine(next)){
                        isGrouped = shouldLineBeGroupedWithSet(rectangle, nextBounds);
                    } else {
                        isGrouped = shouldStrokeBeGroupedWithSet(groupedStrokes, stroke, (PenStrokeModel) next, rectangle, nextBounds);
                    }

                    if (isGrouped){
                        addReferenceCount(stroke, next);
                        groupedStrokes.add(next);
                        anyGrouped = true;
                        // The working rectangle grows to the union after each match, so later
                        // children are tested against the whole set gathered so far and the
                        // outcome depends on child order; only the local reference is reassigned.
                        rectangle = bds;
                        if (!isSelf) {
                            groupedWithOtherBox = true;
                        }
                    }
                }
            }
        }
        return anyGrouped;
    }

    protected boolean removeNonReflexiveSingleReferences() {
        return true;
    }

    protected PenBoundingBoxModel[] getRunForCommit() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        List run = getCurrentRun();
        List nonStrokes = new LinkedList();

        // Non-stroke boxes are removed from the run list in place and kept in run order, so only
        // strokes reach the recognizer.
        Iterator iter = run.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (!(next instanceof PenStrokeModel)) {
                iter.remove();
                nonStrokes.add(next);
            }
        }

        PenBoundingBoxModel[] rval;

        PenStrokeModel[] strokes = (PenStrokeModel[]) run.toArray( new PenStrokeModel[0]);
        rval = dynamicSegmentation(strokes, getDocument());

        // Result layout is the recognized model, if any, followed by the non-stroke boxes; for
        // example three strokes and one other box give two entries, or one if recognition returns
        // null.
        if (!nonStrokes.isEmpty()) {
            PenBoundingBoxModel[] nonStrokeModels = (PenBoundingBoxModel[]) nonStrokes.toArray(new PenBoundingBoxModel[0]);
            PenBoundingBoxModel[] tmp = new PenBoundingBoxModel[nonStrokeModels.length + rval.length];

            System.arraycopy(rval, 0, tmp, 0, rval.length);
            System.arraycopy(nonStrokeModels, 0, tmp, rval.length, nonStrokeModels.length);
            rval = tmp;
        }

        return rval;
    }
    
    private static PenBoundingBoxModel[] dynamicSegmentation(PenStrokeModel[] strokes, WmiMathDocumentModel document) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel model = null;
        PenCharacterRecognizer mathCharacterRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();

        // With no recognizer or no strokes the model stays null and an empty array is returned;
        // otherwise the whole stroke range, 0 to length, is recognized in one call.
        if (mathCharacterRecognizer != null && strokes != null && strokes.length > 0) {
            model = mathCharacterRecognizer.recognize(strokes, 0, strokes.length);
        }

        return (model != null) ? new PenBoundingBoxModel[]{model} : new PenBoundingBoxModel[0];
    }

    private static boolean isTooBigForCharacter(Rectangle rectangle) {
        return rectangle.width > MAX_CHARACTER_WIDTH || rectangle.height > MAX_CHARACTER_HEIGHT;
    }

    /**
     * Test to see if a specified dot should be grouped with a set of strokes
     * @param rectangle
     * @param dotsBounds
     * @return
     */
    private static boolean shouldDotBeGroupedWithSet(Rectangle rectangle, Rectangle dotsBounds) {
        int[] distance = rectangleDistance(dotsBounds, rectangle);
        // A dot joins when its gaps to the set are under 5 horizontally and under 30 vertically
        // and its top edge has a smaller y than the set's top.
        return distance[0] < DOT_HORIZONTAL_DISTANCE_THRESHHOLD &&
               distance[1] < DOT_VERTICAL_DISTANCE_THRESHHOLD &&
               dotsBounds.y < rectangle.y;
    }

    /**
     * Test to see if a horizontal line bounds should be grouped with the set
     *
     * @param rectangle The resulting bounds of other strokes grouped with the line
     * @param nextBounds The bounds of the horizontal line
     * @return boolean True if the line should be grouped with the rect
     */
    private static boolean shouldLineBeGroupedWithSet(Rectangle rectangle, Rectangle nextBounds) {
        // Pairs horizontal lines of similar width stacked near each other. Example: set width 40
        // and line width 36 give a ratio of 1.11, inside 0.75 to 1.333; a 60-wide line gives 0.67
        // and fails. A zero line width makes the ratio infinite or NaN, which also fails. Since
        // setDiff is already under 100, the last clause limits the vertical difference to the set
        // width.
        int setDiff = rectangle.width;
        int lineDiff = nextBounds.width;
        float ratio = (float)  setDiff / (float) lineDiff;

        return setDiff < MAX_CHARACTER_WIDTH &&
               lineDiff < MAX_CHARACTER_WIDTH &&
               0.75f < ratio &&
               ratio < 1.3333334f &&
               PenBoundingBoxUtil.horizontalOverlap(rectangle, nextBounds) > .9 &&
               Math.abs(PenBoundingBoxUtil.verticalDifference(nextBounds, rectangle)) < Math.min(setDiff, MAX_CHARACTER_WIDTH);

    }

    /**
     * Test to see if a stroke, or set of strokes is close enough to the set to be grouped
     * @param list
     * @param stroke
     * @param next
     * @param rectangle
     * @param nextBounds
     * @return
     * @throws WmiNoReadAccessException
     */
    private static boolean shouldStrokeBeGroupedWithSet(List list, PenStrokeModel stroke, PenStrokeModel next, Rectangle rectangle, Rectangle nextBounds) throws WmiNoReadAccessException {

        // The processing stroke is tried first. Only if that fails are the strokes already matched
        // in this pass tried, skipping the processing stroke and stopping at the first one close
        // enough. Every test uses the accumulated rectangle, not each member's own bounds.
        boolean isGrouped = isStrokeCloseEnoughToStroke(stroke, next, rectangle, nextBounds);

        // test to see if one of the strokes grouped into the rect is sufficiently
        // close enough to group with something else in the rect.
        if (!isGrouped && !list.isEmpty()){ 
            Iterator setIt = list.iterator();
            while (setIt.hasNext()){
                PenStrokeModel setStroke = (PenStrokeModel) setIt.next();
                if (setStroke == stroke){
                    continue;
                }
                isGrouped = isStrokeCloseEnoughToStroke(setStroke, next, rectangle, nextBounds);
                if (isGrouped){
                    break;
                }
            }
        }

        return isGrouped;
    }

    /**
     * Test to see if a stroke is 'close enough' to the bounds in order to be grouped
     * @param stroke
     * @param next
     * @param rectangle
     * @param nextBounds
     * @return
     * @throws WmiNoReadAccessException
     */   
    private static boolean isStrokeCloseEnoughToStroke(PenStrokeModel stroke, PenStrokeModel next, Rectangle rectangle, Rectangle nextBounds) throws WmiNoReadAccessException {
        // Example: a 20x25 set and a 10x15 stroke give a largest side of 25, so the threshold is
        // 5, and bounding-box gaps of (3, 4) pass with a maximum of 4. The cheaper bounding-box
        // check runs first, and the stroke-level check runs only if it passes.
        int defaultDistance = Math.max(Math.max(rectangle.width, rectangle.height), Math.max(nextBounds.width, nextBounds.height));
        int distanceThreshold = DISTANCE_THRESHHOLD_SQ;
        
        if (defaultDistance < 30){
            distanceThreshold = distanceThreshold >> 1;
        }
        
        boolean isCloseEnough = rectangleDistanceMaxDim( nextBounds, rectangle ) <= distanceThreshold;
        if (isCloseEnough){
            isCloseEnough = PenStrokeUtil.strokesDistanceSq(stroke, next) <= distanceThreshold;
        }

        return isCloseEnough;
    }

    private static int rectangleDistanceMaxDim(Rectangle r1, Rectangle r2){
        int[] tuple = rectangleDistance(r1, r2);
        // Taking the larger of the two gaps means both the horizontal gap and the vertical gap
        // must be within the threshold.
        return Math.max(tuple[0], tuple[1]);
    }

    /**
     * Returns the distance of two rectangles in the x and y direction.
     * @param r1
     * @param r2
     * @return
     */
    private static int[] rectangleDistance(Rectangle r1, Rectangle r2){
        // The rectangle with the smaller x (or y) is passed first, so the caller's argument order
        // does not matter; ties take the second branch.
        if (r1.x < r2.x){
            DISTANCE_RETURN[0] = PenBoundingBoxUtil.horizontalDifference(r1, r2);
        } else {
            DISTANCE_RETURN[0] = PenBoundingBoxUtil.horizontalDifference(r2, r1);
        }
        if (r1.y < r2.y){
             DISTANCE_RETURN[1] = PenBoundingBoxUtil.verticalDifference(r1, r2);
        } else {
            DISTANCE_RETURN[1] = PenBoundingBoxUtil.verticalDifference(r2, r1);
        }

        return DISTANCE_RETURN;
    }

    /**
     * PenBoundingBoxModel comparator that will order character discoveries along
     * the x-axis.
     */
    private static class CharacterRefCountComparator extends PenNullSortingComparator {

        public CharacterRefCountComparator() {
            super(PenReferenceSetGroupingStrategy.BoxReferenceCount.class);
        }

        /**
         * Boxes are ordered by left edge only, so equal x compares as 0; if reading the bounds
         * fails, the error is logged and -1 is returned.
         */
        public int compareNonNullInstances( Object o1, Object o2 ) {
            int rval = -1;
            try {
                PenReferenceSetGroupingStrategy.BoxReferenceCount e1 = (PenReferenceSetGroupingStrategy.BoxReferenceCount) o1;
                PenReferenceSetGroupingStrategy.BoxReferenceCount e2 = (PenReferenceSetGroupingStrategy.BoxReferenceCount) o2 ;

                Rectangle bds1 = e1.getBox().getBounds();
                Rectangle bds2 = e2.getBox().getBounds();
                if (bds1.x < bds2.x){
                    rval = -1;
                } else if (bds2.x < bds1.x) {
                    rval = 1;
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
