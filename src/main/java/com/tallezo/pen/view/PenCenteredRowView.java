/*
 * Stacks child views top to bottom and centres each one across the available width, with fixed
 * gaps around them. The width is the parent's width, or the visible region width when the parent
 * is a showing document view. When the parent document view is not showing, layout is skipped,
 * except on Mac. The row's height is set to the height of the stack.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRowView;
import com.tallezo.util.RuntimePlatform;

import java.awt.Rectangle;

/**
 * This class extends the {@link WmiRowView}, and centers its child views in the container.
 *
 */
public class PenCenteredRowView extends WmiRowView {

    private static final int DEFAULT_HORIZONTAL_GAP = 5;

    private static final int DEFAULT_VERTICAL_GAP = 5;

    private int horizontalGap;

    private int verticalGap;

    public PenCenteredRowView(WmiModel model, WmiMathDocumentView docView) {
        this(model, docView, null, DEFAULT_HORIZONTAL_GAP, DEFAULT_VERTICAL_GAP);
    }

    public PenCenteredRowView(WmiModel model, WmiMathDocumentView docView, String name) {
        this(model, docView, name, DEFAULT_HORIZONTAL_GAP, DEFAULT_VERTICAL_GAP);
    }

    public PenCenteredRowView(WmiModel model, WmiMathDocumentView docView, int horizontalGap, int verticalGap) {
        this(model, docView, null, horizontalGap, verticalGap);
    }

    public PenCenteredRowView(WmiModel model, WmiMathDocumentView docView, String name, int horizontalGap,
        int verticalGap) {
        super(model, docView, name);

        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    public void layoutView() throws WmiNoReadAccessException {

        WmiPositionedView parent = (WmiPositionedView) this.getParentView();
        int vw, cw;

        // The parent's width is the default and is replaced by the visible region width only for a
        // showing document view that reports a region.
        vw = parent.getWidth();
        boolean doLayout = true;

        // if the document view has not yet been shown, skip the layout
        if (parent instanceof WmiMathDocumentView) {
            WmiMathDocumentView docView = (WmiMathDocumentView) parent;
            if (docView.isShowing()) {
                Rectangle visibleRegion = docView.getVisibleRegion();
                if (visibleRegion != null) {
                    vw = visibleRegion.width;
                }
            } else {
                // On Mac the layout is still done while the doc view is not showing
                if (!RuntimePlatform.isMac()) {
                    // When layout is skipped, the children's offsets and this row's height stay as
                    // they were.
                    doLayout = false;
                }
            }
        }

        if (doLayout) {

            // The base layout runs first, so child widths and heights are current before
            // positioning.
            super.layoutView();

            WmiPositionedView child;

            int vo = 0, ho;

            for (int i = 0; i < this.length; i++) {
                child = (WmiPositionedView) this.children[i];

                // A null child adds neither a gap nor height.
                if (child == null) {
                    continue;
                }

                cw = child.getWidth();
                if (cw < vw) {
                    // With vw 400 and cw 100, ho is 150, and adding the gap of 5 gives 155. A
                    // child as wide as vw or wider gets only the gap.
                    ho = (vw - cw) / 2;
                } else {
                    ho = 0;
                }

                ho += this.horizontalGap;
                child.setHorizontalOffset(ho);
                child.getVerticalOffset();
                // Each child gets a gap above it, then its height is added. With gap 5 and heights
                // 30 and 40, the offsets are 5 and 40 and the row height is 85.
                vo += this.verticalGap;
                child.setVerticalOffset(vo);

                vo += child.getHeight();
            }

            this.height = vo + this.verticalGap;
        }
    }
}
