/*
 * Entry point that passes its command-line arguments unchanged to the batch character trainer.
 */
package com.tallezo.pen.application;

import com.tallezo.pen.recognition.character.training.PenCharacterBatchTrainer;

public class PenCharacterBatchTrainingApp {

	public static void main(final String[] args) {
		PenCharacterBatchTrainer.train(args);
	}

}
