// Stand-in for the absent document framework (com.tallezo.mathdoc): a floating box of drawing objects on a canvas (only type-tested by the pen code).
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public class G2DDrawingContainerView extends WmiArrayCompositeView {

    public G2DDrawingContainerView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }
}
