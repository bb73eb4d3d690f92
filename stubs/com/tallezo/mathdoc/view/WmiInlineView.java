// Stand-in for the absent document framework (com.tallezo.mathdoc): the view of an inline math model; draws the model's text form.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Font;

public class WmiInlineView extends WmiTextView {

    public WmiInlineView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
        font = new Font(Font.SERIF, Font.ITALIC, 14);
    }

    protected String readText() throws WmiNoReadAccessException {
        return com.tallezo.mathdoc.view.math.WmiMathViewUtil.textOf(getModel());
    }
}
