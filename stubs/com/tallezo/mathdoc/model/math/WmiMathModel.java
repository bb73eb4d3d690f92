// Stand-in for the absent document framework (com.tallezo.mathdoc): a model holding a formula.
package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

public interface WmiMathModel extends WmiModel {

    /** The formula as MathML text (a math element); what the file export writes. */
    String getMathML() throws WmiNoReadAccessException;

    /** The formula as one line of text, for display. */
    String getMathText() throws WmiNoReadAccessException;
}
