// Stand-in for the absent document framework (com.tallezo.mathdoc): a composite that lays its children out left to right (also the document's root view).
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

public class WmiRowView extends WmiArrayCompositeView {

    public WmiRowView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    /** The name (an alignment or placeholder text handed to createRootView) is not used here. */
    public WmiRowView(WmiModel model, WmiMathDocumentView docView, String name) {
        super(model, docView);
    }

    public void layoutView() throws WmiNoReadAccessException {
        validateChildren();
        int xNext = 0;
        int h = 0;
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                c.setHorizontalOffset(xNext);
                c.setVerticalOffset(0);
                xNext += c.getWidth();
                h = Math.max(h, c.getHeight());
            }
        }
        width = xNext;
        height = h;
        setLayoutValid(true);
    }
}
