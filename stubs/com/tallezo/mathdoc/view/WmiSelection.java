// Stand-in for the absent document framework (com.tallezo.mathdoc): a selection of views in one document view.
package com.tallezo.mathdoc.view;

public interface WmiSelection {

    /** 0 = not contained, 1 = contained. */
    int contains(WmiView view);

    WmiMathDocumentView getSourceDocument();
}
