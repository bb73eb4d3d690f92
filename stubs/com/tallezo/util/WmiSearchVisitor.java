// Stand-in for the absent utility library (com.tallezo.util): callback for model tree searches.
package com.tallezo.util;

public interface WmiSearchVisitor {

    /**
     * Called for each matching model; 0 means continue.
     */
    int visitMatch(Object model);
}
