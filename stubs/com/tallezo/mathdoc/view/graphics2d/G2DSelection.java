// Stand-in for the absent document framework (com.tallezo.mathdoc): a selection of 2-D views (the document view highlights its G2DMutableViews).
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public class G2DSelection extends WmiAggregateSelection {

    public G2DSelection(WmiMathDocumentView docView) {
        super(docView);
    }
}
