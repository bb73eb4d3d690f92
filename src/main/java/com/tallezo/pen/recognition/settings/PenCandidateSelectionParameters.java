package com.tallezo.pen.recognition.settings;

/**
 * Miscellaneous parameters used to choose the best results from the recognizer
 */
public class PenCandidateSelectionParameters {

	// Confidence threshold below which a string recognizer result will be ignored
	static double minRecognizerConfidence;

	// Confidence threshold below which a string structural result will be ignored
	static double minStructuralConfidence;

	// maximum number of candidates that should be scored for integrals
	static int maxIntegralCandidates;

	// maximum number of candidates that should be scored for brackets
	static int maxBracketCandidates;

	// maximum number of candidates that should be scored for digits (always 1 right now)
	static int maxDigitCandidates;

	// maximum number of candidates that should be scored for roman characters
	static int maxRomanCandidates;

	/**
	 * Runs once when the class is first loaded, so the getters below never return the Java default
	 * zeros.
	 */
	static
	{
		initializeParameters();
	}

	public static double getMinRecognizerConfidence(){
		return minRecognizerConfidence;
	}
	
	public static double getMinStructuralConfidence(){
		return minStructuralConfidence;
	}

	public static int getMaxIntegralCandidates()
	{
		return maxIntegralCandidates;
	}

	public static int getMaxBracketCandidates()
	{
		return maxBracketCandidates;
	}
	
	public static int getMaxDigitCandidates()
	{
		return maxDigitCandidates;
	}
	
	public static int getMaxRomanCandidates()
	{
		return maxRomanCandidates;
	}
	
	
	/**
	 * Package-private and callable again, which resets every field to these values and overwrites
	 * anything else in the package has assigned.
	 */
	static void initializeParameters(){

		// if a recognizer result has a confidence below the threshold, it will not
		// be used.  The value should be a percent in the range 0 - 1
		minRecognizerConfidence = 0.5;
	
		// if a structural result has a confidence below the threshold, it will not
		// be used.  The value should be a percent in the range 0 - 1
		minStructuralConfidence = .5;
		
		// Caps on how many candidates get scored per kind; digits are held to a single candidate.
		maxIntegralCandidates = 3;
		maxBracketCandidates = 4;
		maxDigitCandidates = 1;
		maxRomanCandidates = 4;
	}
}
