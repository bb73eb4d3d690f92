// Stand-in for the absent document framework (com.tallezo.mathdoc): a painter drawn over the views (document coordinates), e.g. a selection marquee.
package com.tallezo.mathdoc.view;

import java.awt.Graphics;

public abstract class WmiAbstractSelectionHighlighter {

    public abstract void paint(Graphics g);
}
