// Stand-in for the absent document framework (com.tallezo.mathdoc): a leaf view with no drawing of its own.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Graphics;
import java.awt.Rectangle;

public class WmiGenericView extends WmiAbstractView {

    public WmiGenericView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
    }
}
