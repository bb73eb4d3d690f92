/*
 * Holds one candidate of a genetic search: a fixed map from name to value, plus a fitness that
 * stays NaN until the individual is evaluated.
 */
package com.tallezo.pen.recognition.genetic;

import java.util.LinkedHashMap;

/**
 * One candidate set of named values in a genetic search, with its fitness. Fitness is an error
 * measure: lower is better. It is NaN until set.
 */
public class PenGeneticIndividual {

    /**
     * Set only by the constructor; the map keeps key order, and a repeated key keeps its last
     * value.
     */
    private final LinkedHashMap attributes = new LinkedHashMap();
    private double fitness = Double.NaN;

    /**
     * @param keys the attribute names
     * @param values the values, one per key
     */
    public PenGeneticIndividual(Object[] keys, double[] values) {
        // keys and values must pair up: a values array shorter than keys throws, and extra values
        // are ignored.
        for (int i = 0; i < keys.length; i++) {
            attributes.put(keys[i], Double.valueOf(values[i]));
        }
    }

    /**
     * @return the value of the attribute
     * @throws IllegalArgumentException for an unknown key
     */
    public double getAttribute(Object key) {
        Double value = (Double) attributes.get(key);
        if (value == null) {
            throw new IllegalArgumentException("unknown genetic attribute: " + key);
        }
        return value.doubleValue();
    }

    /**
     * Setting NaN makes the individual count as unevaluated again.
     */
    public void setFitness(double fitness) {
        this.fitness = fitness;
    }

    /** @return the fitness (lower is better), or NaN when not yet evaluated */
    public double getFitness() {
        return fitness;
    }

    /** @return true once a fitness has been set */
    public boolean isEvaluated() {
        return !Double.isNaN(fitness);
    }
}
