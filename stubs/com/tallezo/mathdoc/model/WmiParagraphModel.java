// Stand-in for the absent document framework (com.tallezo.mathdoc): a paragraph, a composite of text (and math) models.
package com.tallezo.mathdoc.model;

public class WmiParagraphModel extends WmiAbstractArrayCompositeModel {

    public WmiParagraphModel(WmiMathDocumentModel document) {
        super(document);
    }

    public WmiModelTag getTag() {
        return WmiModelTag.PARAGRAPH;
    }
}
