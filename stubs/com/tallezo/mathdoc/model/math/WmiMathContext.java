// Stand-in for the absent document framework (com.tallezo.mathdoc): context for building math models (its settings are not used here).
package com.tallezo.mathdoc.model.math;

public class WmiMathContext {

    public WmiMathContext(Object settings) {
    }
}
