/*
 * Entry point that passes its command-line arguments unchanged to the genetic character training
 * routine.
 */
package com.tallezo.pen.application;

import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;

public class PenCharacterGeneticTrainingApp {

	public static void main(final String[] args) {
		PenCharacterRecognizerConstants.trainGenetic(args);
	}

}
