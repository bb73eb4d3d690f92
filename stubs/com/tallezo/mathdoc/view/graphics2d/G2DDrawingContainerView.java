// Stand-in for the absent document framework (com.tallezo.mathdoc): a floating box of drawing objects on a canvas (only type-tested by the pen code).
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public class G2DDrawingContainerView extends WmiArrayCompositeView {

    public G2DDrawingContainerView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    /** Called after the model was removed: the view leaves the tree and its area is repainted. */
    public void notifyViewDeleted() {
        WmiCompositeView parent = getParentView();
        release();
        if (parent != null) {
            parent.invalidate(1);
        }
        if (getDocumentView() != null) {
            getDocumentView().repaint();
        }
    }
}
