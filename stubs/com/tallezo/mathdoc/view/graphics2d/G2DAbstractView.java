// Stand-in for the absent document framework (com.tallezo.mathdoc): base of the leaf views in a 2-D canvas.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAbstractView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public abstract class G2DAbstractView extends WmiAbstractView {

    protected G2DAbstractView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }
}
