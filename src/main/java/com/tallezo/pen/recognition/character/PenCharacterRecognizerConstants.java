/*
 * Holds the tunable numbers of the recognizer (matching penalties and tokenization thresholds) as
 * public mutable statics, plus a genetic search that tunes them. `trainGenetic` parses the
 * arguments and calls `evolve`, which builds a `PenGeneticSociety` keyed by the field names. For
 * each individual in each generation, `evolve` writes that individual's values into the statics,
 * runs the batch trainer's test, and sets a fitness from the counts. It then logs the fittest
 * individual and evolves the society. Because the statics are shared and overwritten, after
 * `evolve` returns they hold the last individual evaluated, not the fittest.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.pen.recognition.character.training.PenCharacterBatchTrainer;
import com.tallezo.pen.recognition.genetic.PenGeneticIndividual;
import com.tallezo.pen.recognition.genetic.PenGeneticSociety;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PenCharacterRecognizerConstants {

	/**
	 * Not final so that `setUpConstants` can overwrite them; the values here seed the first column
	 * of the rows built in `createGeneticSociety`.
	 */
	public static double SKIP_IN_BASE_PENALTY = 0.16287214509380032;
	public static double SKIP_IN_OBS_PENALTY = 1;
	public static double EXTRA_STROKES_IN_BASE_PENALTY = 0.09272326330192507;
	public static double EXTRA_STROKES_IN_OBS_PENALTY = 0.5495905254850703;
	public static double NEAR_ORIENTATION_PENALTY = 0.040599255877003804;
	public static double ORIENTATION_PENALTY = 0.8969419613742535;
	public static double LINE_TO_CURVE_NEAR_PENALTY = 0.22952978886288444;
	public static double LINE_TO_CURVE_EXACT_PENALTY = 0.5500000007450581;

	public static double DEFAULT_TOKENIZATION_SMOOTHNESS = 0.8;
	public static double SMALL_SHAPE_RATIO = 2;
	public static double SMALL_SHAPE_THRESHHOLD = 15;
	public static double ORIENTATION_TWEAK = Math.PI / 16;
	public static double AREA_RATIO_THRESHHOLD = 0.5;
	public static double BBOX_WH_RATIO_THRESHHOLD = 0.3;
	public static double SIZE_FOR_DOT = 10;
	public static double ENDPOINT_DISTANCE_RATIO_THRESHHOLD = 3;
	public static double LOOP_AREA_THRESHHOLD_SQ = 100;
	public static double LINE_DEVIATION_THRESHHOLD = 20;
	public static double ANGLE_DEVIATION_THRESHHOLD = Math.PI / 6;

	/**
	 * Names must match both the field names and the strings used in `setUpConstants` and
	 * `outputIndividual`. Row i of the matching `initVals` table belongs to key i, so their order
	 * must stay aligned.
	 */
	private static final String[] GENETIC_KEYS_MATCHING_ONLY = {
		"SKIP_IN_BASE_PENALTY",						// 0
		"SKIP_IN_OBS_PENALTY",							// 1
		"EXTRA_STROKES_IN_BASE_PENALTY",		// 2
		"EXTRA_STROKES_IN_OBS_PENALTY",			// 3
		"NEAR_ORIENTATION_PENALTY",					// 4
		"ORIENTATION_PENALTY",							// 5
		"LINE_TO_CURVE_NEAR_PENALTY",				// 6
		"LINE_TO_CURVE_EXACT_PENALTY",				// 7
	};

	/**
	 * The same first eight keys, followed by the eleven tokenization keys, in the same order as
	 * the tokenizing `initVals` rows.
	 */
	private static final String[] GENETIC_KEYS_TOKENIZE_AND_MATCH = {
		"SKIP_IN_BASE_PENALTY",						// 0
		"SKIP_IN_OBS_PENALTY",							// 1
		"EXTRA_STROKES_IN_BASE_PENALTY",		// 2
		"EXTRA_STROKES_IN_OBS_PENALTY",			// 3
		"NEAR_ORIENTATION_PENALTY",					// 4
		"ORIENTATION_PENALTY",							// 5
		"LINE_TO_CURVE_NEAR_PENALTY",				// 6
		"LINE_TO_CURVE_EXACT_PENALTY",				// 7
		"DEFAULT_TOKENIZATION_SMOOTHNESS",	// 8
		"SMALL_SHAPE_RATIO",								// 9
		"SMALL_SHAPE_THRESHHOLD",						// 10
		"ORIENTATION_TWEAK",								// 11
		"AREA_RATIO_THRESHHOLD",						// 12
		"BBOX_WH_RATIO_THRESHHOLD",					// 13
		"SIZE_FOR_DOT",											// 14
		"ENDPOINT_DISTANCE_RATIO_THRESHHOLD",// 15
		"LOOP_AREA_THRESHHOLD_SQ",					// 16
		"LINE_DEVIATION_THRESHHOLD",				// 17
		"ANGLE_DEVIATION_THRESHHOLD",				// 18
	};

	/**
	 * Printed and passed unchanged to the `PenGeneticSociety` constructor.
	 */
	private static final int OVERALL_BEST_COUNT				= 5;
	private static final int SURVIVORS_PER_GENERATION	= 5;
	private static final double INITIAL_MUTATION_RATE		= 0.5;
	private static final double MUTATION_DIMINISH_RATE	= 10.;

	/**
	 * Each row holds the field's current value followed by two further numbers taken as given.
	 * Because the values are read at call time, a second `evolve` in the same process seeds from
	 * whatever values the previous run left behind.
	 */
	private static PenGeneticSociety createGeneticSociety(boolean tokenizeAndMatch) {
		String[] keys = (tokenizeAndMatch) ? GENETIC_KEYS_TOKENIZE_AND_MATCH : GENETIC_KEYS_MATCHING_ONLY;
		double[][] initVals = null;
		if (tokenizeAndMatch) {
			initVals = new double[][] {
				{ SKIP_IN_BASE_PENALTY,									0.0, 1.0},
				{ SKIP_IN_OBS_PENALTY,									0.0, 1.0},
				{ EXTRA_STROKES_IN_BASE_PENALTY,				0.0, 1.0},
				{ EXTRA_STROKES_IN_OBS_PENALTY,					0.0, 1.0},
				{ NEAR_ORIENTATION_PENALTY,							0.0, 1.0},
				{ ORIENTATION_PENALTY,									0.0, 1.0},
				{ LINE_TO_CURVE_NEAR_PENALTY,						0.0, 1.0},
				{ LINE_TO_CURVE_EXACT_PENALTY,					0.0, 1.0},
				{ DEFAULT_TOKENIZATION_SMOOTHNESS,			0.1, 1.0},
				{ SMALL_SHAPE_RATIO,										1.0, 5.0},
				{ SMALL_SHAPE_THRESHHOLD,								1.0, 50.0},
				{ ORIENTATION_TWEAK,										0.0, Math.PI/4},
				{ AREA_RATIO_THRESHHOLD,								0.0, 1.0},
				{ BBOX_WH_RATIO_THRESHHOLD,							0.0, 0.5},
				{ SIZE_FOR_DOT,													1.0, 50.0},
				{ ENDPOINT_DISTANCE_RATIO_THRESHHOLD,		0.0, 8.0},
				{ LOOP_AREA_THRESHHOLD_SQ,							0.0, 200},
				{ LINE_DEVIATION_THRESHHOLD,						0.0, 100.0},
				{ ANGLE_DEVIATION_THRESHHOLD,						0.0, Math.PI/2},
			};
		}
		else {
			initVals = new double[][] {
				{ SKIP_IN_BASE_PENALTY,							0.0, 1.0},
				{ SKIP_IN_OBS_PENALTY,							0.0, 1.0},
				{ EXTRA_STROKES_IN_BASE_PENALTY,		0.0, 1.0},
				{ EXTRA_STROKES_IN_OBS_PENALTY,			0.0, 1.0},
				{ NEAR_ORIENTATION_PENALTY,					0.0, 1.0},
				{ ORIENTATION_PENALTY,							0.0, 1.0},
				{ LINE_TO_CURVE_NEAR_PENALTY,				0.0, 1.0},
				{ LINE_TO_CURVE_EXACT_PENALTY,			0.0, 1.0},
			};
		}

		System.out.println("Genetic society created as follows.");
		System.out.println("Overall best:             " + OVERALL_BEST_COUNT);
		System.out.println("Survivors per generation: " + SURVIVORS_PER_GENERATION);
		System.out.println("Initial mutation rate:    " + INITIAL_MUTATION_RATE);
		System.out.println("Mutation diminish rate:   " + MUTATION_DIMINISH_RATE);
			
		return new PenGeneticSociety(
			keys, initVals, OVERALL_BEST_COUNT, SURVIVORS_PER_GENERATION, INITIAL_MUTATION_RATE, MUTATION_DIMINISH_RATE);
	}

	public static void evolve(int generationsRemaining, boolean tokenizeAndMatch) {

		PenGeneticSociety geneticSociety = createGeneticSociety(tokenizeAndMatch);
		PenCharacterBatchTrainer trainer = new PenCharacterBatchTrainer();
		// the shipped samples, the batch trainer's default path
		trainer.setTrainingInputFilePath("com/tallezo/pen/trainingdata/character/penmath/");
		// Maps each individual to its statistics text so that the fittest one's text can be
		// printed after its generation. It is never cleared, so it grows with every generation.
		Map outputStrings = new HashMap();
	
		if (!tokenizeAndMatch) {
			// Only the matching-only run sets a test file; the tokenizing run keeps the trainer's
			// own input. The file (read from the working directory, the project root) is the database
			// that "PenCharacterBatchTrainingApp -test -o <file>" writes.
			trainer.setTestInputFilename("src/main/resources/com/tallezo/pen/recognition/character/tests/resources/test.cd");
		}

		for (int generation = 0; generation < generationsRemaining; ++generation) {
			Iterator iterator = geneticSociety.getIndividualIterator();
			// The counter starts at 1 only for the printed labels.
			for (int individual = 1; iterator.hasNext(); ++individual) {
				PenGeneticIndividual gi = (PenGeneticIndividual) iterator.next();
				// Must run before the test, so that each individual is measured with its own
				// values in the shared fields.
				setUpConstants(gi, tokenizeAndMatch);
		
				trainer.testCharacterRecognizer();
				// Twice the total minus correct and correct-as-best, so a perfect run scores 0 and
				// more mistakes score higher. With 100 total, 90 correct and 80 best, the fitness
				// is 30.
				float fitness =
					2 * trainer.getTotalRecognitionCount() - trainer.getCorrectRecognitionCount() - trainer.getCorrectAsBestRecognitionCount();
				String s = trainer.getStatisticsDescription();
				outputStrings.put(gi, s);
				// Statistics are read before the reset, which prepares the trainer for the next
				// individual.
				trainer.resetTest();
				gi.setFitness(fitness);
				System.out.println();
				System.out.println("( Generation " + (generation + 1) + " Individual " + individual + " ) ============================");
				System.out.println(s);
				outputIndividual(gi, tokenizeAndMatch);
			} 

			// Asked only after every individual in this generation has a fitness.
			PenGeneticIndividual fittest = geneticSociety.getFittestIndividual();
			System.out.println();
			System.out.println("*** ( Generation " + (generation + 1) + " FITTEST ) ============================");
			System.out.println(outputStrings.get(fittest));
			outputIndividual(fittest, tokenizeAndMatch);

			geneticSociety.evolve();
		}
	}

	/**
	 * Copies values by key name into the statics. In matching-only mode the eleven tokenization
	 * fields keep their current values.
	 */
	private static void setUpConstants(PenGeneticIndividual gi, boolean tokenizeAndMatch) {
		SKIP_IN_BASE_PENALTY = gi.getAttribute("SKIP_IN_BASE_PENALTY");
		SKIP_IN_OBS_PENALTY = gi.getAttribute("SKIP_IN_OBS_PENALTY");
		EXTRA_STROKES_IN_BASE_PENALTY = gi.getAttribute("EXTRA_STROKES_IN_BASE_PENALTY");
		EXTRA_STROKES_IN_OBS_PENALTY = gi.getAttribute("EXTRA_STROKES_IN_OBS_PENALTY");
		NEAR_ORIENTATION_PENALTY = gi.getAttribute("NEAR_ORIENTATION_PENALTY");
		ORIENTATION_PENALTY = gi.getAttribute("ORIENTATION_PENALTY");
		LINE_TO_CURVE_NEAR_PENALTY = gi.getAttribute("LINE_TO_CURVE_NEAR_PENALTY");
		LINE_TO_CURVE_EXACT_PENALTY = gi.getAttribute("LINE_TO_CURVE_EXACT_PENALTY");

		if (tokenizeAndMatch) {
			DEFAULT_TOKENIZATION_SMOOTHNESS = gi.getAttribute("DEFAULT_TOKENIZATION_SMOOTHNESS");
			SMALL_SHAPE_RATIO = gi.getAttribute("SMALL_SHAPE_RATIO");
			SMALL_SHAPE_THRESHHOLD = gi.getAttribute("SMALL_SHAPE_THRESHHOLD");
			ORIENTATION_TWEAK = gi.getAttribute("ORIENTATION_TWEAK");
			AREA_RATIO_THRESHHOLD = gi.getAttribute("AREA_RATIO_THRESHHOLD");
			BBOX_WH_RATIO_THRESHHOLD = gi.getAttribute("BBOX_WH_RATIO_THRESHHOLD");
			SIZE_FOR_DOT = gi.getAttribute("SIZE_FOR_DOT");
			ENDPOINT_DISTANCE_RATIO_THRESHHOLD = gi.getAttribute("ENDPOINT_DISTANCE_RATIO_THRESHHOLD");
			LOOP_AREA_THRESHHOLD_SQ = gi.getAttribute("LOOP_AREA_THRESHHOLD_SQ");
			LINE_DEVIATION_THRESHHOLD = gi.getAttribute("LINE_DEVIATION_THRESHHOLD");
			ANGLE_DEVIATION_THRESHHOLD = gi.getAttribute("ANGLE_DEVIATION_THRESHHOLD");
		}
	}

	/**
	 * A null individual prints nothing.
	 */
	private static void outputIndividual(PenGeneticIndividual gi, boolean tokenizeAndMatch) {
		if (gi != null) {
			outputAttribute(gi, "SKIP_IN_BASE_PENALTY");
			outputAttribute(gi, "SKIP_IN_OBS_PENALTY");
			outputAttribute(gi, "EXTRA_STROKES_IN_BASE_PENALTY");
			outputAttribute(gi, "EXTRA_STROKES_IN_OBS_PENALTY");
			outputAttribute(gi, "NEAR_ORIENTATION_PENALTY");
			outputAttribute(gi, "ORIENTATION_PENALTY");
			outputAttribute(gi, "LINE_TO_CURVE_NEAR_PENALTY");
			outputAttribute(gi, "LINE_TO_CURVE_EXACT_PENALTY");
			if (tokenizeAndMatch) {
				outputAttribute(gi, "DEFAULT_TOKENIZATION_SMOOTHNESS");
				outputAttribute(gi, "SMALL_SHAPE_RATIO");
				outputAttribute(gi, "SMALL_SHAPE_THRESHHOLD");
				outputAttribute(gi, "ORIENTATION_TWEAK");
				outputAttribute(gi, "AREA_RATIO_THRESHHOLD");
				outputAttribute(gi, "BBOX_WH_RATIO_THRESHHOLD");
				outputAttribute(gi, "SIZE_FOR_DOT");
				outputAttribute(gi, "ENDPOINT_DISTANCE_RATIO_THRESHHOLD");
				outputAttribute(gi, "LOOP_AREA_THRESHHOLD_SQ");
				outputAttribute(gi, "LINE_DEVIATION_THRESHHOLD");
				outputAttribute(gi, "ANGLE_DEVIATION_THRESHHOLD");
			}
			System.out.println();
		}
	}

	/**
	 * Prints one "[KEY=value]" line per key, indented.
	 */
	private static void outputAttribute(PenGeneticIndividual gi, Object key) {
		System.out.println("    [" + key + "=" + gi.getAttribute(key) + "]");
	}

	/**
	 * No instances are made; every member is used statically.
	 */
	private PenCharacterRecognizerConstants() {
	}

	/**
	* Evolves the recognizer constants for the number of generations given in the arguments (5 by default).
	* Use "-t" as the first argument to also train the tokenization constants.
	*/
	public static void trainGenetic(String[] args) {
		// Any parse failure falls back to 5 generations. For example, {"-t","20"} gives 20 with
		// tokenization, {"12"} gives 12, and {"x"} gives 5.
		int generations = 5;
		boolean tokenize = false;
		if (args != null && args.length > 0) {
			// "-t" counts only when a second argument follows. {"-t"} alone leaves tokenize false,
			// and parsing "-t" then fails, giving 5.
			if (args.length > 1) {
				tokenize = args[0].equals("-t");
			}
			try {
				generations = Integer.parseInt(args[tokenize ? 1 : 0]);
			}
			catch (Exception e) {
				generations = 5;
			}
		}

		System.out.println("Evolving for " + generations + " generations.");
		if (tokenize) {
			System.out.println("TOKENIZATION CONSTANT TRAINING ENABLED.");
		}
		evolve(generations, tokenize);
	}
}
