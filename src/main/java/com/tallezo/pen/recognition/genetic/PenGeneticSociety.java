/*
 * Runs a generational search over real-valued parameters. The constructor makes one individual
 * from the given starting values and fills the rest of the population at random. The caller then
 * loops: iterate the current generation, set each fitness, call evolve. evolve ranks the evaluated
 * individuals, merges them into the all-time best list, keeps the top survivors unchanged, and
 * fills the population with mutated children picked by select and built by breed. Survivors keep
 * their fitness, so only the children need evaluating again, and an unevaluated individual is
 * never ranked or kept.
 */
package com.tallezo.pen.recognition.genetic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A population of {@link PenGeneticIndividual}s over named real values, each kept within its own
 * range. The caller evaluates every individual of the current generation (setFitness, lower is
 * better) and then calls {@link #evolve()}, which keeps the best individuals, breeds the rest by
 * tournament selection and uniform crossover, and mutates the children. The mutation rate falls as
 * initialRate / (1 + generation / diminishRate).
 */
public class PenGeneticSociety {

    /**
     * The number of random draws, with replacement, for each choice of parent.
     */
    private static final int TOURNAMENT_SIZE = 3;

    private final String[] keys;
    private final double[] low;
    private final double[] high;
    private final int overallBestCount;
    private final int survivorsPerGeneration;
    private final int populationSize;
    private final double initialMutationRate;
    private final double mutationDiminishRate;
    /**
     * Unseeded, so two runs with the same arguments give different results.
     */
    private final Random random = new Random();

    /**
     * Replaced by a new list in each evolve call; an iterator from getIndividualIterator keeps
     * seeing the list that was current when it was made.
     */
    private List generation = new ArrayList();
    /**
     * The best individuals across all generations, sorted by fitness and capped at
     * overallBestCount. They are compared by identity, since PenGeneticIndividual does not
     * override equals.
     */
    private final List overallBest = new ArrayList();
    private int generationNumber = 0;

    /**
     * @param keys the names of the values
     * @param init for each key {initial, low, high}
     * @param overallBestCount how many of the best individuals ever seen are kept for breeding
     * @param survivorsPerGeneration how many of each generation's best pass to the next one
     * @param initialMutationRate the chance, per value, that a child's value is mutated at first
     * @param mutationDiminishRate the number of generations after which the rate has halved
     */
    public PenGeneticSociety(String[] keys, double[][] init, int overallBestCount, int survivorsPerGeneration,
                             double initialMutationRate, double mutationDiminishRate) {
        this.keys = keys.clone();
        this.low = new double[keys.length];
        this.high = new double[keys.length];
        this.overallBestCount = Math.max(0, overallBestCount);
        this.survivorsPerGeneration = Math.max(1, survivorsPerGeneration);
        // Example: survivorsPerGeneration 5 gives a population of 10, so half of each new
        // generation is children.
        this.populationSize = Math.max(2, 2 * this.survivorsPerGeneration);
        this.initialMutationRate = initialMutationRate;
        this.mutationDiminishRate = mutationDiminishRate;

        double[] initial = new double[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // A reversed range is accepted: {x, 10, 0} gives low 0 and high 10, and the initial
            // value is clamped into that range.
            low[i] = Math.min(init[i][1], init[i][2]);
            high[i] = Math.max(init[i][1], init[i][2]);
            initial[i] = clamp(i, init[i][0]);
        }
        // The starting values, then random individuals across the ranges.
        generation.add(new PenGeneticIndividual(this.keys, initial));
        while (generation.size() < populationSize) {
            double[] values = new double[keys.length];
            for (int i = 0; i < keys.length; i++) {
                // Uniform in [low, high); a range of zero width always gives low.
                values[i] = low[i] + random.nextDouble() * (high[i] - low[i]);
            }
            generation.add(new PenGeneticIndividual(this.keys, values));
        }
    }

    /**
     * @return an iterator over the individuals of the current generation
     */
    public Iterator getIndividualIterator() {
        // The wrapper rejects remove, but the individuals stay mutable, so setFitness works
        // through this iterator.
        return Collections.unmodifiableList(generation).iterator();
    }

    /**
     * @return the evaluated individual of the current generation with the lowest fitness, or null
     * if none is evaluated
     */
    public PenGeneticIndividual getFittestIndividual() {
        PenGeneticIndividual fittest = null;
        for (Iterator it = generation.iterator(); it.hasNext();) {
            PenGeneticIndividual gi = (PenGeneticIndividual) it.next();
            if (gi.isEvaluated() && (fittest == null || gi.getFitness() < fittest.getFitness())) {
                fittest = gi;
            }
        }
        return fittest;
    }

    /**
     * @return the mutation rate used for the next generation's children
     */
    private double getMutationRate() {
        // The int generation count is divided as a double. Example: an initial rate of 0.2 and a
        // diminish rate of 10 give 0.2 at generation 0, 0.1 at 10 and about 0.067 at 20. A
        // diminish rate of zero or below is raised to 1e-9, which makes the rate almost 0 from the
        // first evolve on.
        return initialMutationRate / (1.0 + generationNumber / Math.max(mutationDiminishRate, 1e-9));
    }

    /**
     * Replaces the current generation by the next: the best survivorsPerGeneration evaluated
     * individuals stay, and children of the survivors and the all-time best fill the rest.
     */
    public void evolve() {
        List ranked = new ArrayList();
        for (Iterator it = generation.iterator(); it.hasNext();) {
            PenGeneticIndividual gi = (PenGeneticIndividual) it.next();
            if (gi.isEvaluated()) {
                ranked.add(gi);
            }
        }
        Comparator byFitness = Comparator.comparingDouble(o -> ((PenGeneticIndividual) o).getFitness());
        ranked.sort(byFitness);

        for (Iterator it = ranked.iterator(); it.hasNext();) {
            Object gi = it.next();
            if (!overallBest.contains(gi)) {
                overallBest.add(gi);
            }
        }
        overallBest.sort(byFitness);
        // With overallBestCount 0 the list is emptied, and breeding uses only this generation's
        // survivors.
        while (overallBest.size() > overallBestCount) {
            overallBest.remove(overallBest.size() - 1);
        }

        // The survivors are the same objects and keep their fitness into the next generation.
        List next = new ArrayList(ranked.subList(0, Math.min(survivorsPerGeneration, ranked.size())));
        List parents = new ArrayList(next);
        for (Iterator it = overallBest.iterator(); it.hasNext();) {
            Object gi = it.next();
            if (!parents.contains(gi)) {
                parents.add(gi);
            }
        }
        if (parents.isEmpty()) {
            parents.addAll(generation);  // nothing evaluated: breed from what there is
        }
        // The rate is computed before generationNumber is incremented, so the first evolve uses
        // initialMutationRate exactly.
        double rate = getMutationRate();
        while (next.size() < populationSize) {
            PenGeneticIndividual mother = select(parents);
            PenGeneticIndividual father = select(parents);
            next.add(breed(mother, father, rate));
        }
        generation = next;
        generationNumber++;
    }

    private PenGeneticIndividual select(List parents) {
        PenGeneticIndividual best = null;
        for (int i = 0; i < TOURNAMENT_SIZE; i++) {
            PenGeneticIndividual gi = (PenGeneticIndividual) parents.get(random.nextInt(parents.size()));
            // The first draw always becomes best. A later draw replaces it only if that draw is
            // evaluated and either best's fitness is NaN (the negated comparison is then true) or
            // the draw's fitness is strictly lower. So an evaluated parent beats an unevaluated
            // one, and on a tie the earlier draw wins.
            if (best == null || (gi.isEvaluated() && !(best.getFitness() <= gi.getFitness()))) {
                best = gi;
            }
        }
        return best;
    }

    private PenGeneticIndividual breed(PenGeneticIndividual mother, PenGeneticIndividual father, double rate) {
        double[] values = new double[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Uniform crossover: each value comes from the mother or the father with equal chance.
            values[i] = random.nextBoolean() ? mother.getAttribute(keys[i]) : father.getAttribute(keys[i]);
            if (random.nextDouble() < rate) {
                // The mutation step is Gaussian, with a standard deviation of the rate times the
                // range width, and is then clamped. Example: a range of 0 to 10 at rate 0.1 gives
                // a standard deviation of 1.0.
                values[i] = clamp(i, values[i] + random.nextGaussian() * rate * (high[i] - low[i]));
            }
        }
        return new PenGeneticIndividual(keys, values);
    }

    private double clamp(int i, double v) {
        return Math.max(low[i], Math.min(high[i], v));
    }
}
