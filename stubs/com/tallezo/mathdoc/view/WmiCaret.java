// Stand-in for the absent document framework (com.tallezo.mathdoc): a text caret: an insertion point at an offset in a view.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class WmiCaret extends WmiBoundsMarker {

    private int offset;

    public WmiCaret(WmiMathDocumentView docView) {
        super(docView);
    }

    public int getOffset() {
        return offset;
    }

    public void updateMarkerPosition(WmiModel model, int offset) throws WmiNoReadAccessException {
        super.updateMarkerPosition(model, offset);
        this.offset = offset;
    }

    /** A vertical bar at the end of the marked view (offsets inside text are not measured). */
    public void paint(Graphics g) {
        Rectangle r = getBounds();
        if (isVisible() && r != null) {
            g.setColor(Color.BLACK);
            int x = offset == 0 ? r.x : r.x + r.width;
            g.drawLine(x, r.y, x, r.y + Math.max(r.height, 12));
        }
    }

    public WmiModelPosition getModelPosition() {
        return getView() != null ? new WmiModelPosition(getView().getModel(), offset) : null;
    }
}
