// Stand-in for the absent document framework (com.tallezo.mathdoc): context for building math models (unused settings holder).
package com.tallezo.mathdoc.model.math;

public class WmiMathContext {

    /** Not read by this stand-in. */
    private final Object settings;

    public WmiMathContext(Object settings) {
        this.settings = settings;
    }
}
