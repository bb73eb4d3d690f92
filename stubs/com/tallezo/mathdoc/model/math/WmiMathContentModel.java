// Stand-in for the absent document framework (com.tallezo.mathdoc): the formula inside a math wrapper, kept as MathML and as text.
package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAbstractModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

public class WmiMathContentModel extends WmiAbstractModel implements WmiMathModel {

    public static final WmiModelTag MATH_CONTENT = new WmiModelTag("Math-content") { };

    private final String mathML;
    private final String text;

    public WmiMathContentModel(WmiMathDocumentModel document, String mathML, String text) {
        super(document);
        this.mathML = mathML;
        this.text = text;
    }

    public WmiModelTag getTag() {
        return MATH_CONTENT;
    }

    public String getMathML() throws WmiNoReadAccessException {
        verifyReadLock();
        return mathML;
    }

    public String getMathText() throws WmiNoReadAccessException {
        verifyReadLock();
        return text;
    }
}
