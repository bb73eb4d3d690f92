package com.tallezo.pen.recognition.settings;

import com.tallezo.pen.recognition.model.util.PenConfidenceRange;

/**
 * The <code>PenStructuralDecisionParameters</code> class defines commonly used
 * parameters for comparing characters with other characters to form structures.
 * It adds information on top of the smae parameters used for 
 * isolated characters.
 *
 */
public class PenStructuralDecisionParameters {
    // the confidence (0 to 1) that a character of a given length (0.0 to 2.0)
    // will have an LC line on the right horizontal distance in a certain range (0 to 1)
    // this is also set to null if there is no information available about this
    // character
    static PenConfidenceRange[] lclineExpectedHorPosition = new PenConfidenceRange[14];
    
    // similarly, but for the draw/connection region
    static PenConfidenceRange[] wrlineExpectedHorPosition = new PenConfidenceRange[14];

    
    // limits on the character height ratio
    static double minHeightRatio;
    /**
     * These tables are separate arrays from PenParameterManager's, although the LC and wr
     * horizontal tables are filled with the same values as its LC and baseline horizontal tables.
     * Editing one class's defaults does not change the other. Indexes run 0 to 13; any other
     * charIndex throws ArrayIndexOutOfBoundsException.
     */
    static double maxHeightRatio;
    
    // the weightings used to compute final confidence
    static double sizeWeighting;
    static double lcWeighting;
    static double wrWeighting;
    
    //the largest possible confidence range
    static double maxDecisionConfidence;
    
    // the minimum alignment between horizontal structures that
    // come before and after a vertical or diagonal structure (like a fraction)
    // (0.8 means they have to be 80% horizontally aligned) 
    // weak horizontal alignment is when there isn't really sufficient evidence
    // that both rows should be connected
    // strong horizontal alignment deals with when structures are very similar
    // heights/wdths/styles and multiple interpretations are possible.
    static double minWeakHorizontalAlignment = 0.8;
    /**
     * Both declared values are overwritten by initializeParameters with 0.7 and 0.8. The static
     * block runs after these initializers, so the declared values never reach a caller.
     */
    static double minStrongHorizontalAlignment = 0.9;    
    
    static {    
        // initialize all the parameters
        initializeParameters();
    }    

    /**
     * For a classification choice, measure the lcline decision by checking
     * how much right most character extent's probability is to the left
     * of the known drawing size of a structure.
     * 
     * @param lcpos the right most position of non-LCline chars on a row
     * @param startX drawing size left horizontal extent
     * @param endX drawing sut size right horizontal extent
     * @param charIndex the index of the recognized classification
     * @return the confidence that the LCline is at a certain position, or
     * -1 if there is no information known about the character 
     */
    public static double getLClineHorConfidence(double lcpos, 
                                              double startX, 
                                              double endX, 
                                              int charIndex) 
    {
        // Index 6 is null in the defaults. The -1 returned lies outside the 0 to 1 confidence
        // scale.
        if (lclineExpectedHorPosition[charIndex] == null) {
            return -1;
        } else {
            // compute the position of the linelocation relative to the top
            double horDist = (startX - lcpos)/(startX-endX);
            // horDist equals (lcpos - startX)/(endX - startX). For example, lcpos 8 on a span of 0
            // to 10 gives 0.8. Equal extents divide by zero and produce NaN or an infinity.
            return lclineExpectedHorPosition[charIndex].getProbability(horDist, false);
        }
    }

    /**
     * Compute the confidence the the draw/connection region (box,
     * radical nrhs, int roller) is located at a particular position.
     * 
     * This is similar to the baseline decision
     * 
     * @see #getLClineHorConfidence(double, double, double, int)
     * @param wrpos the X position of the baseline
     * @param startX the leftmost character extent
     * @param endX the rightmost character extent
     * @param charIndex the index of the recognized classification
     * @return confidence that the baseline is at a certain position, or
     * -1 if there is no information known about the character 
     */
    public static double getWRlineHorConfidence(double wrpos, 
                                              double startX, 
                                              double endX,
                                              int charIndex) 
    {
        // Index 6 is null in the defaults and returns -1.
        if (wrlineExpectedHorPosition[charIndex] == null) {
            return  -1;
        } else {
            // compute where the draw/connecction box is
            // as a fraction of the entire structure
            double horDist = (startX - wrpos)/(startX-endX);
            // wrpos 3 on a span of 0 to 10 gives 0.3. A position outside the span gives a value
            // below 0 or above 1, which the tables cover down to -2.
            return wrlineExpectedHorPosition[charIndex].getProbability(horDist, false);
        }
    }
    
    /**
     * Get the lowest character ratio to consider (relative to a structure's known
     * size).
     * @return the lowest character ratio, in relation to boxlines
     */
    public static double getMinHeightRatio() {
        return minHeightRatio;
    }
    
    /**
     * Get the highest character ratio to consider (relative to boxline heights)
     * @return the highest character ratio, in relation to boxlines
     */
    public static double getMaxHeightRatio() {
        return maxHeightRatio;
    }
    
    /**
     * Get the relative weighting of the boxline height when computing
     * scaling for a character confidence.
     * @return the percent of the contribution from the boxline height
     */
    public static double getSizeWeighting() {
        return sizeWeighting;
    }
    
    /**
     * Get the relative weighting of the LCline height when computing
     * scaling for a character confidence.
     * @return the percent of the contribution from the LC height
     */
    public static double getLCWeighting() {
        return lcWeighting;
    }
    
    /**
     * Get the relative weighting of the a structure's draw/connection
     * box or line in confidence calculations.
     * 
     * @return the relative weight of that region's location
     */
    public static double getWRWeighting() {
        return wrWeighting;
    }
    
    /**
     * Get the maximum confidence a decision can have (when it is really sure about
     * a choice!).
     * 
     * @return the largest confidence a choice can have
     */
    public static double getMaxDecisionConfidence() {
        return maxDecisionConfidence;
    }

    /**
     * Get the minimum tolerance used to decide whether two horizontal
     * rows are actually related or not.
     * 
     * @param decideBetweenAmbiguousInterpretations true to indicate
     * we want a strong horizontal alignment calculation, and false if
     * we want a weak one.
     * 
     * @return the percent of symbol overlap required for two objects to be
     * considered really related. A Strong alignment is used when deciding
     * between two ambiguous interpretations, a weak one when deciding whether
     * two objects/rows are actually related.
     * Values between:  0 - 1
     *  ie. 1  means 100% horizontal overlap (exact same above and below)
     * ie. 0.5 means 50% overlap.
     */
    public static double getHorizontalAlignmentTolerance(boolean decideBetweenAmbiguousInterpretations) {
    	// After initialization this returns 0.8 for strong and 0.7 for weak. Both are lower than
    	// PenParameterManager's 0.85 and 0.75.
    	if (decideBetweenAmbiguousInterpretations) {
    		return minStrongHorizontalAlignment;
    	} else {
    		return minWeakHorizontalAlignment;
    	}
    }
    
    /**
     * Initializes all the default recognition parameters.
     */
    static void initializeParameters() {
        
        // the L char
        lclineExpectedHorPosition[0] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the T char
        lclineExpectedHorPosition[3] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the a char
        lclineExpectedHorPosition[4] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the x char.. has no lcline to check because really unstable horizontal changes,
        // only consider vertical
        lclineExpectedHorPosition[6] = null;
        // the minus char, should be done ONLY horizontal alignment
        lclineExpectedHorPosition[5] = new PenConfidenceRange(-0.4, 0.2, 1.8, 2.4);
        // the c char (parenthesis too) 1.72 height
        lclineExpectedHorPosition[1] = new PenConfidenceRange(0.1, 0.6, 1.6, 2.0);
        // the d char
        lclineExpectedHorPosition[2] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the r char .. remember have to make room if looking for both
        // the r char and k char
        lclineExpectedHorPosition[7] = new PenConfidenceRange(0.1, 0.7, 1.2, 1.6);
        // the s char (maxes out at 0.42 width)
        lclineExpectedHorPosition[8] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the h char .. remember have to make room if looking for both
        // h char and b char
        lclineExpectedHorPosition[9] = new PenConfidenceRange(-0.2, 0.5, 1.2, 1.6);
        // the plus char, based only if x alignment properly does NOT match
        lclineExpectedHorPosition[10] = new PenConfidenceRange(-0.2, 0.5, 1.4, 2.0);
        // Index 11 uses the same range as indexes 0, 2, 3, 4 and 8.
        lclineExpectedHorPosition[11] = new PenConfidenceRange(0.1, 0.7, 1.4, 2.0);
        // the b char
        lclineExpectedHorPosition[12] = new PenConfidenceRange(-0.2, 0.5, 1.4, 2.0);
        // this is the single dots for i and j, have to handle either both or
        // either one of them wants to be on its own... fixed width and height though
        lclineExpectedHorPosition[13] = new PenConfidenceRange(-1.0, -0.5, 1.5, 2.0);
        
        // the baseline has a baseline almost everywhere
        wrlineExpectedHorPosition[0] = new PenConfidenceRange(-1, -0.6, 0.8, 1.4);
        // the T char
        wrlineExpectedHorPosition[3] = new PenConfidenceRange(-1, -0.6, 0.8, 1.4);
        // the a char
        wrlineExpectedHorPosition[4] = new PenConfidenceRange(-0.9, -0.3, 0.4, 1.0);
        // the x char... has no baselines, disregard thses checks
        wrlineExpectedHorPosition[6] = null;
        // the minus char, will be done ONLY after evidence... from horizontal alignment
        wrlineExpectedHorPosition[5] = new PenConfidenceRange(-0.8, -0.4, 1.0, 1.5);
        // the c char .. remember have to make room if looking for both
        // the c char and ( char
        // height 1.72
        wrlineExpectedHorPosition[1] = new PenConfidenceRange(-0.8, -0.2, 1.0, 1.6);
        //the d char
        wrlineExpectedHorPosition[2] = new PenConfidenceRange(-0.8, -0.3, 0.5, 1.0);  
        // the r char, if doing a baselin search over the r char,
        // has 0.76 width
        wrlineExpectedHorPosition[7] = new PenConfidenceRange(-0.8, -0.3, 0.3, 0.8);
        // the s char (maxes out at 0.42 width)
        wrlineExpectedHorPosition[8] = new PenConfidenceRange(-0.8, -0.3, 0.5, 1.0);
        // the h char .. remember have to make room if looking for both
        // h char and b char
        wrlineExpectedHorPosition[9] = new PenConfidenceRange(-1, -0.5, 0.3, 0.8);
        // the plus char, only after x char alignement does not match
        wrlineExpectedHorPosition[10] = new PenConfidenceRange(-1, -0.5, 0.5, 1.0);
        // the c char here, in case we want to match the baseline now to
        // another row.  Linking still requires the lcline
        wrlineExpectedHorPosition[11] = new PenConfidenceRange(-0.8, -0.3, 0.4, 1.0);
        // the b char
        wrlineExpectedHorPosition[12] = new PenConfidenceRange(-1, -0.5, 0.4, 1.0);      
        // the single dots for top i j char, cannot be matched to anything else
        wrlineExpectedHorPosition[13] = new PenConfidenceRange(-2, -1.5, 0.5, 1.0);
        
	    // ranges of min and max height ratios. Anything less
        // .5 and anything past 1.0 is deemed wrong.
        minHeightRatio = 0.5;
        // These are the same 0.5 and 1.0 bounds as PenParameterManager's, but held in separate
        // fields.
        maxHeightRatio = 1.0;
        
        // the weightings used to compute final confidence
        sizeWeighting= 0.3;
        lcWeighting= 0.3;
        // wrWeighting fills the place baseWeighting has in PenParameterManager. The three weights
        // sum to 1.0: 0.3 + 0.3 + 0.4.
        wrWeighting = 0.4;     
                
        // max amount which a decision can be changed
        maxDecisionConfidence= 1;
        
        // weak alignment should not be set too strong, as all
        // symbols might not be represented properly...
        // should be just enough amount to consider overlap
        minWeakHorizontalAlignment = 0.7;  
        // These overwrite the declared 0.8 and 0.9. Strong must stay above weak for the two
        // tolerances to keep their order.
        minStrongHorizontalAlignment = 0.8;
        
    }  
}
