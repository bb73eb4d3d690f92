/*
 * Finds, for every stroke box inside a composite pen box, the strokes that lie north, south, east,
 * west, overlapping, in the superscript and subscript bands, and over or under it. It returns one
 * Anchor per stroke, keyed by that stroke. findAnchors sorts the strokes by x once and passes that
 * array to every search, so region scans and line-of-sight walks go through strokes left to right.
 * Each search builds a rectangle, filters candidates through isOverlapViable, then scores them
 * with a direction-specific routine into either a ranked result list or a plain set. Per stroke
 * the searches must run in order: north and south first, since east and west scoring reads them,
 * then overlap, then the index bands, which reuse the north, south and east results to bound their
 * regions.
 */
package com.tallezo.pen.recognition.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.util.PenBoundingBoxUtil;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods; all state for one stroke lives in the Anchor being filled, which is
 * passed down through every search.
 */
public class PenGroupingAnchorLocator
{

    /**
     * Direction codes passed to findAnchorsWithinRegion and always compared with ==; they are
     * distinct powers of two but are never combined into masks here. The public ones match the
     * Anchor fields they fill, while INDEX_SUPER, INDEX_SUB, OVERUNDER and EW_DELIMITER select the
     * band and delimiter searches.
     */
    public static final int NORTH = 1;
    public static final int SOUTH = 2;
    public static final int EAST = 4;
    public static final int WEST = 8;
    public static final int OVERLAP = 16;
    private static final int INDEX_SUPER = 32;
    private static final int INDEX_SUB = 64;
    private static final int OVERUNDER = 128;
    private static final int EW_DELIMITER = 256;
    /**
     * Rank passed to removeChildrenBelowRank on every non-overlap result list after its search;
     * later steps read those lists through getBestCandidate.
     */
    private static final int RESULTS_PER_LIST = 1;

    /**
     * Half-width, in pixels, of the vertical corridor used for north/south searches from a
     * non-horizontal stroke, giving a 4-pixel swath; adjustBoundsForEastWestDelimiter also divides
     * by it to centre its padded box.
     */
    static final int SAME_BASELINE_CORRIDOR = 2;
    /**
     * Smallest stroke height used when sizing the east/west search band, so even a very short
     * stroke gets a band 80 pixels tall.
     */
    private static final int MIN_EW_REGION_HEIGHT = 2 * 10;
    /**
     * Thin horizontal candidates shorter than this are padded to this height before delimiter
     * overlap tests, so a flat bar can still meet a 2-pixel search band.
     */
    private static final int MIN_DELIMITER_HEIGHT = 3 * 10;
    /**
     * Multiplier on the adjusted height for the east/west band: the band is 4 times that height
     * tall and starts 1.5 times that height above the stroke's top.
     */
    private static final float EW_REGION_HEIGHT_ADJUSTMENT = 4.0f;
    /**
     * Scale applied to the horizontal centroid distance before normalising by composite width in
     * normalizedDistanceScore; at 1 it leaves the distance unchanged.
     */
    private static final float NORMALIZED_DISTANCE_FACTOR = 1.0f;
    /**
     * Any strictly positive relative area overlap qualifies a candidate for the overlap list,
     * subject to the centroid test in scoreAndAddIfNecessaryOverlap.
     */
    private static final float MINIMUM_OVERLAP_FOR_OVERLAP_ANCHOR = 0.0f;
    /** Minimum acceptable region overlap for directional and overlap anchors. */
    private static final float MINIMUM_REGION_OVERLAP = 0.4f;

    /**
     * Not instantiable; every entry point is static.
     */
    private PenGroupingAnchorLocator()
    {

    }

    /**
     * Returns a map from each child stroke box of cbm to its Anchor. The x-sorted array is built
     * once here and shared with every search so the line-of-sight walk can step to neighbouring
     * strokes by index. Each child is cast to PenBoundingBoxModel, so any other child type throws
     * ClassCastException.
     */
    public static Map findAnchors(PenCompositeBoxModel cbm) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        PenBoundingBoxModel[] sortedStrokeModels =
            PenBoundingBoxUtil.sortBoundingBoxes(cbm, PenBoundingBoxUtil.SORT_KEY_X);
        Map anchorMap = new HashMap();
        for (int i = 0; i < cbm.getChildCount(); i++) {
            PenBoundingBoxModel strokeModel = (PenBoundingBoxModel)cbm.getChild(i);
            anchorMap.put(strokeModel, findAnchorsForStroke(cbm, strokeModel, sortedStrokeModels));
        }

        return anchorMap;
    }

    /**
     * Fills one Anchor for strokeModel. The call order matters: findDirectionalAnchorsForStroke
     * sets north and south before east and west, and east/west scoring filters by them; the index
     * search reads north, south and east; the over/under search runs last and reads none of the
     * stored anchors.
     */
    private static Anchor findAnchorsForStroke(PenCompositeBoxModel cbm, PenBoundingBoxModel strokeModel,
        PenBoundingBoxModel[] sortedStrokeModels) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        Anchor anchor = new Anchor();
        Rectangle componentBounds = strokeModel.getBounds();
        Rectangle cbounds = cbm.getBounds();
        // The centroid is computed once and is the origin of every region built for this stroke.
        int[] centroid = PenBoundingBoxUtil.centroid(strokeModel);

        findDirectionalAnchorsForStroke(strokeModel, sortedStrokeModels, componentBounds, cbounds, centroid, anchor);
        anchor.overlap =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, componentBounds, anchor, OVERLAP);
        findIndexAnchorsForStroke(strokeModel, sortedStrokeModels, componentBounds, cbounds, centroid, anchor);
        findOverUnderAnchorsForStroke(strokeModel, sortedStrokeModels, componentBounds, cbounds, centroid, anchor);

        return anchor;
    }

    /**
     * Sets north, south, east and west, each to a result list or to null when no candidate scores
     * above zero. North and south search a tall corridor above and below the centroid row; east
     * and west search a horizontal band reaching one composite width to either side of the
     * centroid column.
     */
    private static void findDirectionalAnchorsForStroke(PenBoundingBoxModel strokeModel,
        PenBoundingBoxModel[] sortedStrokeModels, Rectangle componentBounds, Rectangle cbounds, int[] centroid,
        Anchor anchor) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {

        Rectangle directionRegion = new Rectangle();
        int x, width;

        // For "horizontal"-type strokes, use vertical swath with width of the stroke
        // this captures things like the sixth power in an expression of the form: x^(1/6)
        // For other kinds of strokes, only use the region overlapping the cbm that 4 pixels centered on the stroke's
        // centroid
        if (PenBoundingBoxUtil.isHorizontalLine(strokeModel)) {
            x = componentBounds.x;
            width = componentBounds.width;
        } else {
            // Example: a stroke at x 100 with width 30 gets a corridor from x 113 to 117.
            x = componentBounds.x + componentBounds.width / 2 - SAME_BASELINE_CORRIDOR;
            width = 2 * SAME_BASELINE_CORRIDOR;
        }

        // North
        directionRegion.x = x;
        // The north region ends at the centroid row and extends one full composite height upward.
        directionRegion.y = centroid[1] - cbounds.height; // take region same height as cbounds
        directionRegion.width = width;
        directionRegion.height = cbounds.height;

        anchor.north =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, NORTH);

        // South
        directionRegion.x = x;
        // South starts at the centroid row, so the north and south regions meet without
        // overlapping.
        directionRegion.y = centroid[1];
        directionRegion.width = width;
        directionRegion.height = cbounds.height;

        anchor.south =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, SOUTH);

        // East: region height is 4 * max(MIN_EW_REGION_HEIGHT, stroke height)
        int adjustedHeight =  Math.max(MIN_EW_REGION_HEIGHT, componentBounds.height);
        // Example: a stroke at y 100 with height 10 uses adjustedHeight 20, so the band starts at
        // 100 - (int)(0.5*20*3) = 70 and is 80 tall, covering y 70 to 150.
        int y = componentBounds.y - (int)(0.5f * adjustedHeight * (3 * EW_REGION_HEIGHT_ADJUSTMENT / 4.0f));
        int height = (int)(adjustedHeight * EW_REGION_HEIGHT_ADJUSTMENT);

        // East begins at the centroid column and runs one composite width right; west mirrors it
        // to the left, ending at the centroid column.
        directionRegion.x = centroid[0];
        directionRegion.y = y;
        directionRegion.width = cbounds.width;
        directionRegion.height = height;

        anchor.east =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, EAST);

        // West
        directionRegion.x = centroid[0] - cbounds.width;
        directionRegion.y = y;
        directionRegion.width = cbounds.width;
        directionRegion.height = height;

        anchor.west =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, WEST);
    }

    /**
     * Fills northEast and southEast with strokes found in the superscript and subscript bands to
     * the right of the stroke. Both bands are cut off on the right at the nearest delimiter and
     * bounded vertically using the north and south anchors, so this must run after
     * findDirectionalAnchorsForStroke.
     */
    private static void findIndexAnchorsForStroke(PenBoundingBoxModel strokeModel,
        PenBoundingBoxModel[] sortedStrokeModels, Rectangle componentBounds, Rectangle cbounds, int[] centroid,
        Anchor anchor) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        PenBoundingBoxModel ewModel; // east or delimiter model
        PenRecognitionResultListModel ewList;
        PenBoundingBoxModel nModel; // north model
        PenBoundingBoxModel sModel; // south model
        Rectangle directionRegion = new Rectangle();

        int capHeightLine = strokeModel.getLowerCaseHeightLine();
        int baseline = strokeModel.getBaseline();
        boolean isLeftCentered = PenStructuralCharacterUtil.isCenteredLeft(strokeModel);

        // Index band rules: if strokeModel is small (cap height to baseline distance < 1/4 of component height)
        // then set the band about the vertical center of the bounds, otherwise set band midway between the
        // lower case height line and the baseline.
        int indexLine;
        if (Math.abs(capHeightLine - baseline) < componentBounds.height / 4
            || PenStructuralCharacterUtil.isResultCharacter(strokeModel, "9")) {
            capHeightLine = componentBounds.y;
            indexLine = componentBounds.y + componentBounds.height / 2;
        } else {
            indexLine = (capHeightLine + baseline) / 2;
        }

        // Index band used to determine eastern bound for the index anchors.
        directionRegion.x = centroid[0];
        // A 2-pixel band centred on the index line, running right from the centroid column,
        // locates the delimiter that ends the index regions.
        directionRegion.y = indexLine - 1;
        directionRegion.width = cbounds.width;
        directionRegion.height = 2;

        // If the stroke is left-centred, or the best east anchor is right-centred, the east anchor
        // itself serves as the delimiter and no band search runs.
        if (isLeftCentered || (anchor.east != null && PenStructuralCharacterUtil
            .isCenteredRight((PenBoundingBoxModel)anchor.east.getBestCandidate()))) {
            ewList = anchor.east;
        } else {
            ewList =
                findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor,
                    EW_DELIMITER);
        }
        ewModel = (ewList != null) ? (PenBoundingBoxModel)ewList.getBestCandidate() : null;
        // rScanX is the width of both index regions: from the centroid column to the delimiter's
        // left edge, or a full composite width when no delimiter was found.
        int rScanX =
            (null != ewModel) ? ewModel.getBounds().x - centroid[0] : cbounds.width;

        // Index top band [cap height line - composite height, cap height line] extended to delimiter, or scan bounds.
        nModel = (anchor.north != null) ? (PenBoundingBoxModel)anchor.north.getBestCandidate() : null;
        Rectangle northBounds = (nModel != null) ? nModel.getBounds() : null;
        // Without a north anchor the top band reaches one composite height above the cap line.
        // With one, the band starts at its top when its bottom edge reaches below the stroke's
        // top, otherwise at its bottom edge, so in the stacked case the band begins just below the
        // north stroke.
        int topIndexY = capHeightLine - cbounds.height;
        if (northBounds != null) {
            if (northBounds.y + northBounds.height > componentBounds.y) {
                topIndexY = northBounds.y; // overlap scenario
            } else {
                topIndexY = northBounds.y + northBounds.height; // stacked scenario
            }
        }

        directionRegion.x = centroid[0];
        directionRegion.y = topIndexY;
        directionRegion.width = rScanX;
        // The height runs from topIndexY down to the cap line, so the superscript band ends at the
        // cap line.
        directionRegion.height = capHeightLine - topIndexY;

        // A fresh set is assigned first because findAnchorsWithinRegion adds into the set it is
        // given and returns null for index directions.
        anchor.northEast = new HashSet();
        findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, INDEX_SUPER,
            anchor.northEast);

        // Index bottom band starting at baseline - (baseline - capHeightLine)/2
        sModel = (anchor.south != null) ? (PenBoundingBoxModel)anchor.south.getBestCandidate() : null;
        Rectangle southBounds = (sModel != null) ? sModel.getBounds() : null;
        // Without a south anchor the subscript band is one composite height tall. With one, its
        // height comes from the south anchor's bounds: its bottom coordinate when it starts above
        // the stroke's top, otherwise the gap from the baseline down to its top.
        int botIndexHeight = cbounds.height;
        if (southBounds != null) {
            // scan region height depends on whether the south anchor overlaps the stroke
            if (southBounds.y < componentBounds.y) {
                botIndexHeight = southBounds.y + southBounds.height; // overlap scenario
            } else {
                botIndexHeight = southBounds.y - baseline; // stacked scenario
            }
        }

        directionRegion.x = centroid[0];
        // The subscript band starts midway between cap line and baseline, which equals indexLine
        // in the ordinary case, and shares rScanX with the superscript band.
        directionRegion.y = baseline - (baseline - capHeightLine) / 2;
        directionRegion.width = rScanX;
        directionRegion.height = botIndexHeight;

        anchor.southEast = new HashSet();
        findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, INDEX_SUB,
            anchor.southEast);
    }

    /**
     * Fills over and under with strokes wholly contained in regions above and below the stroke,
     * bounded left and right by the nearest delimiters found in a 2-pixel band through the
     * centroid row.
     */
    private static void findOverUnderAnchorsForStroke(PenBoundingBoxModel strokeModel,
        PenBoundingBoxModel[] sortedStrokeModels, Rectangle componentBounds, Rectangle cbounds, int[] centroid,
        Anchor anchor) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        Rectangle directionRegion = new Rectangle();

        // Over and under use enclosed instead of overlap, except for delimiters

        // right side for over/under
        directionRegion.x = centroid[0];
        // A 2-pixel band through the centroid row, running one composite width right, finds the
        // right-hand delimiter.
        directionRegion.y = centroid[1] - 1;
        directionRegion.width = cbounds.width;
        directionRegion.height = 1 * 2;

        PenRecognitionResultListModel rdList =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, EW_DELIMITER);
        PenBoundingBoxModel rdModel = (rdList != null) ? (PenBoundingBoxModel)rdList.getBestCandidate() : null;
        int rScanX = cbounds.width;
        if (rdModel != null) {
            // A horizontal delimiter bounds the scan at its left edge; any other delimiter bounds
            // it at its centroid column. Example: centroid x 100 and a bar starting at x 160 give
            // rScanX 60.
            if (PenBoundingBoxUtil.isHorizontalLine(rdModel)) {
                rScanX = rdModel.getBounds().x - centroid[0];
            } else {
                // Possibly, another kind of curved structural char like radical, or perhaps another
                // over
                rScanX = PenBoundingBoxUtil.centroid(rdModel)[0] - centroid[0];
            }
        }

        // left side for over/under
        directionRegion.x = centroid[0] - cbounds.width;

        // The left search reuses the right band's y, width and height with only x moved, so it is
        // the same 2-pixel band ending at the centroid column.
        PenRecognitionResultListModel ldList =
            findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, EW_DELIMITER);
        PenBoundingBoxModel ldModel = (ldList != null) ? (PenBoundingBoxModel)ldList.getBestCandidate() : null;
        // lScanX is the gap from the left delimiter's right edge to the centroid column, or one
        // composite width when none is found.
        int lScanX =
            (null != ldModel) ? centroid[0] - (ldModel.getBounds().x + ldModel.getBounds().width) : cbounds.width;

        // Over
        directionRegion.x = centroid[0] - lScanX;
        // Over spans one composite height above the stroke's top plus a quarter of the stroke's
        // height into it. Example: top 100, height 40 and composite height 200 give y -100 to 110.
        directionRegion.y = componentBounds.y - cbounds.height;
        directionRegion.width = lScanX + rScanX;
        directionRegion.height = cbounds.height + componentBounds.height / 4;

        anchor.over = new HashSet();
        findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, OVERUNDER,
            anchor.over);

        // Under
        directionRegion.y = componentBounds.y + 3 * componentBounds.height / 4;

        // Under keeps the over region's x, width and height and only moves y to three quarters
        // down the stroke; with the same numbers it covers y 130 to 340.
        anchor.under = new HashSet();
        findAnchorsWithinRegion(cbounds, strokeModel, sortedStrokeModels, directionRegion, anchor, OVERUNDER,
            anchor.under);
    }

    /**
     * Computes anchors for a single component within a given region.
     */
    private static PenRecognitionResultListModel findAnchorsWithinRegion(Rectangle cbounds,
        PenBoundingBoxModel componentModel, PenBoundingBoxModel[] sortedStrokeModels, Rectangle directionRegion,
        Anchor anchor, int direction) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // Delegates with no set, for directions that return a ranked list rather than filling a
        // set.
        return findAnchorsWithinRegion(cbounds, componentModel, sortedStrokeModels, directionRegion, anchor, direction,
            null);
    }

    /**
     * Scans every sorted stroke except the component itself, keeps those isOverlapViable accepts,
     * and hands each to the scorer for the direction. Index and over/under scorers add to
     * indexAnchorSet and leave the returned list null; overlap and all other directions, including
     * EW_DELIMITER, build a list created on first add, so a null return means no candidate scored.
     */
    private static PenRecognitionResultListModel findAnchorsWithinRegion(Rectangle cbounds,
        PenBoundingBoxModel componentModel, PenBoundingBoxModel[] sortedStrokeModels, Rectangle directionRegion,
        Anchor anchor, int direction, Set indexAnchorSet) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {

        PenRecognitionResultListModel strokeList = null;
        boolean isComponentHorizontal = PenBoundingBoxUtil.isHorizontalLine(componentModel);
        // centering of the component only matters for index anchors
        boolean isComponentCenteredLeft =
            (direction == INDEX_SUPER || direction == INDEX_SUB) ? PenStructuralCharacterUtil
                .isCenteredLeft(componentModel) : false;

        for (int i = 0; i < sortedStrokeModels.length; i++) {
            PenBoundingBoxModel candidate = sortedStrokeModels[i];
            // The identity check skips only the stroke itself; a different stroke with equal
            // bounds is still a candidate.
            if (candidate == componentModel) {
                continue;
            }

            if (isOverlapViable(direction, directionRegion, candidate, isComponentHorizontal)) {
                switch (direction) {
                    case INDEX_SUPER:
                        scoreAndAddIfNecessaryIndex(componentModel, candidate, directionRegion, indexAnchorSet,
                            direction, isComponentCenteredLeft);
                        break;
                    case INDEX_SUB:
                        scoreAndAddIfNecessaryIndex(componentModel, candidate, directionRegion, indexAnchorSet,
                            direction, isComponentCenteredLeft);
                        break;
                    case OVERUNDER:
                        scoreAndAddIfNecessaryOverUnder(componentModel, candidate, directionRegion, indexAnchorSet);
                        break;
                    case OVERLAP:
                        strokeList =
                            scoreAndAddIfNecessaryOverlap(componentModel, candidate, cbounds, strokeList);
                        break;
                    // NORTH, SOUTH, EAST, WEST and EW_DELIMITER all fall here; the loop index lets
                    // the line-of-sight check walk outward from the candidate's position in the
                    // sorted array.
                    default:
                        strokeList =
                            scoreAndAddIfNecessaryDirectional(componentModel, candidate, cbounds, strokeList, anchor,
                                sortedStrokeModels, i, direction);
                        break;
                }
            }
        }

        // Keep only the strongest anchor candidate, except for overlap anchors.
        if (null != strokeList && direction != OVERLAP) {
            strokeList.removeChildrenBelowRank(RESULTS_PER_LIST);
        }
        return strokeList;
    }

    /**
     * Pads a horizontal box shorter than MIN_DELIMITER_HEIGHT to that height, centred on its
     * centroid row, on a copy so the passed rectangle is left unchanged. Example: a bar at y 100,
     * height 4, centroid row 102 becomes y 87, height 30. Other boxes are returned as given.
     */
    private static Rectangle adjustBoundsForEastWestDelimiter(Rectangle stroke) throws WmiNoReadAccessException
    {

        if (stroke.height < MIN_DELIMITER_HEIGHT && PenBoundingBoxUtil.isHorizontalLine(stroke)) {
            int[] sCentroid = PenBoundingBoxUtil.centroid(stroke);
            stroke = new Rectangle(stroke);
            stroke.y = sCentroid[1] - MIN_DELIMITER_HEIGHT / SAME_BASELINE_CORRIDOR;
            stroke.height = MIN_DELIMITER_HEIGHT;
        }
        return stroke;
    }

    /**
     * Decides whether a candidate is worth scoring. Delimiter searches accept any non-zero overlap
     * with the padded box; north/south from a horizontal stroke to a non-horizontal candidate
     * accept only when the candidate's centroid lies in the region; index and over/under always
     * pass, leaving filtering to their scorers; all remaining directions need relative overlap
     * above 0.4.
     */
    private static boolean isOverlapViable(int direction, Rectangle directionRegion, PenBoundingBoxModel candidate,
        boolean isComponentHorizontal) throws WmiNoReadAccessException
    {

        boolean isOverlapping = true;
        float relativeOverlap = 0.0f;
        Rectangle sbounds = candidate.getBounds();

        if (direction == EW_DELIMITER) {
            sbounds = adjustBoundsForEastWestDelimiter(sbounds);
        }

        // Find out how many pixels of candidate are inside the directional region. Score is relative overlap
        // with anchor, except in the case of delimiters, where we simply continue if the bounds overlap at all.
        if (direction == NORTH || direction == SOUTH) {
            // North/south measure horizontal overlap with the corridor and east/west vertical
            // overlap with the band; every other direction uses area overlap.
            relativeOverlap = PenBoundingBoxUtil.horizontalOverlap(directionRegion, sbounds);
        } else if (direction == EAST || direction == WEST) {
            relativeOverlap = PenBoundingBoxUtil.verticalOverlap(directionRegion, sbounds);
        } else {
            relativeOverlap = PenBoundingBoxUtil.areaOverlap(directionRegion, sbounds);
        }

        if (direction == EW_DELIMITER) {
            if (relativeOverlap == 0.0f) {
                isOverlapping = false;
            }
        } else if (isComponentHorizontal && !PenBoundingBoxUtil.isHorizontalLine(candidate)
            && (direction == NORTH || direction == SOUTH)) {
            // Horizontal stroke should not block notion of anchor, other than to delimit (i.e. not care except
            // in case where candidate stoke overlaps the horizontal stroke) only for north and south anchors.
            int[] cCentroid = PenBoundingBoxUtil.centroid(candidate);
            if (!directionRegion.contains(cCentroid[0], cCentroid[1])) {
                isOverlapping = false;
            }
        } else if (direction != INDEX_SUPER && direction != INDEX_SUB && direction != OVERUNDER) {
            if (relativeOverlap <= MINIMUM_REGION_OVERLAP) {
                isOverlapping = false;
            }
        }

        return isOverlapping;
    }

    /**
     * Adds the candidate to the index anchor set if it fits the index region.
     */
    private static void scoreAndAddIfNecessaryIndex(PenBoundingBoxModel componentModel,
        PenBoundingBoxModel candidate, Rectangle indexRegion, Set indexAnchorSet, int direction,
        boolean isComponentCenteredLeft) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // The 1.0 and 0.5 starting values are replaced by 0.5 and 0.25 for both INDEX_SUPER and
        // INDEX_SUB, the only directions this is called with.
        float areaOverlapThreshold = 1.0f;
        float upper = 0.5f;
        Rectangle sbounds = candidate.getBounds();

        // delimit by the small character bounds because the index region swath
        // is generally much larger.
        if (isComponentCenteredLeft || PenStructuralCharacterUtil.isCenteredRight(candidate)) {
            // When the component is left-centred or the candidate right-centred, the candidate
            // must lie wholly inside the band.
            if (indexRegion.contains(sbounds)) {
                indexAnchorSet.add(candidate);
            }
        } else {
            int dz1 = 0;
            int cBaseline = componentModel.getBaseline();
            int sBaseline = candidate.getBaseline();
            int cCapHeightLine = componentModel.getLowerCaseHeightLine();
            int sCapHeightLine = candidate.getLowerCaseHeightLine();

            switch (direction) {
                case INDEX_SUPER:
                    dz1 = cBaseline - sBaseline;
                    areaOverlapThreshold = 0.50f;
                    upper = 0.25f;
                    break;
                case INDEX_SUB:
                    dz1 = sCapHeightLine - cCapHeightLine;
                    areaOverlapThreshold = 0.50f;
                    upper = 0.25f;
                    break;
                default:
                    break;
            }

            // The candidate must be displaced by more than a quarter of its own height: for a
            // superscript its baseline above the component's baseline, for a subscript its
            // lower-case line below the component's. Example: a candidate 20 tall needs dz1 above
            // 5, so a baseline 8 pixels higher passes.
            if (dz1 > upper * sbounds.height) {
                // LOW PRECISION - accept the candidate if its centroid lies on the index rule, or if it
                // overlaps the index region enough
                int[] scentroid = PenBoundingBoxUtil.centroid(candidate);
                // The point tested is the centroid's x paired with the candidate's lower-case line
                // as y; either that point in the band or more than half area overlap accepts it.
                if (indexRegion.contains(scentroid[0], sCapHeightLine)
                    || PenBoundingBoxUtil.areaOverlap(indexRegion, sbounds) > areaOverlapThreshold) {
                    indexAnchorSet.add(candidate);
                }
            }
        }
    }

    /**
     * Adds the candidate only when its bounds lie wholly inside the region; componentModel is not
     * consulted.
     */
    private static void scoreAndAddIfNecessaryOverUnder(PenBoundingBoxModel componentModel,
        PenBoundingBoxModel candidate, Rectangle delimiterRegion, Set indexAnchorSet)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {

        Rectangle sbounds = candidate.getBounds();

        if (delimiterRegion.contains(sbounds)) {
            indexAnchorSet.add(candidate);
        }
    }

    /**
     * Scores a candidate by relative area overlap with the component's own box, then scales by
     * relativeSizeScore so larger pairs rank higher. The region passed for OVERLAP is the
     * component's bounds, so isOverlapViable has already required area overlap above 0.4 with it.
     */
    private static PenRecognitionResultListModel scoreAndAddIfNecessaryOverlap(PenBoundingBoxModel componentModel,
        PenBoundingBoxModel candidate, Rectangle cbounds, PenRecognitionResultListModel strokeList)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {

        Rectangle cbounds_component = componentModel.getBounds();
        Rectangle sbounds = candidate.getBounds();
        int[] c1Centroid = PenBoundingBoxUtil.centroid(componentModel);

        float score = PenBoundingBoxUtil.relativeAreaOverlap(cbounds_component, sbounds);

        if (score > MINIMUM_OVERLAP_FOR_OVERLAP_ANCHOR) {

            // Be stingy as possible with big candidate sets. Require that either centroid be inside the
            // other candidate.
            int[] c2Centroid = PenBoundingBoxUtil.centroid(candidate);
            if (cbounds_component.contains(c2Centroid[0], c2Centroid[1])
                || sbounds.contains(c1Centroid[0], c1Centroid[1])) {
                score *= relativeSizeScore(cbounds_component, sbounds, cbounds);
                if (null == strokeList) {
                    strokeList = new PenRecognitionResultListModel(componentModel.getDocument());
                }
                strokeList.addChild(candidate, score);
            }
        }
        return strokeList;
    }

    /**
     * North and south (the literals 1 and 2) skip the line-of-sight test; east, west and delimiter
     * candidates need a clear sight line. Candidates whose score is not above zero are dropped.
     */
    private static PenRecognitionResultListModel scoreAndAddIfNecessaryDirectional(PenBoundingBoxModel componentModel,
        PenBoundingBoxModel candidate, Rectangle cbounds, PenRecognitionResultListModel strokeList, Anchor anchor,
        PenBoundingBoxModel[] sortedStrokeModels, int indexCand, int direction)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {

        // Check for line of sight blockages (doesn't apply to N-S delimiters)
        if (1 == direction || 2 == direction || clearLineOfSight(componentModel, sortedStrokeModels, indexCand)) {
            // compute anchor as normalized distance, and see if it shows up in a NS bound
            float score = anchorMatchScore(componentModel, candidate, cbounds, anchor, direction);
            if (score > 0.0f) {
                if (null == strokeList) {
                    strokeList = new PenRecognitionResultListModel(componentModel.getDocument());
                }
                strokeList.addChild(candidate, score);
            }
        }
        return strokeList;
    }

    /**
     * Walks the x-sorted array from the candidate at index i toward the component and returns
     * false if any stroke's bounds meet the line from the component's centre to the candidate's
     * near edge at its mid-height. The walk stops once a stroke's x reaches the component's x or
     * the array ends; bounds equal to the component's are skipped. When the candidate's x equals
     * the component's, increment is -1, the loop never runs and the result is true.
     */
    private static boolean clearLineOfSight(PenBoundingBoxModel componentBounds, PenBoundingBoxModel[] sortedStrokeModels,
        int i) throws WmiNoReadAccessException
    {

        boolean isClear = true;
        Rectangle cbounds = componentBounds.getBounds();
        Rectangle sbounds = sortedStrokeModels[i].getBounds();
        // +1 when the candidate lies left of the component, so the walk moves right toward it; -1
        // otherwise.
        int increment = sbounds.x < cbounds.x ? 1 : -1;

        // Draw a line connecting the center of the current stroke and the near edge of its anchor candidate
        Rectangle prevRect = sbounds;
        Line2D.Float sightLine =
            new Line2D.Float(cbounds.x + cbounds.width / 2, cbounds.y + cbounds.height / 2, sbounds.x
                + ((increment == 1) ? sbounds.width : 0), sbounds.y + sbounds.height / 2);

        // Scan strokes until we either hit the sought component's stroke or its anchor
        while ((increment != 1 || prevRect.x < cbounds.x) && (increment != -1 || prevRect.x > cbounds.x)) {
            i += increment;
            if (i < 0 || i >= sortedStrokeModels.length) {
                break;
            }
            prevRect = sortedStrokeModels[i].getBounds();
            if (!cbounds.equals(prevRect) && sightLine.intersects(prevRect)) {
                isClear = false;
                break;
            }
        }

        return isClear;
    }

    /**
     * Average width times average height of the two boxes over the composite area. Example: two
     * 20x20 boxes in a 200x100 composite give 40*40/(4*200*100) = 0.02.
     */
    private static float relativeSizeScore(Rectangle cbounds_component, Rectangle sbounds, Rectangle cbounds)
    {
        float score =
            (cbounds_component.width + sbounds.width) * (cbounds_component.height + sbounds.height)
                / (4.0f * cbounds.width * cbounds.height);
        return score;
    }

    /**
     * Returns a score in [0,1] where nearer candidates score higher: a raw value from 0 to 1
     * becomes 1 minus itself, while raw values below 0 or above 1 end at 0, so a candidate on the
     * wrong side is dropped. Example for NORTH: composite height 200 and centroid rows 150 and 100
     * give 50/200 = 0.25, final 0.75.
     */
    private static float anchorMatchScore(final PenBoundingBoxModel componentModel,
        final PenBoundingBoxModel candidate, final Rectangle cbounds, final Anchor anchor, final int direction)
        throws WmiNoReadAccessException
    {

        Rectangle cbounds_component = componentModel.getBounds();
        Rectangle sbounds = candidate.getBounds();
        int[] c1Centroid = PenBoundingBoxUtil.centroid(componentModel);
        int[] c2Centroid = PenBoundingBoxUtil.centroid(candidate);
        float score = 1.0f, baselineFactor = 0.0f;

        // Not all scores have the same meaning. Rather than sorting all anchor candidates against
        // one another, we sort per type. Companion routines assign a score to the resulting subset
        // based on their own criteria.
        switch (direction)
        {
            case NORTH:
                // Vertical distance between centroids, normalized by the composite height.
                score = (c1Centroid[1] - c2Centroid[1]);
                score = score / cbounds.height;
                break;
            case SOUTH:
                score = (c2Centroid[1] - c1Centroid[1]);
                score = score / cbounds.height;
                break;
            case EAST:
                // East and west score only candidates whose mid-height lies between the best north
                // and south anchors; otherwise score stays 1 and ends at 0. Example: composite
                // width 400, centroids 100 apart and baseline factor 1.2247 give sqrt(0.25)*1.2247
                // = 0.612, final 0.388.
                if (doesStrokeLieInNSBounds(sbounds, anchor)) {
                    baselineFactor = normalizedBaselineDifference(cbounds_component, sbounds);
                    score = (c2Centroid[0] - c1Centroid[0]);
                    score = normalizedDistanceScore(score, baselineFactor, cbounds);
                }
                break;
            case WEST:
                if (doesStrokeLieInNSBounds(sbounds, anchor)) {
                    baselineFactor = normalizedBaselineDifference(cbounds_component, sbounds);
                    score = (c1Centroid[0] - c2Centroid[0]);
                    score = normalizedDistanceScore(score, baselineFactor, cbounds);
                }
                break;
            // Delimiters are scored by absolute horizontal centroid distance, so which side does
            // not matter here; the search region already fixes the side.
            case EW_DELIMITER:
                score = Math.abs(c1Centroid[0] - c2Centroid[0]);
                score = score / cbounds.width;
                break;
            default: // score stays 1, giving a final score of 0
                break;
        }
        if (score >= 0.0f) {
            score = 1.0f - score;
        }

        return Math.min(1.0f, Math.max(0.0f, score));
    }

    /**
     * Takes the square root of the width-normalised distance and multiplies it by the baseline
     * factor, so vertical misalignment raises the raw value and lowers the final score; negative
     * distances pass through unchanged and later clamp to 0.
     */
    private static float normalizedDistanceScore(float score, float baselineFactor, Rectangle cbounds)
    {
        float absoluteDistance = NORMALIZED_DISTANCE_FACTOR * score / cbounds.width;
        if (absoluteDistance >= 0.0f) {
            absoluteDistance = (float)Math.sqrt(absoluteDistance) * baselineFactor;
        }
        return absoluteDistance;
    }

    /**
     * Compares vertical midpoints, which the names call baselines: the factor is sqrt(1 +
     * |midpoint difference| / taller height), never below 1. Example: midpoints 10 apart with
     * taller height 20 give sqrt(1.5) = 1.2247.
     */
    private static float normalizedBaselineDifference(Rectangle cbounds, Rectangle sbounds)
    {
        int cBaseline = cbounds.y + cbounds.height / 2;
        int sBaseline = sbounds.y + sbounds.height / 2;
        int gBoundsHeight = Math.max(cbounds.height, sbounds.height);
        float baselineFactor = 1.0f + Math.abs(cBaseline - sBaseline) / (float)gBoundsHeight;
        return Math.max(1.0f, (float)Math.sqrt(baselineFactor));
    }

    /**
     * True when the candidate's vertical midpoint lies strictly below the bottom edge of the best
     * north anchor and strictly above the top of the best south anchor; a missing anchor imposes
     * no bound on that side.
     */
    private static boolean doesStrokeLieInNSBounds(Rectangle sbounds, Anchor anchor) throws WmiNoReadAccessException
    {
        boolean doesLie = true;
        int sBaseline = sbounds.y + sbounds.height / 2;
        if (anchor.north == null || anchor.north.getBestCandidate() == null) {
            doesLie &= true;
        } else {
            Rectangle boundsTimeline = ((PenBoundingBoxModel)anchor.north.getBestCandidate()).getBounds();
            doesLie &= boundsTimeline.y + boundsTimeline.height < sBaseline;
        }

        if (doesLie) {
            if (anchor.south == null || anchor.south.getBestCandidate() == null) {
                doesLie &= true;
            } else {
                doesLie &= sBaseline < ((PenBoundingBoxModel)anchor.south.getBestCandidate()).getBounds().y;
            }
        }

        return doesLie;
    }

    /**
     * Per-stroke result. north, south, east and west hold a ranked list trimmed by
     * removeChildrenBelowRank, or null when nothing scored; overlap keeps every scored candidate;
     * findAnchorsForStroke always replaces the four sets with new, possibly empty sets.
     */
    public static class Anchor
    {

        public PenRecognitionResultListModel north = null;
        public PenRecognitionResultListModel south = null;
        public PenRecognitionResultListModel east = null;
        public PenRecognitionResultListModel west = null;
        public PenRecognitionResultListModel overlap = null;
        public Set northEast = null; // Index anchor
        public Set southEast = null; // Index anchor
        public Set over = null;
        public Set under = null;

    }

}
