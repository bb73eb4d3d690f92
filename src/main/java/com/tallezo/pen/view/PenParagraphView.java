/*
 * Breaks paragraph lines at the width of the nearest enclosing floating container when there is
 * one, and otherwise uses the inherited line-break width.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiViewUtil;

/** sub-class for pen paragraph*/
public class PenParagraphView extends WmiParagraphView {
    
    public PenParagraphView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }
    
    public int getLinebreakWidth() {
        int linebreakWidth = this.width;
        // The initial this.width is always replaced by one of the two branches below, so it never
        // reaches the caller.
        PenFloatingContainerView container = (PenFloatingContainerView)WmiViewUtil.findAncestorOfClass(this, PenFloatingContainerView.class);
        if (container != null) {
            linebreakWidth = container.getLinebreakWidth();
        } else {
            linebreakWidth = super.getLinebreakWidth();
        }
        return linebreakWidth;
    }
}
