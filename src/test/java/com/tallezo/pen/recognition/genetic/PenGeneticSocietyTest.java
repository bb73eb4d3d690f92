/*
 * Evolves a society of eight individuals over three keyed attributes for 150 generations, scoring
 * each against a quadratic error. Every generation it checks that each value lies inside its
 * inclusive range, that getFittestIndividual returns the lowest fitness, and that the previous
 * fittest is still present. It also checks that the best fitness never rises. Fitness must be set
 * on every individual before the fittest is asked for and before evolve is called.
 */
package com.tallezo.pen.recognition.genetic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The evolution rules PenCharacterRecognizerConstants.evolve rests on: every value stays within its
 * range, the fittest is the lowest fitness, and the best of a generation survive into the next.
 */
class PenGeneticSocietyTest {

    /**
     * The order of the keys matches the rows of init and of ranges.
     */
    private static final String[] KEYS = {"A", "B", "C"};

    /**
     * The squared distance from (0.3, 0.7, -6), a point inside all three ranges; the first
     * individual (1.0, 0.25, -3.0) scores 0.49 + 0.2025 + 9 = 9.6925.
     */
    private static double error(PenGeneticIndividual gi) {
        double a = gi.getAttribute("A") - 0.3;
        double b = gi.getAttribute("B") - 0.7;
        double c = gi.getAttribute("C") + 6;
        return a * a + b * b + c * c;
    }

    @Test
    void valuesStayInTheirRangesAndTheFittestNeverGetsWorse() {
        // {start, low, high}: a start outside the range is brought into it; low and high may come swapped
        double[][] init = {{5.0, 0.0, 1.0}, {0.25, 1.0, 0.0}, {-3.0, -10.0, -2.0}};
        PenGeneticSociety society = new PenGeneticSociety(KEYS, init, 3, 4, 0.9, 2.0);
        // No fitness has been set yet, so there is no fittest individual.
        assertNull(society.getFittestIndividual(), "nothing evaluated yet");

        PenGeneticIndividual first = (PenGeneticIndividual) society.getIndividualIterator().next();
        // The start 5.0 lies outside 0..1 and is clamped to 1.0; B's swapped bounds still accept
        // 0.25.
        assertEquals(1.0, first.getAttribute("A"));
        assertEquals(0.25, first.getAttribute("B"));
        assertEquals(-3.0, first.getAttribute("C"));

        double[][] ranges = {{0, 1}, {0, 1}, {-10, -2}};
        double startingBest = Double.NaN;
        PenGeneticIndividual previousFittest = null;
        for (int generation = 0; generation < 150; generation++) {
            List<PenGeneticIndividual> individuals = new ArrayList<>();
            for (Iterator it = society.getIndividualIterator(); it.hasNext();) {
                PenGeneticIndividual gi = (PenGeneticIndividual) it.next();
                for (int k = 0; k < KEYS.length; k++) {
                    double v = gi.getAttribute(KEYS[k]);
                    assertTrue(v >= ranges[k][0] && v <= ranges[k][1], KEYS[k] + "=" + v + " in generation " + generation);
                }
                gi.setFitness(error(gi));
                individuals.add(gi);
            }
            assertEquals(8, individuals.size());
            if (previousFittest != null) {
                // The fittest object of the last generation must reappear unchanged among the next
                // generation's individuals.
                assertTrue(individuals.contains(previousFittest), "the fittest survives");
            }

            PenGeneticIndividual fittest = society.getFittestIndividual();
            for (PenGeneticIndividual gi : individuals) {
                assertTrue(fittest.getFitness() <= gi.getFitness());
            }
            if (previousFittest != null) {
                // Because the best survives, the lowest fitness can only stay the same or fall.
                assertTrue(fittest.getFitness() <= previousFittest.getFitness());
            } else {
                startingBest = fittest.getFitness();
            }
            previousFittest = fittest;
            society.evolve();
        }
        // Strictly lower after 150 generations, so evolution made progress rather than only
        // keeping the first best.
        assertTrue(previousFittest.getFitness() < startingBest,
            previousFittest.getFitness() + " after 150 generations, from " + startingBest);
    }
}
