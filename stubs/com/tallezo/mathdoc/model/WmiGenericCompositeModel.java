// Stand-in for the absent document framework (com.tallezo.mathdoc): a plain composite with a given tag (may be null).
package com.tallezo.mathdoc.model;

public class WmiGenericCompositeModel extends WmiAbstractArrayCompositeModel {

    private final WmiModelTag tag;

    public WmiGenericCompositeModel(WmiMathDocumentModel document, WmiModelTag tag) {
        super(document);
        this.tag = tag;
    }

    public WmiModelTag getTag() {
        return tag;
    }
}
