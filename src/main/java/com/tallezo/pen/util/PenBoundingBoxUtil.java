package com.tallezo.pen.util;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCompositeBoxModel;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A utility class for sorting bounding box models according to various
 * criteria.  It is also useful for various geometric comparison of bounding
 * boxes
 * 
 * @see Rectangle
 * @see PenBoundingBoxModel
 * @see PenCompositeBoxModel
 */
public class PenBoundingBoxUtil
{
    /**
     * A comparator for the x positions in a stroke's bounding box
     */
    public static final Comparator STROKE_X_COMPARATOR =
        new BoundingBoxXComparator();
    
    /**
     * A comparator for the y positions in a stroke's bounding box
     */
    public static final Comparator STROKE_Y_COMPARATOR = 
        new BoundingBoxYComparator();
    
    /**
     * A comparator which sorts stroke boxes by their quantized y position,
     * then by their quantized x position, then by their quantized width.
     */
    public static final Comparator STROKE_RECOGNIZER_COMPARATOR = new BoundingBoxRecognizerComparator();
    
    /**
     * A comparator for the area of stroke's bounding box
     */
    public static final Comparator STROKE_AREA_COMPARATOR = 
        new BoundingBoxAreaComparator();
    
    /**
     * Lines must be under 15 units in their thin dimension. The vertical line test reuses both
     * constants with width and height swapped.
     */
    private static final int HORIZONTAL_LINE_DELTA_Y = 15;
    private static final float HORIZONTAL_LINE_WIDTH_TO_HEIGHT_RATIO = 2;
    
    /* Used for the relative area overlap, we want to add a little buffer
     * to our overlap calculations again to help within a factor of error
     * for the vertical and horizontal conditions of containment
     */
    private static final int HORIZONTAL_DISTANCE_THRESHHOLD = 3;
    /**
     * Only gaps of 1 or 2 are closed by shifting a box 3 units. Gaps of 0, or 3 and more, are left
     * alone.
     */
    private static final int VERTICAL_DISTANCE_THRESHHOLD = 3;
    
    /**
     * Static constant arguments used by the sortBoundingBoxes()
     *     method to figure out which comparator to use
     */
    public static final int SORT_KEY_X = 0;
    /**
     * Any value other than these four makes sortBoundingBoxes throw IllegalArgumentException.
     */
    public static final int SORT_KEY_Y = 1;
    public static final int SORT_KEY_RECOGNIZER = 2;
    public static final int SORT_KEY_AREA = 3;
        
    /**
     * Calculates a distance measure between the center of the
     * two bounding boxes
     * @param bbox1 the first bounding box
     * @param bbox2 the second bounding box
     * @return distance between the centerlines
     */
    public static int centerLineDifference(Rectangle bbox1, Rectangle bbox2) {
        // Half-heights truncate under integer division. For example, y=10 and height=5 gives a
        // centre of 12.
        int bbox1CenterLine = bbox1.y + (bbox1.height / 2);
        int bbox2CenterLine = bbox2.y + (bbox2.height / 2);
        return Math.abs(bbox1CenterLine - bbox2CenterLine); 
    }
    
    /**
     * Calculates a horizontal distance between two bounding boxes
     * @param bbox1 the test bounding box
     * @param bbox2 the target bounding box
     * @return number of pixels between bounding boxes or negative
     * discrepancy if they overlap
     */
    public static int horizontalDifference(Rectangle bbox1, Rectangle bbox2) {
        // This is the gap from the right edge of bbox1 to the left edge of bbox2, so argument
        // order matters. For example, with x=0 and width=10, a second box at x=12 gives 2 and one
        // at x=8 gives -2.
        return bbox2.x-bbox1.x-bbox1.width;
    }
    
    /**
     * Calculates a vertical distance between two bounding boxes
     * @param bbox1 the test bounding box
     * @param bbox2 the target bounding box
     * @return number of pixels between bounding boxes or negative
     * discrepancy if they overlap
     */
    public static int verticalDifference(Rectangle bbox1, Rectangle bbox2) {
        // This is the same measure vertically: the gap from the bottom of bbox1 to the top of
        // bbox2, negative when they overlap.
        return bbox2.y-bbox1.y-bbox1.height;
    }
    
    /**
     * Calculates the amount of two bounding boxes that overlap along the horizontal 
     * plane.
     * @param bbox1 the test bounding box
     * @param bbox2 the target bounding box
     * @return 0 if they are not overlapping, otherwise the length of the
     * overlap divided by the minimum width of the two boxes  
     */
    public static float horizontalOverlap(
        Rectangle bbox1, Rectangle bbox2) 
    {
        int leftBound = Math.max(bbox1.x, bbox2.x);
        int rightBound = Math.min(bbox1.x + bbox1.width, bbox2.x + bbox2.width);
        
        // Touching edges give a difference of 0 and fall through, so the division returns 0. A
        // zero minimum width makes the float division return NaN or infinity rather than throw.
        if ((rightBound - leftBound) < 0) {
            return 0;
        } 
        else {
            // For example, spans 0-10 and 6-20 overlap by 4. Dividing by the smaller width, 10,
            // gives 0.4. One span inside the other gives 1.0.
            float horizontalOverlap = rightBound - leftBound;
            int minWidth = Math.min(bbox1.width, bbox2.width);
            return (horizontalOverlap / minWidth);
        }
    }
    
    /**
     * Calculates the amount of two bounding boxes that overlap along the vertical
     * plane.
     * @param bbox1 the test bounding box
     * @param bbox2 the target bounding box
     * @return 0 if they are not overlapping, otherwise the length of the
     * overlap divided by the minimum height of the two boxes  
     */
    public static float verticalOverlap(
        Rectangle bbox1, Rectangle bbox2) 
    {
        int topBound = Math.max(bbox1.y, bbox2.y);
        int bottomBound = Math.min(bbox1.y + bbox1.height, bbox2.y + bbox2.height);
        
        // This mirrors horizontalOverlap using y and height. Zero overlap and zero heights behave
        // the same way.
        if ((bottomBound - topBound) < 0) {
            return 0;
        } 
        else {
            float verticalOverlap = bottomBound - topBound;
            int minHeight = Math.min(bbox1.height, bbox2.height);
            return (verticalOverlap / minHeight);
        }
    }
    
    /**
     * Calculates the product of vertical and horizontal overlap between two
     * bounding boxes.  Instead of using a straight-up dotted overlap, some
     * fudge-factors are multiplied into the alignment points to account for
     * user errors and crowded text.
     * 
     * It is often the case when writing text that we have a number of zig-zags
     * along a line where the end of one character's bounding box will overlap
     * the start of the succeeding character's bounding box.
     * 
     * To account for this, a hack for calculating a "relative overlap" is
     * created where the starting x point of a box is shifted a few pixels to
     * the left to force an overlap between the two interim bounding boxes.
     * Similarly, a hack to compensate for zig-zag is provided by moving up the
     * top y-position of the lower box.  Pragmatically, shifting the
     * end-points of one bounding box in the direction either up or to the left
     * for one of these scenarios actually doesn't matter as an overlap value
     * will still be calculated.
     * 
     */
    public static float relativeAreaOverlap(
        Rectangle bbox1, Rectangle bbox2)
    {
        Rectangle leftBbox = bbox1;
        Rectangle rightBbox = bbox2;
        
        // Ties on x put bbox2 on the left. Ties on y below likewise put bbox2 on top.
        if (bbox1.x < bbox2.x) {
            leftBbox = bbox1;
            rightBbox = bbox2;
        }
        else {
            leftBbox = bbox2;
            rightBbox = bbox1;
        }
        
        Rectangle topBbox = bbox1;
        Rectangle bottomBbox = bbox2;
        
        if (bbox1.y < bbox2.y) {
            topBbox = bbox1;
            bottomBbox = bbox2;
        }
        else {
            topBbox = bbox2;
            bottomBbox = bbox1;
        }
        
        // Both gaps are measured between ordered boxes, from the left box's right edge and the top
        // box's bottom edge. Negative means they already overlap.
        int horizontalDifference = horizontalDifference(leftBbox, rightBbox);
        int verticalDifference = verticalDifference(topBbox, bottomBbox);
        
        // horizontal/vertical sublines should overlap
        if (horizontalDifference > 0 && 
            horizontalDifference < HORIZONTAL_DISTANCE_THRESHHOLD)
        {
            // A shifted copy is made, so the caller's rectangles are not modified. For example, a
            // left box spanning 0-10 and a right box at 12 have a gap of 2. Moving the right box
            // to 9 gives an overlap of 1.
            rightBbox = new Rectangle(rightBbox.x - HORIZONTAL_DISTANCE_THRESHHOLD, 
                                      rightBbox.y, rightBbox.width, 
                                      rightBbox.height);
        }
       
        if (verticalDifference > 0 && 
                verticalDifference < VERTICAL_DISTANCE_THRESHHOLD) 
        {
            bottomBbox = new Rectangle(bottomBbox.x,
                                       bottomBbox.y - VERTICAL_DISTANCE_THRESHHOLD,
                                       bottomBbox.width,
                                       bottomBbox.height);
        }
        
        // The product is 0 when either axis is apart. It is 1 only when one span contains the
        // other on both axes.
        return horizontalOverlap(leftBbox, rightBbox) * verticalOverlap(topBbox, bottomBbox);
    }
    
    /**
     * Calculates the area of overlap between two bounding boxes
     * @param bbox1 the test bounding box
     * @param bbox2 the target bounding box
     * @return the overlap area divided by the smaller of the two box areas,
     * or 0 if they don't overlap
     */
    public static float areaOverlap(Rectangle bbox1, Rectangle bbox2) {
        // Disjoint or merely touching boxes give an intersection with non-positive width or
        // height, hence the check.
        Rectangle overlapRect = bbox1.intersection(bbox2);
        if (overlapRect.width > 0 && overlapRect.height > 0) {
            int testArea = bbox1.width*bbox1.height;
            int targetArea = bbox2.width*bbox2.height;
            int overlapArea = overlapRect.width*overlapRect.height;
            // This is normalised by the smaller area, so a small box fully inside a larger one
            // scores 1.0. For example, 2x2 inside 10x10 gives 4/4.
            return (float)overlapArea/Math.min(testArea, targetArea);
        }
        return 0;
    }
    
    /**
     * Determines whether the bounding box should be considered a dot
     * on the page, meaning that we can 'blow out' it's dimensions to
     * snap to a grid
     * 
     * @param model the bounding box in question
     * @return true iff the bounding box models a dot
     */
    public static boolean isDot(PenBoundingBoxModel model) 
        throws WmiNoReadAccessException {
        Rectangle bbox = model.getBounds();        
        // Both sides must be under 5. For example, 4x4 is a dot, but 5x1 is not.
        return bbox.width < 5 && bbox.height < 5;
    }
    
    /**
     * Tests whether a given bounding box is a horizontal line
     * it makes no statement about whether this line is derived from
     * the handwriting model.
     * 
     * @param model the bounding box to test
     * @return true iff the bounding box's height is less than the
     * 		global epsilon and its width/height > global ratio
     */
    public static boolean isHorizontalLine(PenBoundingBoxModel model)
        throws WmiNoReadAccessException {
        boolean isHorizontalLine = false;
        // A null model gives false rather than throwing.
        if (model != null) {
            isHorizontalLine = isHorizontalLine(model.getBounds());
        }
        return isHorizontalLine;
    }
    
    /**
     * Tests whether a given bounding box is a vertical line.  It considers
     * none of the epsilon values for black boxes
     * 
     * @param model the bounding box to test
     * @return true iff the bounding box's width is less than the 
     * 		global epislon and its height/width > global ratio
     */
    public static boolean isVerticalLine(PenBoundingBoxModel model)
    	throws WmiNoReadAccessException {
        // test for vertical line
    	return isVerticalLine(model.getBounds());
    }
    
    public static boolean isHorizontalLine(Rectangle box) {
    	// Integer division happens before the comparison with 2. Width 29 over height 10 gives 2,
    	// which fails, while 30 gives 3, so the width must reach three times the height. A
    	// perfectly level stroke (height 0) divides by 1.
    	return box.height < HORIZONTAL_LINE_DELTA_Y &&
        box.width/Math.max(box.height, 1) > HORIZONTAL_LINE_WIDTH_TO_HEIGHT_RATIO;
    }
    
    public static boolean isVerticalLine(Rectangle box) {
    	// This is the same rule with axes swapped: the height must reach three times the width
    	// under integer division.
    	return box.width < HORIZONTAL_LINE_DELTA_Y &&
        box.height/Math.max(box.width, 1) > HORIZONTAL_LINE_WIDTH_TO_HEIGHT_RATIO;
    }
    
    /**
     * Prints debugging output for Rectangle object
     * @param rect the rectangle to print
     */
    public static void printRect(Rectangle rect) {
        // Writes to standard output with no trailing newline.
        System.out.print(rectToString(rect));
    }
    
    /**
     * Returns a String representing this rectangle.  This method
     * is intended to be used for debugging purposes.<p>
     * 
     * The format is<br>
     * <code>[x0,y0,width,height]</code>
     * 
     * @return  A String representing this rectangle's position and
     *          size.
     */
    public static String rectToString(Rectangle rect) {
        // Output for x=1, y=2, width=3, height=4 is [1,2,3,4].
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        buf.append(rect.x);
        buf.append(',');
        buf.append(rect.y);
        buf.append(',');
        buf.append(rect.width);
        buf.append(',');
        buf.append(rect.height);
        buf.append(']');
        return buf.toString();
    }
    
    /**
     * Retrieves a sorted array of all of the stroke models within
     * a composite box model.
     */
    public static PenBoundingBoxModel[] sortBoundingBoxes(
        PenCompositeBoxModel compositeBoxModel, int sortKey) 
        throws WmiNoReadAccessException
    {
        // Children are copied into a new array, so sorting leaves the composite's child order
        // untouched. Every child must be a PenBoundingBoxModel, or the cast throws
        // ClassCastException.
        PenBoundingBoxModel[] boxModels = new PenBoundingBoxModel[compositeBoxModel.getChildCount()];
        for (int i = 0; i < compositeBoxModel.getChildCount(); ++i) {
            boxModels[i] = (PenBoundingBoxModel)compositeBoxModel.getChild(i);
        }
        sortBoundingBoxes(boxModels, sortKey);       
        return boxModels;
    }
    
    /**
     * Sorts an array of WmiModel nodes according to various comparison criteria
     * @param strokeModels array of bounding box models to sort
     * @param sortKey an integer determining which comparison criteria to use.  Uses
     * 			static constant keys in this class to determine which comparison methods
     * 			should be used
     * @see WmiModel
     */
    public static void sortBoundingBoxes(WmiModel[] strokeModels, int sortKey)
        throws WmiNoReadAccessException 
    {
        // A null array is ignored. Otherwise the array is sorted in place.
        if (strokeModels != null) {
            Comparator comparator = null;
            
            switch(sortKey) {
                case SORT_KEY_X:
                    comparator = STROKE_X_COMPARATOR;
                    break;
                case SORT_KEY_Y:
                    comparator = STROKE_Y_COMPARATOR;
                    break;
                case SORT_KEY_RECOGNIZER:
                    comparator = STROKE_RECOGNIZER_COMPARATOR;
                    break;
                case SORT_KEY_AREA:
                    comparator = STROKE_AREA_COMPARATOR;
                    break;
                default:
                    throw new IllegalArgumentException("illegal sort key:" + sortKey);
            }
            // Arrays.sort on objects is stable, so boxes with equal keys keep their input order.
            // Null entries sort last.
            Arrays.sort(strokeModels, comparator);
        }
    }
    
    /**
     * Calculates the central x,y coordinates for a bounding box
     * @param boxModel a handwriting bounding box
     * @return an x,y pair in the first 2 elements of the returned
     * array
     */
    public static int[] centroid(PenBoundingBoxModel boxModel) 
    	throws WmiNoReadAccessException {
        Rectangle boundingBox = boxModel.getBounds();
        return centroid(boundingBox);
    }
    
    /**
     * Calculates the central x,y coordinates for a rectangle
     * @param boundingBox a Rectangle object
     * @return an x,y pair in the first 2 elements of the returned
     * array
     */
    public static int[] centroid(Rectangle boundingBox) {
        int[] centroidXY = new int[2]; 
        // The int cast truncates fractional centres. For example, x=0 and width=5 gives 2.
        centroidXY[0] = (int)boundingBox.getCenterX();
        centroidXY[1] = (int)boundingBox.getCenterY();
        return centroidXY;
    }
    
    /**
     * Implementation of {@link java.util.Comparator} to compare two bounding
     * box implementations using the precision-quantized y position, x position
     * and width of the bounding box.  A y sort has priority over an x sort,
     * in that two boxes will first be sorted by their y positions, then
     * by their x positions, and then by their widths.
     */
    public static class BoundingBoxRecognizerComparator extends BoundingBoxComparator {
        /**
         * Precision resolution, in pixels, to which the x and y
         * positions of a stroke should be rounded to.
         */
        private static final int QUANTIZE_RESOLUTION = 20;
        
        // Hack to allow sorting by multiple fields
        // This makes sorting consistent, and reasonably quick, as
        // the sorts are broken up into chunks of DELIMIT_AMOUNT 
        // depending on the QUNATIZE_RESOLUTION
        private static final int DELIMIT_AMOUNT = 1000;
        
        /**
         * A comparison key that quantizes the boundary according
         * to the default resolution, and then assigns priority to
         * y position over x position, and x position over width.
         */
        protected int getSortKey(Rectangle boundingBox) {
            // Integer division buckets values into 20-pixel cells, so 0-19 all map to 0. Boxes in
            // the same cell tie on that field.
            int quantizedX = (boundingBox.x / QUANTIZE_RESOLUTION);
            int quantizedY = (boundingBox.y / QUANTIZE_RESOLUTION);
            int quantizedWidth = (boundingBox.width / QUANTIZE_RESOLUTION);
            // For example, y=45, x=130 and width=30 quantize to 2, 6 and 1, giving
            // (2*1000+6)*1000+1 = 2006001. Fields stay separated only while quantized x and width
            // are below 1000, that is, under 20000 pixels.
            return (quantizedY * DELIMIT_AMOUNT + quantizedX) * DELIMIT_AMOUNT + quantizedWidth;
        }
    }
    
    /**
     * Implementation of @link java.util.Comparator to compare 
     * two bounding box implementations on the width*height product
     */
    public static class BoundingBoxAreaComparator extends BoundingBoxComparator {
        
        /**
         * Calculates the negated width*height of the bounding box, so
         * that larger boxes sort first
         */
        protected int getSortKey(Rectangle boundingBox) {
            // Negated so larger areas sort first. For example, 10x10 gives -100, which precedes
            // 5x5 at -25.
            return -(boundingBox.width*boundingBox.height);
        }
    }
    
    /**
     * Implementation of {@link java.util.Comparator} to compare two bounding
     * box implementations using the y position of the bounding box.
     */
    public static class BoundingBoxYComparator extends BoundingBoxComparator {
        /**
         * Comparison key that simply returns the y position of the bounding
         * box.
         */
        protected int getSortKey(Rectangle boundingBox) {
            return boundingBox.y;
        }
    }
    
    /**
     * Implementation of {@link java.util.Comparator} to compare two bounding
     * box implementations using the x position of the bounding box.
     */
    public static class BoundingBoxXComparator extends BoundingBoxComparator {
        /**
         * Comparison key that simply returns the x position of the bounding
         * box.
         */
        protected int getSortKey(Rectangle boundingBox) {
            return boundingBox.x;
        }
    }
    
    /**
     * Implementation of {@link java.util.Comparator} to compare two bounding
     * box implementations using geometry-specific values.
     */
    public abstract static class BoundingBoxComparator extends PenNullSortingComparator {
        public BoundingBoxComparator() {
            // Nulls sort last through the base class. Any non-null element that is not a
            // PenBoundingBoxModel makes compare throw IllegalArgumentException.
            super(PenBoundingBoxModel.class);
        }
        
        /**
         * Retrieves the sort key for this stroke. It is used during the comparison
         * operation, so it must return a value that can be safely compared with 
         * another.
         */
        protected abstract int getSortKey(Rectangle boundingBox);
        
        /**
         * Compares two bounding boxes, assuming neither is null.
         */
        public int compareNonNullInstances(Object boxModel1, Object boxModel2) {
            try {
                int compareResult = 0;
                int key1 = getSortKey(((PenBoundingBoxModel)boxModel1).getBounds());
                int key2 = getSortKey(((PenBoundingBoxModel)boxModel2).getBounds());
                // Explicit comparison is used rather than key1 - key2, which could overflow int
                // for large quantized keys.
                if (key1 > key2) {
                    compareResult = 1;
                }
                else if (key1 < key2) {
                    compareResult = -1;
                }
                
                return compareResult;
            }
            catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
                return -1;
            }
        }
    }
    
    
    /**
     * Private constructor, as this class just provides static methods
     */
    private PenBoundingBoxUtil() {}
}
