// Stand-in for the absent document framework (com.tallezo.mathdoc): a caret inside inline math.
package com.tallezo.mathdoc.view.math;

import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public class WmiMathCaret extends WmiCaret {

    public WmiMathCaret(WmiMathDocumentView docView) {
        super(docView);
    }
}
