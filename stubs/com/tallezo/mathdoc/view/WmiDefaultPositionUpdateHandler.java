// Stand-in for the absent document framework (com.tallezo.mathdoc): after an update, puts a caret at a model position.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.math.WmiMathCaret;

public class WmiDefaultPositionUpdateHandler implements WmiPositionUpdateHandler {

    private final WmiMathDocumentView docView;
    private final WmiModelPosition position;

    public WmiDefaultPositionUpdateHandler(WmiMathDocumentView docView, WmiModelPosition position) {
        this.docView = docView;
        this.position = position;
    }

    public void updatePosition() throws WmiNoReadAccessException {
        if (docView == null || position == null || position.getModel() == null) {
            return;
        }
        WmiView view = WmiViewUtil.modelToView(docView, position.getModel(), position.getOffset());
        if (view != null) {
            WmiCaret caret = position.getModel() instanceof WmiMathModel ? new WmiMathCaret(docView) : new WmiCaret(docView);
            caret.updateMarkerPosition(position.getModel(), position.getOffset());
            docView.setPositionMarker(caret);
            docView.repaint();
        }
    }
}
