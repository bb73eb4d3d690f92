// Stand-in for the absent document framework (com.tallezo.mathdoc): inserts a math model at the document's position marker.
package com.tallezo.mathdoc.controller.insert;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;

public class InsertMathStructureCommand {
    /**
     * Inserts math at the marker: inside a composite at the marker offset, else right after the
     * marked model. Then updates the document under the undo label.
     */
    public static void performInsert(WmiMathDocumentView view, WmiMathModel math, String undoLabel)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException,
            WmiNoUpdateAccessException {
        WmiPositionMarker marker = view.getPositionMarker();
        WmiModelPosition position = marker != null ? marker.getModelPosition() : null;
        WmiMathDocumentModel doc = (WmiMathDocumentModel) view.getModel();
        WmiModel target = position != null ? position.getModel() : null;
        if (target instanceof WmiCompositeModel) {
            WmiCompositeModel parent = (WmiCompositeModel) target;
            int offset = Math.max(0, Math.min(position.getOffset(), parent.getChildCount()));
            parent.addChild(math, offset);
        } else if (target != null && target.getParent() != null) {
            WmiCompositeModel parent = target.getParent();
            parent.addChild(math, parent.indexOf(target) + 1);
        } else {
            doc.appendChild(math);
        }
        doc.update(undoLabel);
    }
}
