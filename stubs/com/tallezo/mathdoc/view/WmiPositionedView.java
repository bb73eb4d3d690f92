// Stand-in for the absent document framework (com.tallezo.mathdoc): a view with a box; offsets are relative to the parent view.
package com.tallezo.mathdoc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface WmiPositionedView extends WmiView {

    int getWidth();

    int getHeight();

    /** A fresh copy of (offset, size). */
    Rectangle getBounds();

    int getHorizontalOffset();

    int getVerticalOffset();

    void setHorizontalOffset(int x);

    void setVerticalOffset(int y);

    /** Draws with path = the absolute origin of the parent view. */
    void draw(Graphics g, WmiRenderPath path, Rectangle clip);

    /** 0 = put the document's position marker on this view. */
    void setPositionMarker(int where);
}
