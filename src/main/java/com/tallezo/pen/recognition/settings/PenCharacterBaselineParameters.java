package com.tallezo.pen.recognition.settings;

import com.tallezo.pen.recognition.model.util.PenConfidenceRange;

/**
 * Class which determines the default baselines to use for a variety of characters,
 * as well as a "likelihood" of the character being the right choice.
 *
 * The lines for each character are stored with a confidence range that indicates
 * the range of values which are "appropriate".  For example, a character that is
 * normal sized, and sits on the baseline might have an expectedLCline range of 0.4 - 0.6, and
 * a range of 0 - 0.1 for expectedWRline even if it is not likely to be accurate
 *
 */
public class PenCharacterBaselineParameters {

    // Default values (which are to be copied to the appropriate array item when
    // they are asked for) for where to draw reading baseline for the corresponding character.
    // The values should be a line position on the flag, expressed as a percent of the way from
    // top to bottom.
    static double [] lcPosition = new double [14];
    static double [] wrPosition = new double [14];

	// percent certainty that the baseline position indicated is the one to be used.  If a
	// glyph has no known baseline, it should have certainty zero.
	static double [] baselineCertainty = new double [14];
	
	// degree of confidence that the given character will have it's WRline within the
	// indicated range.
	static PenConfidenceRange [] expectedWRlineRange = new PenConfidenceRange[14];
	
	// degree of confidence that the given character will have it's lower case line
	// within the indicated range.
	static PenConfidenceRange [] expectedLClineRange = new PenConfidenceRange[14];
	
	// degree of confidence that the given character will have the indicated range of sizes.
	static PenConfidenceRange[] expectedSizeRange = new PenConfidenceRange[14];
	
    // Elements which determine the weights given to various types of confidence we have
    static double recognizerWeighting;
    static double structuralWeighting;
    static double structuralCharacterWRWeighting;
    static double structuralCharacterLCWeighting;
    static double structuralCharacterSizeWeighting;
    
	static
	{
		initializeParameters();
	}

	// Get the lower case line position that corresponds to the requested character.
	public static double getDefaultLCline(double flagTop, double flagBottom, int character){

		// first check if there is a known value for this item.  If not, return
		// a value to indicate that no line is drawn in this case.
		double position = lcPosition[character];
		// A negative table entry means no line for this character; the -1.0 sentinel is returned
		// whatever the flag coordinates, so callers must test for it.
		if (position < 0){
			return -1.0;
		}
		// Position 0 maps to flagBottom and 1 to flagTop; e.g. top 100, bottom 200, position .25
		// gives 200 - .25*100 = 175.
		return flagBottom - position*(flagBottom - flagTop);
	}

	// Get the word reading line position that corresponds to the requested character.
	public static double getDefaultWRline(double flagTop, double flagBottom, int character){

		// first check if there is a known value for this item.  If not, return
		// a value to indicate that no line is drawn in this case.
		double position = wrPosition[character];
		if (position < 0){
			return -1.0;
		}
		return flagBottom - position*(flagBottom - flagTop);
	}
	
	// Get the confidence we expect for a character's WRline
	public static double getWRlinePositionConfidence(double position, int character){
		// A null range means nothing is known for this character; -1.0 keeps that apart from a
		// real probability of 0.
		if (expectedWRlineRange[character] == null){
			return -1.0;
		}
		return expectedWRlineRange[character].getProbability(position, false);
	}
	
	// Get the confidence we expect for a character's LClline
	public static double getLClinePositionConfidence(double position, int character){
		if (expectedLClineRange[character] == null){
			return -1.0;
		}
		return expectedLClineRange[character].getProbability(position, false);
	}
	
	// get the probability for accuracy given the heightRatio
	public static double getHeightRatioConfidence(double heightRatio, int character){
		if (expectedSizeRange[character] == null){
			return -1.0;
		}
		// The size lookup passes true where the two line lookups pass false.
		return expectedSizeRange[character].getProbability(heightRatio, true);
	}
	

	// Get the "certainty" of the baseline we find for this character
	public static double getBaselineCertainty(int character){
		return baselineCertainty[character];
	}

	// determines how much weight the recognizer's confidence value is given
	// in calculating total confidence for a slate
	public static double getRecognizerWeighting(){
	    return recognizerWeighting;
	}

    /**
     * Only this weighting follows the global flag; the three per-character structural weightings
     * are returned unchanged. When disabled, recognizer .7 plus structural 0 totals .7 rather than
     * 1.
     */
    public static double getStructuralWeighting() {
        if (!PenGlobalData.useStructuralCharacterConfidence)
            return 0;
        
        return structuralWeighting;
    }

    public static double getStructuralCharacterWRWeighting() {
         return structuralCharacterWRWeighting;
     }

    public static double getStructuralCharacterLCWeighting() {
        return structuralCharacterLCWeighting;
    }

    public static double getStructuralCharacterSizeWeighting() {
        return structuralCharacterSizeWeighting;
    }

	/**
	 * Every table is sized 14 and every index 0-13 is filled below, in no particular order (6
	 * before 5, 2 before 1). An entry left unset keeps the Java default: 0.0 for positions, which
	 * draws a line at flagBottom rather than meaning "no line", and null for ranges.
	 */
	static void initializeParameters(){
		
		// Setup the character default baseline positions which define where
		// to draw the lines on the UI so that the user can see what is going on.
		
		// the position on the writing flag where the WRline normally appears.
		// If a glyph has no WRline, or it is in an unknown position, its value is 
		// indicated by a "-1".
		wrPosition[0] = -1;
		// Indexes 0 and 3 have no WR line, which matches their null expectedWRlineRange and null
		// expectedSizeRange entries below.
		wrPosition[3] = -1;
		wrPosition[4] = .1;
		wrPosition[6] = 0.5;
		wrPosition[5] = .1;
		wrPosition[1] = .25;
		wrPosition[2] = 0;
		wrPosition[7] = 0;
		wrPosition[8] = 0;
		wrPosition[9] = 0.5;
		wrPosition[10] = 0.33;
		wrPosition[11] = 0;
		wrPosition[12] = .4;
		wrPosition[13] = 0;

		
		// the position of the reference line a small letter character uses.  This is
		// normally the same as the wrline for the character
		lcPosition[0] = .5;
		lcPosition[3] = .5;
		lcPosition[4] = .5;
		// Index 6 is the only character without an LC line, which pairs with its null
		// expectedLClineRange entry.
		lcPosition[6] = -1;
		lcPosition[5] = .5;
		lcPosition[1] = .5;
		lcPosition[2] = .5;
		lcPosition[7] = 1;
		lcPosition[8] = .5;
		lcPosition[9] = 1;
		lcPosition[10] = .66;
		lcPosition[11] = .66;
		lcPosition[12] = .8;
		lcPosition[13] = 1;
		
        
        // The confidence that a character's wrline will be within the specified range.  Expressed as
        // set of values which mark the range in which the likelihood is 1, and the values which mark
        // the edge of the range where the confidence is zero.  The resulting function looks like
        //     ___________
        //   /       	      \
        // /			           \_____________
        // 
        // In the above graphic, the x axis is the range of position values, and the y axis is degree of
        // confidence that the character will be drawn at the position indicated on the x axis.
        expectedWRlineRange[0] = null;
        expectedWRlineRange[3] = null;
        // Following the graphic above, the outer two values are where confidence reaches zero and
        // the inner two bound full confidence; every range here lists them in ascending order.
        // Values may lie outside 0-1, e.g. -.3, meaning a line beyond the flag edges.
        expectedWRlineRange[4] = new PenConfidenceRange(-.3, -.2, .3, .4);
        expectedWRlineRange[6] = new PenConfidenceRange(-1, 0, 1, 2);
        expectedWRlineRange[5] = new PenConfidenceRange(-.2, 0, .2, .4);
        expectedWRlineRange[1] = new PenConfidenceRange(0, .2, .3, .5);
        expectedWRlineRange[2] = new PenConfidenceRange(-.3, -.1, .1, .3);
        expectedWRlineRange[7] = new PenConfidenceRange(-.6, -.2, .2, .6);
        expectedWRlineRange[8] = new PenConfidenceRange(-.3, -.1, .1, .3);
        expectedWRlineRange[9] = new PenConfidenceRange(.2, .4, .6, .8);
        expectedWRlineRange[10] = new PenConfidenceRange(0, .2, .4, .5);
        expectedWRlineRange[11] = new PenConfidenceRange(-.4, -.2, .2, .4);
        expectedWRlineRange[12] = new PenConfidenceRange(.1, .3, .5, .7);
        // All four values equal collapse the range onto one point, 0 here and 1 for the LC range
        // of the same character.
        expectedWRlineRange[13] = new PenConfidenceRange(0,0,0,0);

             
        // The confidence that a character's lcline will be within the specified range.
        expectedLClineRange[0] = new PenConfidenceRange(0, .1, .9, 1.2);
        expectedLClineRange[3] = new PenConfidenceRange(-1, 0, 1, 2);
        expectedLClineRange[4] = new PenConfidenceRange(.2, .4, .6, .8);
        expectedLClineRange[6] = null;
        expectedLClineRange[5] = new PenConfidenceRange(.2, .4, .6, .8);
        expectedLClineRange[1] = new PenConfidenceRange(.3, .4, .6, .7);
        expectedLClineRange[2] = new PenConfidenceRange(.2, .4, .6, .8);
        expectedLClineRange[7] = new PenConfidenceRange(.4, .8, 1.2, 1.6);
        expectedLClineRange[8] = new PenConfidenceRange(.2, .4, .6, .8);
        expectedLClineRange[9] = new PenConfidenceRange(.7, .85, 1.15, 1.4);
        expectedLClineRange[10] = new PenConfidenceRange(.4, .6, .7, .8);
        expectedLClineRange[11] = new PenConfidenceRange(.3, .7, 1, 1.2);
        expectedLClineRange[12] = new PenConfidenceRange(.5, .7, .9, 1.1);
        expectedLClineRange[13] = new PenConfidenceRange(1,1,1,1);

        
        // The confidence that a character's height will be within the specified range.
        expectedSizeRange[0] = null;
        expectedSizeRange[3] = null;
        // These ranges apply to a height ratio, not a flag position, so they run up to 2.0 or 3.0.
        expectedSizeRange[4] = new PenConfidenceRange(.25, .5, 1.3, 2.0);
        expectedSizeRange[6] = null;
        expectedSizeRange[5] = new PenConfidenceRange(.25, .5, 1.3, 1.8);
        expectedSizeRange[2] = new PenConfidenceRange(.5, .7, 1.4, 2.0);
        expectedSizeRange[1] = new PenConfidenceRange(.5, .7, 1.4, 2.0);
        expectedSizeRange[7] = new PenConfidenceRange(.6, .7, 1.3, 1.8);
        expectedSizeRange[8] = new PenConfidenceRange(.6, .8, 1.3, 1.8);
        expectedSizeRange[9] = new PenConfidenceRange(.6, .8, 1.3, 1.8);
        expectedSizeRange[10] = new PenConfidenceRange(.6, .8, 1.5, 1.8);
        expectedSizeRange[11] = new PenConfidenceRange(.6, .8, 1.3, 1.8);
        expectedSizeRange[12] = new PenConfidenceRange(.6, .8, 1.3, 1.8);
        expectedSizeRange[13] = new PenConfidenceRange(.33, .5, 2.0, 3.0);
        
    
        // Certainty runs from 0 to 1; indexes 3, 5 and 13 are 0, which the field comment reserves
        // for glyphs with no known baseline.
        baselineCertainty[0] = .3;
        baselineCertainty[3] = 0;
        baselineCertainty[4] = .5;
        baselineCertainty[6] = 1;
        baselineCertainty[5] = 0;
        baselineCertainty[2] = .5;
        baselineCertainty[1] = .5;
        baselineCertainty[7] = 1;
        baselineCertainty[8] = 1;
        baselineCertainty[9] = 1;
        baselineCertainty[10] = .8;
        baselineCertainty[11] = 1;
        baselineCertainty[12] = 1;
        baselineCertainty[13] = 0;

   		// Each group totals 1.0: recognizer .7 plus structural .3, and WR .35 plus LC .35 plus
   		// size .3.
   		recognizerWeighting = .7;
        structuralWeighting = .3;
        structuralCharacterWRWeighting = .35;
        structuralCharacterLCWeighting = .35;
        structuralCharacterSizeWeighting = .3;
        
	}

}
