// Stand-in for the absent document framework (com.tallezo.mathdoc): graphics settings for drawing highlighted 2-D views.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public final class G2DGraphicsState {

    /** Mask 1 (selected): a translucent blue, wider than the pen, with round ends. */
    public static void copyHighlightStateIntoGraphics(Graphics2D g, int mask, float penWidth, WmiMathDocumentView docView) {
        if ((mask & 1) != 0) {
            g.setColor(new Color(80, 140, 255, 140));
            g.setStroke(new BasicStroke(penWidth + 6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        }
    }
}
