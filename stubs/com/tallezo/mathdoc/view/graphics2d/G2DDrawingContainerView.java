// Stand-in for the absent document framework (com.tallezo.mathdoc): a floating box on a canvas at attributes x/y, sized by width/height (or "auto"), children stacked inside a border.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class G2DDrawingContainerView extends WmiArrayCompositeView implements G2DView {

    private static final int BORDER = 10;

    private boolean autoWidth;
    private boolean autoHeight;

    public G2DDrawingContainerView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    public void updateView() throws WmiNoReadAccessException {
        WmiAttributeSet attrs = getModel().getAttributesForRead();
        Object xv = attrs.getAttribute("x");
        Object yv = attrs.getAttribute("y");
        x = xv instanceof Number ? ((Number) xv).intValue() : 100;
        y = yv instanceof Number ? ((Number) yv).intValue() : 100;
        Object w = attrs.getAttribute("width");
        Object h = attrs.getAttribute("height");
        autoWidth = !(w instanceof Number);
        autoHeight = !(h instanceof Number);
        if (!autoWidth) {
            width = ((Number) w).intValue();
        }
        if (!autoHeight) {
            height = ((Number) h).intValue();
        }
        super.updateView();
    }

    public void layoutView() throws WmiNoReadAccessException {
        validateChildren();
        int yNext = BORDER;
        int contentW = 0;
        for (int i = 0; i < length; i++) {
            if (children[i] instanceof WmiPositionedView) {
                WmiPositionedView c = (WmiPositionedView) children[i];
                c.setHorizontalOffset(BORDER);
                c.setVerticalOffset(yNext);
                yNext += c.getHeight();
                contentW = Math.max(contentW, c.getWidth());
            }
        }
        WmiPositionedView first = length > 0 && children[0] instanceof WmiPositionedView ? (WmiPositionedView) children[0] : null;
        if (autoWidth) {
            width = (first != null ? first.getWidth() : contentW) + 2 * BORDER;
        }
        if (autoHeight) {
            height = (first != null ? first.getHeight() : yNext - BORDER) + 2 * BORDER;
        }
        setLayoutValid(true);
    }

    /** Children are clipped to the box inside the border. */
    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
        Rectangle inner = new Rectangle(x + path.getHorizontalOffset() + BORDER, y + path.getVerticalOffset() + BORDER,
                width - 2 * BORDER, height - 2 * BORDER);
        if (clip != null) {
            inner = inner.intersection(clip);
        }
        Graphics g2 = g.create();
        try {
            g2.clipRect(inner.x, inner.y, Math.max(0, inner.width), Math.max(0, inner.height));
            super.draw(g2, path, inner);
        } finally {
            g2.dispose();
        }
    }

    public boolean intersects(Shape region) {
        return region.intersects(x, y, width, height);
    }

    public void notifyViewDeleted() {
        WmiCompositeView parent = getParentView();
        release();
        if (parent != null) {
            parent.invalidate(1);
        }
        if (getDocumentView() != null) {
            getDocumentView().repaint();
        }
    }
}
