// Stand-in for the absent document framework (com.tallezo.mathdoc): the per-document owner of the drawing tools (through its tool context).
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public class G2DDrawingContext {
    private final WmiMathDocumentView documentView;
    private G2DToolContext toolContext;

    public G2DDrawingContext(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    public WmiMathDocumentView getDocumentView() {
        return documentView;
    }

    protected G2DToolContext createToolContext(WmiMathDocumentView view) {
        return new G2DToolContext(view);
    }

    /** Created on first use, through createToolContext. */
    public synchronized G2DToolContext getToolContext() {
        if (toolContext == null) {
            toolContext = createToolContext(documentView);
        }
        return toolContext;
    }

    /** The composite that receives new drawing objects drawn on this model: the model itself. */
    public WmiModel getInsertionParent(WmiModel model) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        return model;
    }
}
