// Stand-in for the absent document framework (com.tallezo.mathdoc): a composite that flows its children into lines broken at getLinebreakWidth().
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

public class WmiParagraphView extends WmiArrayCompositeView {

    public WmiParagraphView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    /** The width lines are broken at: the document's break width. */
    public int getLinebreakWidth() {
        WmiMathDocumentView docView = getDocumentView();
        int w = docView != null ? docView.getBreakWidth() : 0;
        return w > 0 ? w : 400;
    }

    public void layoutView() throws WmiNoReadAccessException {
        int breakWidth = getLinebreakWidth();
        validateChildren();
        int xNext = 0;
        int yLine = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < length; i++) {
            if (!(children[i] instanceof WmiPositionedView)) {
                continue;
            }
            WmiPositionedView c = (WmiPositionedView) children[i];
            if (xNext > 0 && xNext + c.getWidth() > breakWidth) {
                yLine += lineHeight;
                xNext = 0;
                lineHeight = 0;
            }
            c.setHorizontalOffset(xNext);
            c.setVerticalOffset(yLine);
            xNext += c.getWidth();
            lineHeight = Math.max(lineHeight, c.getHeight());
            maxWidth = Math.max(maxWidth, xNext);
        }
        width = maxWidth;
        height = yLine + lineHeight;
        setLayoutValid(true);
    }
}
