/*
 * Stores the eraser size and mode for the pen tools, starting from the eraser tool's default size
 * and block mode.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.graphics2d.G2DToolContext;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.controller.pentool.PenEraserTool;

public class PenToolContext extends G2DToolContext {

    private int eraserSize = PenEraserTool.DEFAULT_ERASER_SIZE;
    private int eraserMode = PenEraserTool.BLOCK_ERASER_MODE;

    public PenToolContext(WmiMathDocumentView doc) {
        super(doc);
    }

    public int getEraserSize() {
        return this.eraserSize;
    }

    /**
     * Sends a style update for the tool registered at ERASER_TOOL, so listeners see the new size.
     */
    public void setEraserSize(int size) {
        this.eraserSize = size;
        // notify listeners of change.
        this.dispatchToolStyleUpdate(getTool(PenDrawingContext.ERASER_TOOL));
    }

    public int getEraserMode() {
        return this.eraserMode;
    }

    /**
     * No update is dispatched here, unlike setEraserSize.
     */
    public void setEraserMode(int mode) {
        this.eraserMode = mode;
    }
}
