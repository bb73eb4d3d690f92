// Stand-in for the absent document framework (com.tallezo.mathdoc): a painter drawn over the views (document coordinates), e.g. a selection marquee.
package com.tallezo.mathdoc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class WmiAbstractSelectionHighlighter {

    public WmiAbstractSelectionHighlighter() {
    }

    public abstract void paint(Graphics g);

    public abstract int getLeftBoundary(int y);

    public abstract int getRightBoundary(int x);

    public abstract int getTopBoundary(int x);

    public abstract int getBottomBoundary(int x);

    /** May be null. */
    public abstract Rectangle getBounds();

    /** May be null. */
    public abstract Rectangle[] intersect(int x, int y, int width, int height);
}
