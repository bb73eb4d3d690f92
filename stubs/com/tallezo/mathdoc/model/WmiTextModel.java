// Stand-in for the absent document framework (com.tallezo.mathdoc): a run of text with font attributes.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

public class WmiTextModel extends WmiAbstractModel {

    private final String text;

    public WmiTextModel(WmiMathDocumentModel document, String text) {
        super(document);
        this.text = text != null ? text : "";
    }

    public WmiModelTag getTag() {
        return WmiModelTag.TEXT;
    }

    protected WmiAttributeSet createCompatibleAttributeSet() {
        return new WmiFontAttributeSet();
    }

    public String getText() throws WmiNoReadAccessException {
        verifyReadLock();
        return text;
    }
}
