package com.tallezo.pen.recognition.settings;

import com.tallezo.pen.recognition.model.util.PenConfidenceRange;

/**
 * The <code>PenParameterManager</code> class defines some commonly used thresholds
 * for eg. whether to create a new baseline/linkLocation etc.
 * 
 *
 */
public class PenParameterManager {
    
    /**
     * Every setting is static and shared by all callers. The per-character tables hold 14 entries,
     * indexed by the recognized character number. A charNumber outside 0 to 13 throws
     * ArrayIndexOutOfBoundsException in every lookup below. Tables and values are filled once by
     * initializeParameters from the static block.
     */
    static double maxHorLink;
    static double minHorLink;
    static double maxVertLink;
    static double minVertLink;
    
    // the confidence (0 to 1) that a character of a given length (0.0 to 2.0)
    // will have an LC line on the right horizontal distance in a certain range (0 to 1)
    // this is also set to null if there is no information available about this
    // character
    static PenConfidenceRange[] lclineExpectedHorPosition = new PenConfidenceRange[14];
    
    // similarly, but for the baseline
    static PenConfidenceRange[] baselineExpectedHorPosition = new PenConfidenceRange[14];

    // the average LC position... if negative then there is no data
    // stored about this character, and it is ignored in computations
    static double[] lcPosition = new double[14];
    
    // the average base position
    static double[] basePosition = new double[14];
      
    // the confidence that a character will have the baseline at a certain
    // height above a boxline.  This will be null if there is no information
    // about the character.  The value MUST be larger than the lclineRange
    // otherwise the baseline will be added below the lcline it is intended
    // for
    static PenConfidenceRange[] expectedBaselineRange = new PenConfidenceRange[14];
    
    // the confidence that a character will have the lcline at a certain
    // height above the boxline
    static PenConfidenceRange[] expectedLClineRange = new PenConfidenceRange[14];
    
    // the confidence that a character will have a specific RATIO of
    // height in this particular font size.
    // it is measured as height(character)/size(boxline), so if it
    // is 0.5, then it means 1/2 as high as a boxline
    static PenConfidenceRange[] expectedSizeRange = new PenConfidenceRange[14];
    
    // limits on how small/large characters are allowed to be in comparison to
    // the known boxline/script size
    static double minHeightRatio;
    static double maxHeightRatio;
    
    // the weightings used to compute final confidence
    static double sizeWeighting;
    static double lcWeighting;
    static double baseWeighting;
    
    //the largest possible confidence range
    static double maxDecisionConfidence;
    
    //the lowest allowed confidence from the recognizer
    static double minRecognizerConfidence;   
    
    //the lowest allowed confidence from the structural analysis
    static double minStructuralConfidence;
    
    //the allowed limits on bracket sizes
    static int maxBracketCandidates;
    
    //the allowed limits on digit sizes
    static int maxDigitCandidates;
    
    //the allowed limits on roman text groupings
    static int maxRomanCandidates;
    
    //the weighting for confidence values
    static double recognizerWeighting;   
    static double structuralWeighting;
    
    //the weighting for character confidence values
    static double structuralCharacterBaseWeighting;
    static double structuralCharacterLCWeighting; 
    static double structuralCharacterSizeWeighting;
    
    //the limits for structural character size in comparison to boxline
    static double minStructuralHeightRatio;
    static double maxStructuralHeightRatio;
    
    
    //the largest grouping passes allowed
    static int maxGroupingPasses;
    
    // the minimum alignment between horizontal structures that
    // come before and after a vertical or diagonal structure (like a fraction)
    // (0.8 means they have to be 80% horizontally aligned) 
    // weak horizontal alignment is when there isn't really sufficient evidence
    // that both rows should be connected
    // strong horizontal alignment deals with when structures are very similar
    // heights/wdths/styles and multiple interpretations are possible.
    static double minWeakHorizontalAlignment = 0.8;
    /**
     * Both declared values are overwritten by initializeParameters, with 0.75 and 0.85. The static
     * block runs after these field initializers, so defaults must be changed there rather than
     * here.
     */
    static double minStrongHorizontalAlignment = 0.9; 
    
    static {    
        // initialize all the parameters
        initializeParameters();
    }    
    
    /**
     * Get the highest possible link position
     * 
     * @param startX the leftmost position in the range
     * @param endX the rightmost position in the range
     * @return the maximum point on the horizontal scale 
     *             where two objects can be linked (by convention)
     */
    public static double getMaxHorLinkPosition(double startX, double endX) {
        // The span is measured back from endX and scaled by maxHorLink. With maxHorLink 1.3 and a
        // span of 0 to 10, the result is 10 - 10*1.3 = -3, which is 30% of the width left of
        // startX. A reversed span (endX < startX) mirrors the result: 10 to 0 gives 13.
        return endX - (endX - startX) * maxHorLink;
    }
    
    /**
     * Get the lowest possible link position
     * 
     * @param startX left starting point
     * @param endX right ending point
     * @return the lowest scale mark on the horizontal scale 
     *             where two objects can be linked (by convention)
     */
    public static double getMinHorLinkPosition(double startX, double endX) {
        // minHorLink is negative, so the sign flips. A span of 0 to 10 gives 10 - 10*(-0.3) = 13,
        // which is 30% of the width past endX. For an increasing span this value therefore lies to
        // the right of getMaxHorLinkPosition's result.
        return endX -  (endX - startX) * minHorLink;
    }
    
    /**
     * Get the highest possible vertical link position
     * 
     * @param startY left starting point
     * @param endY right ending point
     * @return the weighted 0.7 marker on a vertical scale
     */
    public static double getMaxVertLinkPosition(double startY, double endY) {
        // Measured up from startY. A span of 0 to 10 with maxVertLink 0.7 gives 7.
        return startY + (endY - startY) * maxVertLink;
    }
    
    /**
     * Get the lowest possible vertical link position
     * 
     * @param startY left starting point
     * @param endY right ending point
     * @return scaled weighting 0.3 marker on a vertical scale
     */
    public static double getMinVertLinkPosition(double startY, double endY) {
        // With minVertLink 0.3 a span of 0 to 10 gives 3. For startY < endY this is below the max
        // vertical link position.
        return startY + (endY - startY) * minVertLink;
    }
    
    /**
     * Compute the confidence the that LCline is located at a particular position
     * 
     * (Since this computation is based on the expected location of a
     * center of a character, the given positions are offset by half the
     * width of a character).
     * 
     * @param lcpos the X position of the LCline
     * @param startX the leftmost character extent
     * @param endX the rightmost character extent
     * @param charNumber the index of the character recognized
     * @return confidence that the LCline is at a certain position, or
     * -1 if there is no information known about the character 
     */
    public static double getLClineHorConfidence(double lcpos, 
                                              double startX, 
                                              double endX, 
                                              int charNumber) 
    {
        // A null entry means there is no data for this character. The -1 returned lies outside the
        // 0 to 1 confidence scale, so callers can tell it apart from a real confidence.
        if (lclineExpectedHorPosition[charNumber] == null) {
            return -1;
        } else {
            // compute the position of the linelocation relative to the top
            double horDist = (startX - lcpos)/(startX-endX);
            // horDist equals (lcpos - startX)/(endX - startX): 0 at startX and 1 at endX. For
            // example, lcpos 5 on a span of 0 to 10 gives 0.5, and lcpos 20 gives 2.0. Values
            // outside 0..1 are normal, which is why the tables reach below 0 and up to 2.4. Equal
            // startX and endX divide by zero and yield NaN or an infinity, not an exception.
            return lclineExpectedHorPosition[charNumber].getProbability(horDist, false);
        }
    }

    /**
     * Compute the confidence the that baseline is located at a particular position
     * 
     * @see {@link #getLClineHorConfidence(double, double, double, int)}
     * @param basepos the X position of the baseline
     * @param startX the leftmost character extent
     * @param endX the rightmost character extent
     * @param charNumber the index of the character recognized
     * @return confidence that the baseline is at a certain position, or
     * -1 if there is no information known about the character 
     */
    public static double getBaselineHorConfidence(double basepos, 
                                              double startX, 
                                              double endX,
                                              int charNumber) 
    {
        // Index 6 is null in the defaults, so that character returns -1 here.
        if (baselineExpectedHorPosition[charNumber] == null) {
            return  -1;
        } else {
            // This is the same fraction as the LC line case: basepos 2 on a span of 0 to 10 gives
            // 0.2.
            double horDist = (startX - basepos)/(startX-endX);
            return baselineExpectedHorPosition[charNumber].getProbability(horDist, false);
        }
    }
    
    /**
     * Gets the default location for an LCline based on the expected
     * position for a particular character.
     * 
     * (Since this computation is based on the expected location of a
     * center of a character, the given positions are offset by half the
     * width of a character).
     * 
     * @param startX the leftmost point of the character extents
     * @param endX the rightmost point of the character extents
     * @param charNumber the index of the recognized character
     * @return the CLEARLY ABOVE default location of the LC line
     * or -1 if there is no info
     */
    public static double getDefaultLCline(double startX,
                                          double endX,
                                          int charNumber) 
    {
    	// The fraction is measured back from endX toward startX. Any negative entry marks no data;
    	// index 3 and index 6 are -1 in the defaults.
    	double hpos = lcPosition[charNumber];
        if (hpos < 0) {
            return -1;
        } else {
            // hpos 0 gives endX, 0.5 the midpoint, and 1.0 gives startX. For example, hpos 0.66 on
            // a span of 0 to 10 gives 10 - 6.6 = 3.4.
            return endX - hpos * (endX - startX);
        }
    }
    
    /**
     * Gets the default location for a baseline based on the expected
     * position for a particular character.
     *
     * @see #getDefaultLCline(double, double, int)
     * @param startX the leftmost point of the character extents
     * @param endX the rightmost point of the character extents
     * @param charNumber the index of the recognized character
     * @return the CLEARLY ABOVE default location of the baseline
     * or -1 if there is no info
     */
    public static double getDefaultBaseline(double startX, 
                                            double endX,  
                                            int charNumber) 
    {
    	// Index 0 and index 3 are -1 in the defaults and so return -1 here.
    	double hpos = basePosition[charNumber];
        if (hpos < 0) {
            return -1;
        } else {
            // basePosition 0.33 on a span of 0 to 10 gives 10 - 3.3 = 6.7. An entry of 0 puts the
            // baseline at endX.
            return endX - hpos * (endX - startX);
        }
    }
    
    /**
     * Measure the baseline/LCline decision from the baseline location.
     * The goal of this is to decide between detecting an LC line and a 
     * baseline for a particular set of sizes.
     * 
     * @param baseHeight the height of the object being considered as a baseline
     * @param charNumber the index of the recognized character
     * @return the confidence that the object represents a baseline  and not an LC line,
     * or -1 if there is no information known about the character
     */
    public static double getBaselinePositionConfidence(double baseHeight, int charNumber) {
        // Index 0 and index 3 are left null in the defaults, so those characters get -1 here.
        if (expectedBaselineRange[charNumber] == null) {
            return -1;
        } else {
            return expectedBaselineRange[charNumber].getProbability(baseHeight, false);
        }
    }    
    
    /**
     * Measure the baseline/LCline decision from the lcline height.
     * The goal of this is to decide between detecting an LC line and a 
     * baseline for a particular set of sizes.
     * 
     * @param lcHeight the height of the object being considered as an LC line
     * @param charNumber the index of the recognized character
     * @return the confidence that the object represents an LC line and not a baseline,
     * or -1 if there is no information known about the character
     */
    public static double getLClinePositionConfidence(double lcHeight, int charNumber) {
        // Index 3 and index 6 are null in the defaults and give -1.
        if (expectedLClineRange[charNumber] == null) {
            return -1;
        } else {
            return expectedLClineRange[charNumber].getProbability(lcHeight, false);
        }
    }    
    
    /**
     * Measure the baseline/LCline decision from the boxline size height.
     * The goal of this is to decide between detecting an LC line and a 
     * baseline for a particular set of sizes.
     * 
     * @param ratio the height of the character relative to the boxline size
     * @param charNumber the index of the recognized character
     * @return the confidence for the given height ratio, or -1 if there
     * is no information known about the character
     */
    public static double getHeightRatioConfidence(double ratio, int charNumber) {
        // Index 0, index 3 and index 6 are null in the defaults and give -1.
        if (expectedSizeRange[charNumber] == null) {
            return -1;
        } else {
            // Unlike the other table lookups in this class, this one passes true as the second
            // getProbability argument.
            return expectedSizeRange[charNumber].getProbability(ratio, true);
        }
    }
    
    /**
     * Gets the minimum height extent required for a structure
     * to be considered.
     *
     * @param startY the lowest inked point of the script
     * @param endY the highest inked point of the script
     * @return the minimum height extent required for a structure
     * to be considered.
     */
    public static double getMinStructuralHeight(double startY, double endY) {
        // A span of 0 to 40 with ratio 0.5 gives 20. A reversed span (endY < startY) yields a
        // negative height.
        return (endY - startY) * minStructuralHeightRatio;
    }
    
    /**
     * Gets the maximum height extent required for a structure
     * to be considered.
     *
     * @param startY the lowest inked point of the script
     * @param endY the highest inked point of the script
     * @return the maximum height extent required for a structure
     * to be considered.
     * 
     */
    public static double getMaxStructuralHeight(double startY, double endY) {
        // With ratio 0.8, a span of 0 to 40 gives 32, so the accepted band for that span is 20 to
        // 32.
        return (endY - startY) * maxStructuralHeightRatio;
    }
    
    /**
     * Get the lowest character ratio to consider (relative to boxline heights)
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
     * Get the relative weighting of the baseline height when computing
     * scaling a a character.
     * @return the relative weight of baseline location
     */
    public static double getBaseWeighting() {
        return baseWeighting;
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
     * Get the lowest confidence the recognizer can have
     * to consider recognition of an item
     * 
     * @return the lowest confidence from the recognizer
     */
    public static double getMinRecognizerConfidence() {
        return minRecognizerConfidence;
    }
    
    /**
     * Get the lowest confidence the structural analysis can have
     * to consider recognition of an item
     * 
     * @return the lowest confidence from the structural analysis
     */
    public static double getMinStructuralConfidence() {
        return minStructuralConfidence;
    }
    
    /**
     * Get how many combinations of BracketCandidates we want to consider
     * @return the max amount of bracket group combinations  
     */
    public static int getMaxBracketCandidates() {
        return maxBracketCandidates;
    }
    
    /**
     * Get how many combinations of DigitCandidates we want to consider
     * @return the max amount of digit group combinations  
     */
    public static int getMaxDigitCandidates() {
        return maxDigitCandidates;
    }
    
    /**
     * Get how many combinations of RomanCandidates we want to consider
     * @return the max amount of roman groupings combinations  
     */
    public static int getMaxRomanCandidates() {
        return maxRomanCandidates;
    }
    
    /**
     * Get the relative weighting of the recognizer's confidence
     * in the overall confidence value.
     * @return the percent of the contribution from the recognizer confidence
     */
    public static double getRecognizerWeighting() {
        return recognizerWeighting;
    }
    
    /**
     * Get the relative weighting of the structural analysis's confidence
     * in the overall confidence value.
     * @return the percent of the contribution from the structural analysis
     */
    public static double getStructuralWeighting() {
    	// if we are not using structural character confidence
    	// set the weight to 0 anyways
    	if (!PenGlobalData.useStructuralCharacterConfidence) {
    		// PenGlobalData is read on every call, so toggling the flag takes effect immediately.
    		// Returning 0 leaves only getRecognizerWeighting's 0.3, so the two weights then sum to
    		// 0.3 instead of 1.0.
    		return 0;
    	}
    	else { 		
    		return structuralWeighting;
    	}
    }
    
    /**
     * Get the relative weighting of the base location 
     * in the overall structural confidence value.
     * @return the percent of the contribution from the structural analysis
     */
    public static double getStructuralCharacterBaseWeighting() {
        return structuralCharacterBaseWeighting;
    }
    
    /**
     * Get the relative weighting of the lcline location 
     * in the overall structural confidence value.
     * @return the percent of the contribution from the structural analysis
     */
    public static double getStructuralCharacterLCWeighting() {
        return structuralCharacterLCWeighting;
    }
    
    /**
     * Get the relative weighting of the size location 
     * in the overall structural confidence value.
     * @return the percent of the contribution from the structural analysis
     */
    public static double getStructuralCharacterSizeWeighting() {
        return structuralCharacterSizeWeighting;
    }
    
    /**
     * Get the max amount of groupings we want to consider
     * in the overall GroupGraph creation.
     * @return the max amount of passes for GroupGraph creation
     */
    public static int getMaxGroupingPasses() {
        return maxGroupingPasses;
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
    	// The strong tolerance is the stricter, higher one: 0.85 against 0.75 after
    	// initialization.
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
       // default linkParameters
       maxHorLink = 1.3;
       // maxHorLink is above 1 and minHorLink is below 0, so the horizontal link positions fall
       // outside the character span on both sides.
       minHorLink = -0.3;
       maxVertLink = 0.7;
       minVertLink = 0.3;
        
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
        baselineExpectedHorPosition[0] = new PenConfidenceRange(-1, -0.6, 0.8, 1.4);
        // the T char
        baselineExpectedHorPosition[3] = new PenConfidenceRange(-1, -0.6, 0.8, 1.4);
        // the a char
        baselineExpectedHorPosition[4] = new PenConfidenceRange(-0.9, -0.3, 0.4, 1.0);
        // the x char... has no baselines, disregard thses checks
        baselineExpectedHorPosition[6] = null;
        // the minus char, will be done ONLY after evidence... from horizontal alignment
        baselineExpectedHorPosition[5] = new PenConfidenceRange(-0.8, -0.4, 1.0, 1.5);
        // the c char .. remember have to make room if looking for both
        // the c char and ( char
        // height 1.72
        baselineExpectedHorPosition[1] = new PenConfidenceRange(-0.8, -0.2, 1.0, 1.6);
        //the d char
        baselineExpectedHorPosition[2] = new PenConfidenceRange(-0.8, -0.3, 0.5, 1.0);  
        // the r char, if doing a baselin search over the r char,
        // has 0.76 width
        baselineExpectedHorPosition[7] = new PenConfidenceRange(-0.8, -0.3, 0.3, 0.8);
        // the s char (maxes out at 0.42 width)
        baselineExpectedHorPosition[8] = new PenConfidenceRange(-0.8, -0.3, 0.5, 1.0);
        // the h char .. remember have to make room if looking for both
        // h char and b char
        baselineExpectedHorPosition[9] = new PenConfidenceRange(-1, -0.5, 0.3, 0.8);
        // the plus char, only after x char alignement does not match
        baselineExpectedHorPosition[10] = new PenConfidenceRange(-1, -0.5, 0.5, 1.0);
        // the c char here, in case we want to match the baseline now to
        // another row.  Linking still requires the lcline
        baselineExpectedHorPosition[11] = new PenConfidenceRange(-0.8, -0.3, 0.4, 1.0);
        // the b char
        baselineExpectedHorPosition[12] = new PenConfidenceRange(-1, -0.5, 0.4, 1.0);      
        // the single dots for top i j char, cannot be matched to anything else
        baselineExpectedHorPosition[13] = new PenConfidenceRange(-2, -1.5, 0.5, 1.0);
    
        // baseline data
        // =============
        // expected location of the baseline, relative to the drawline
        // (baseline is drawbox top + (offset * drawBoxHeight));
        // an offset of -0.1 for example means the baseline is 1/10 the
        // drawing size above a drawing box
	    expectedBaselineRange[0] = null; //L like char
	    // Index 0 and index 3 are left null, so getBaselinePositionConfidence returns -1 for them.
	    expectedBaselineRange[3] = null; // T char
	    expectedBaselineRange[4] = new PenConfidenceRange(-0.3,-0.2, 0.3, 0.4); // a 
	    expectedBaselineRange[6] = new PenConfidenceRange(-1.0, 0.0, 1.0, 2.0); // x 
	    expectedBaselineRange[5] = new PenConfidenceRange(-0.2, 0.0, 0.2, 0.4); // - 
	    expectedBaselineRange[1] = new PenConfidenceRange(0.0, 0.2, 0.3, 0.5); // c char and parenthesis
	    expectedBaselineRange[2] = new PenConfidenceRange(-0.3, -0.1, 0.1, 0.3); // d char
	    expectedBaselineRange[7] = new PenConfidenceRange(-0.6, -0.2, 0.2, 0.6);// r char
	    expectedBaselineRange[8] = new PenConfidenceRange(-0.3, -0.1, 0.1, 0.3);  // s char
	    expectedBaselineRange[9] = new PenConfidenceRange(0.2, 0.4, 0.6, 0.8);// h char
	    expectedBaselineRange[10] = new PenConfidenceRange(0.0, 0.2, 0.4, 0.5);// plus char
	    expectedBaselineRange[11] = new PenConfidenceRange(-0.4, -0.2, 0.2, 0.4);  // "c" char here, at the top of the drawbox, in case we're trying to match it to another char aligned by baseline        
	    expectedBaselineRange[12] = new PenConfidenceRange(0.1, 0.3, 0.5, 0.7);  // b char
	    // All four bounds are equal, so this range has zero width.
	    expectedBaselineRange[13] = new PenConfidenceRange(0,0,0,0)  ; //i j dots, don't care about baseline at all. 
        
       // expected lcline location, relative to the drawline
	    expectedLClineRange[0] = new PenConfidenceRange(0.0, 0.1, 0.9, 1.2);
	    // Index 3 and index 6 stay null, so getLClinePositionConfidence returns -1 for them.
	    expectedLClineRange[3] = null;
	    expectedLClineRange[4] = new PenConfidenceRange(0.2, 0.4, 0.6, 0.8);
	    expectedLClineRange[6] = null;
	    expectedLClineRange[5] = new PenConfidenceRange(0.2, 0.4, 0.6, 0.8);
	    expectedLClineRange[1] = new PenConfidenceRange(0.3, 0.4, 0.6, 0.7);
	    expectedLClineRange[2] = new PenConfidenceRange(0.2, 0.4, 0.6, 0.8);
	    expectedLClineRange[7] = new PenConfidenceRange(0.4, 0.8, 1.2, 1.6);
	    expectedLClineRange[8] = new PenConfidenceRange(0.2, 0.4, 0.6, 0.8);
	    expectedLClineRange[9] = new PenConfidenceRange(0.7, 0.85, 1.15, 1.4);
	    expectedLClineRange[10] = new PenConfidenceRange(0.4, 0.6, 0.7, 0.8);
	    expectedLClineRange[11] = new PenConfidenceRange(0.3, 0.7, 1.0, 1.2);
	    expectedLClineRange[12] = new PenConfidenceRange(0.5, 0.7, 0.9, 1.1);
	    // This is another zero-width range, with all four bounds at 1.0.
	    expectedLClineRange[13] = new PenConfidenceRange(1.0, 1.0, 1.0, 1.0);
       
    // drawing size ratio (compared to box lines) data
    // =================
    // should be able to be fairly confident about this
        
	    expectedSizeRange[0] = null; //L like char
	    // Index 0, index 3 and index 6 stay null, so getHeightRatioConfidence returns -1 for them.
	    expectedSizeRange[3] = null; // T char
	    expectedSizeRange[4] = new PenConfidenceRange(0.25, 0.5, 1.3, 2.0);
	    expectedSizeRange[6] = null; // x
	    expectedSizeRange[5] = new PenConfidenceRange(0.25, 0.5, 1.3, 1.8);
	    expectedSizeRange[2] = new PenConfidenceRange(0.5, 0.7, 1.4, 2.0);  
	    expectedSizeRange[1] = new PenConfidenceRange(0.5, 0.7, 1.4, 2.0);
	    expectedSizeRange[7] = new PenConfidenceRange(0.6, 0.7, 1.3, 1.8);
	    expectedSizeRange[8] = new PenConfidenceRange(0.6, 0.8,1.3, 1.8);  
	    expectedSizeRange[9] = new PenConfidenceRange(0.6, 0.8, 1.3, 1.8);  
	    expectedSizeRange[10] = new PenConfidenceRange(0.6,0.8, 1.5, 1.8);
	    expectedSizeRange[11] = new PenConfidenceRange(0.6,0.8,1.3,1.8);
	
	    expectedSizeRange[12] = new PenConfidenceRange(0.6, 0.8, 1.3, 1.8);
	    expectedSizeRange[13] = new PenConfidenceRange( 0.33, 0.5, 2.0, 3.0);  //dots for i j only
       
     // letter specific parameters for baselinePositions
     // =================
        // 0 -1 (no data)
        basePosition[0] = -1.0;
        // 3 -1
        basePosition[3] = -1.0;
        // 4 around 0.1
        basePosition[4] = 0.1;
        // 6 at 0.5
        basePosition[6] = 0.5;
        // 5 at 0.1
        basePosition[5] = 0.1;
        // 1 around 0.25 
        basePosition[1] = 0.25;
        // 2 around 0
        basePosition[2] = 0.0;
        // 7 around 0
        basePosition[7] = 0.0;
        // 8 around 0
        basePosition[8] = 0.0;
        // 9 around 0.5
        basePosition[9] = 0.5;
        // 10 around 0.33
        basePosition[10] = 0.33;
        // 11 around 0
        basePosition[11] = 0;
        // 12 around 0.4
        basePosition[12] = 0.4;
       // 13 0.0
        basePosition[13] = 0.0;
        

     // letter specific parameters for LC lines positions
     // =================
        lcPosition[0] = 0.5;
        // -1 marks no data, so getDefaultLCline returns -1 for index 3 and index 6. Every index
        // from 0 to 13 is assigned in both position arrays. An unassigned slot would keep the
        // array default 0.0, and that would read as real data placing the line at endX.
        lcPosition[3] = -1;
        lcPosition[4] = 0.5;
        lcPosition[6] = -1;
        lcPosition[5] = 0.5;
        lcPosition[1] = 0.5;
        lcPosition[2] = 0.5;
        lcPosition[7] = 1.0;
        lcPosition[8] = 0.5;
        lcPosition[9] = 1.0;
        lcPosition[10] = 0.66;
        lcPosition[11] = 0.66;
        lcPosition[12] = 0.8;
        lcPosition[13] = 1.0;
        
        // values between allowed size ranges 
        minHeightRatio = 0.5;  
        // This is separate from expectedSizeRange, whose upper bounds reach 1.8 to 3.0. Changing
        // one does not adjust the other.
        maxHeightRatio = 1.0;
        
        // the weightings used to compute final confidence
        sizeWeighting= 0.3;
        lcWeighting= 0.3;
        // The three weights sum to 1.0: 0.3 + 0.3 + 0.4.
        baseWeighting = 0.4;     
                
        // max amount which a decision can be changed
        maxDecisionConfidence= 1;
        
        // min recognizer confidence to consider
        minRecognizerConfidence = 0.5;
        
        // min structural confidence to consider 
        minStructuralConfidence = 0.5;
        
        // amount of combinations to consider for groups
        maxBracketCandidates = 4;
        // maxDigitCandidates is lower than the bracket and roman limits of 4.
        maxDigitCandidates= 1;
        maxRomanCandidates= 4;
        
        // weights for confidence values 
        recognizerWeighting = 0.3;
        // The two weights sum to 1.0 (0.3 + 0.7), except when getStructuralWeighting returns 0.
        structuralWeighting= 0.7;
        
        // weights for structural character confidence values
        structuralCharacterBaseWeighting= 0.35;
        structuralCharacterLCWeighting= 0.35;
        // The three structural character weights sum to 1.0: 0.35 + 0.35 + 0.3.
        structuralCharacterSizeWeighting= 0.3;
        
        // structural character height ratios
        minStructuralHeightRatio= 0.5;
        // For a 40-unit span, getMinStructuralHeight and getMaxStructuralHeight give 20 and 32.
        maxStructuralHeightRatio= 0.8;
        
        // weak alignment should not be set too strong, as all
        // symbols might not be represented properly...
        // should be just enough amount to consider overlap
        minWeakHorizontalAlignment = 0.75;
        // These replace the declared 0.8 and 0.9, and strong stays above weak.
        minStrongHorizontalAlignment = 0.85;
        
        //allowed combs for the group graph creation
        maxGroupingPasses = 5;
    }  
}
