/*
 * Gives pen strokes their own selection type, built on the graphics selection with no added
 * behavior.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.graphics2d.G2DSelection;

public class PenStrokeSelection extends G2DSelection {

    public PenStrokeSelection(WmiMathDocumentView documentView) {
        super(documentView);
    }

}
