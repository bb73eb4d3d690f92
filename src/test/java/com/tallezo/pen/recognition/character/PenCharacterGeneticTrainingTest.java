/*
 * Runs the genetic constant-tuning program on the shipped samples and checks what it prints. The
 * printed text is parsed into generations of individuals, each with a fitness and its constant
 * values. The checks are that each generation's fittest individual is the lowest-fitness one
 * printed and that the -t option and the generation count are read as expected. The program
 * changes static recognizer constants and the active training controller, so keep saves them
 * before each test and restore puts them back after it.
 */
package com.tallezo.pen.recognition.character;

import static com.tallezo.pen.PenTestSupport.stdout;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.pen.application.PenCharacterGeneticTrainingApp;
import com.tallezo.pen.controller.training.PenTrainingController;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The genetic tuning job as the README starts it: PenCharacterGeneticTrainingApp [-t] [generations],
 * run from the project root on the shipped training samples.
 */
class PenCharacterGeneticTrainingTest {

    /**
     * Groups are the sample total, the count recognized correctly and the best count; the
     * percentages are matched but not captured.
     */
    private static final Pattern STATISTICS =
        Pattern.compile("Total: (\\d+) Correct: (\\d+) \\(\\d+%\\) Best: (\\d+) \\(\\d+%\\)");
    /**
     * One constant line: four spaces, then [NAME=value] with the value in plain or E notation.
     */
    private static final Pattern CONSTANT = Pattern.compile(" {4}\\[([A-Z_]+)=([-0-9.E]+)\\]");
    private static final String TOKENIZING = "TOKENIZATION CONSTANT TRAINING ENABLED.";

    /**
     * The test keeps insertion order; restore writes the saved values back.
     */
    private final Map<Field, Double> constants = new LinkedHashMap<>();
    private PenTrainingController controller;

    /** The run overwrites the constants and the active training controller: they are put back. */
    @BeforeEach
    void keep() throws Exception {
        // Only public static double fields are saved, since those are the tuned constants.
        for (Field f : PenCharacterRecognizerConstants.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == double.class) {
                constants.put(f, f.getDouble(null));
            }
        }
        controller = PenTrainingControllerManager.getActiveController();
    }

    @AfterEach
    void restore() throws Exception {
        for (Map.Entry<Field, Double> e : constants.entrySet()) {
            e.getKey().setDouble(null, e.getValue());
        }
        PenTrainingControllerManager.setActiveController(controller);
    }

    /**
     * Runs the program's main and returns what it printed to standard output.
     */
    private static String run(String... args) throws Exception {
        return stdout(() -> PenCharacterGeneticTrainingApp.main(args));
    }

    /** One printed individual: its fitness (2 total - correct - best) and its [KEY=value] lines. */
    private static final class Printed {
        final double fitness;
        final Map<String, Double> values = new LinkedHashMap<>();

        Printed(String[] lines, int statisticsLine) {
            Matcher m = STATISTICS.matcher(lines[statisticsLine]);
            assertTrue(m.matches(), lines[statisticsLine]);
            // Example: "Total: 30 Correct: 25 (83%) Best: 27 (90%)" gives 2 * 30 - 25 - 27 = 8, so
            // a smaller value means a better individual.
            fitness = 2 * Integer.parseInt(m.group(1)) - Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(3));
            // Constant lines run from the line after the statistics up to the first empty line or
            // the end of output, and each one must match CONSTANT or the test fails.
            for (int i = statisticsLine + 1; i < lines.length && !lines[i].isEmpty(); i++) {
                Matcher c = CONSTANT.matcher(lines[i]);
                assertTrue(c.matches(), lines[i]);
                values.put(c.group(1), Double.valueOf(c.group(2)));
            }
        }
    }

    /** The individuals of each generation, then (last in each list) the generation's fittest. */
    private static List<List<Printed>> generations(String output) {
        // \R splits on any line break, so output with either line ending parses the same.
        String[] lines = output.split("\\R");
        List<List<Printed>> generations = new ArrayList<>();
        List<Printed> current = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            // The statistics line follows directly after each individual's header.
            if (lines[i].matches("\\( Generation \\d+ Individual \\d+ \\) =+")) {
                current.add(new Printed(lines, i + 1));
            } else if (lines[i].matches("\\*\\*\\* \\( Generation " + (generations.size() + 1) + " FITTEST \\) =+")) {
                current.add(new Printed(lines, i + 1));
                generations.add(current);
                current = new ArrayList<>();
            }
        }
        return generations;
    }

    private static void assertFittestIsTheLowestFitness(List<Printed> generation, int keyCount) {
        // The fittest is the last entry of each generation list, and the ten before it are the
        // individuals.
        Printed fittest = generation.get(generation.size() - 1);
        List<Printed> individuals = generation.subList(0, generation.size() - 1);
        assertEquals(10, individuals.size());
        double lowest = Double.MAX_VALUE;
        boolean printedAmongThem = false;
        for (Printed p : individuals) {
            // Every individual must print the same number of constants: 8 without -t, 19 with it.
            assertEquals(keyCount, p.values.size(), p.values.toString());
            lowest = Math.min(lowest, p.fitness);
        }
        for (Printed p : individuals) {
            // The fittest must equal one printed individual in both fitness and every constant
            // value, not only in fitness.
            printedAmongThem |= p.fitness == fittest.fitness && p.values.equals(fittest.values);
        }
        assertEquals(lowest, fittest.fitness);
        assertTrue(printedAmongThem, fittest.values.toString());
    }

    @Test
    void oneGenerationPrintsEachIndividualAndItsFittest() throws Exception {
        // matching constants only: the recognizer comes from the shipped test database
        String output = run("1");
        assertTrue(output.startsWith("Evolving for 1 generations."), output);
        assertFalse(output.contains(TOKENIZING));
        assertTrue(output.contains("Reading file: letters (30 samples)"), output);
        assertTrue(output.contains("Reading training database from file: "
            + "src/main/resources/com/tallezo/pen/recognition/character/tests/resources/test.cd"), output);
        assertFalse(output.contains("Training from file"), output);
        List<List<Printed>> generations = generations(output);
        assertEquals(1, generations.size(), output);
        List<Printed> first = generations.get(0);
        assertFittestIsTheLowestFitness(first, 8);
        // the first individual starts from the constants' values; the last one tested is left in them
        for (Map.Entry<String, Double> e : first.get(0).values.entrySet()) {
            assertEquals(constants.get(PenCharacterRecognizerConstants.class.getField(e.getKey())), e.getValue(), e.getKey());
        }
        // The entry at size - 2 is the last individual; its values must still be in the static
        // fields after the run.
        for (Map.Entry<String, Double> e : first.get(first.size() - 2).values.entrySet()) {
            assertEquals(e.getValue(), PenCharacterRecognizerConstants.class.getField(e.getKey()).getDouble(null), e.getKey());
        }

        // -t: the tokenization constants too, retraining on the samples for each individual
        output = run("-t", "1");
        assertTrue(output.startsWith("Evolving for 1 generations."), output);
        assertTrue(output.contains(TOKENIZING), output);
        assertTrue(output.contains("Training from file: operators (2/2)"), output);
        assertFalse(output.contains("Reading training database"), output);
        generations = generations(output);
        assertEquals(1, generations.size(), output);
        assertFittestIsTheLowestFitness(generations.get(0), 19);
        // A tokenization constant appears only when -t is given.
        assertTrue(generations.get(0).get(0).values.containsKey("ANGLE_DEVIATION_THRESHHOLD"));
    }

    @Test
    void aBadGenerationCountFallsBackToFiveGenerations() throws Exception {
        // a lone -t is read as the count: five generations, matching constants only
        String output = run("-t");
        assertTrue(output.startsWith("Evolving for 5 generations."), output);
        assertFalse(output.contains(TOKENIZING));
        assertEquals(5, generations(output).size());
        // The fifth generation's first individual still prints the 8 matching constants.
        assertEquals(8, generations(output).get(4).get(0).values.size());

        // With two arguments the first is taken as the option; "-3x" is not a number, so the count
        // falls back to 5.
        output = run("-t", "-3x");
        assertTrue(output.startsWith("Evolving for 5 generations."), output);
        assertTrue(output.contains(TOKENIZING));
        assertEquals(19, generations(output).get(4).get(0).values.size());
    }
}
