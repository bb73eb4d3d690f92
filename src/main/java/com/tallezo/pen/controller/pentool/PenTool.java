package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.controller.WmiDefaultKeyListener;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingContext;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingTool;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.event.KeyListener;

/**
 * Abstract class which acts as a base for various implementations of freehand
 * drawing tools.
 */
public abstract class PenTool extends G2DDrawingTool {

    /**
     * Minimum pointer movement, in mouse event coordinates, before a new stroke packet is
     * recorded. It is kept squared so that comparisons need no square root.
     */
    public static final int DRAWING_PRECISION = 1;
    protected static final int DRAWING_PRECISION_SQ = DRAWING_PRECISION * DRAWING_PRECISION;

    /**
     * Tool ids stored by PenToolSettings and passed to PenToolUpdateListener.
     */
    public static final int PENCIL_TOOL = 0;
    public static final int HILITER_TOOL = 1;
    public static final int ERASER_TOOL = 2;
    public static final int SELECTION_TOOL = 3;

    /**
     * Constructor to associate a new <code>PenTool</code> with a particular drawing context.
     *
     * @param drawingContext the <code>G2DDrawingContext</code> that manages this <code>PenTool</code> instance.
     */
    protected PenTool(G2DDrawingContext drawingContext) {
        super(drawingContext);
        // Each tool instance gets its own key listener.
        keyListener = new PenToolKeyListener();
    }

    protected class PenToolKeyListener extends WmiDefaultKeyListener {
    }

    private KeyListener keyListener = null;

    public KeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Does nothing by default; stroke tools override it to finish an open stroke.
     */
    public void notifyToolLostFocus() throws WmiNoWriteAccessException {

    }

    /**
     * Stroke being built between press and release; null when none is in progress.
     */
    protected PenStrokeModel activeStroke = null;

    protected String getResourceLocation() {
        return "com/tallezo/pen/controller/pentool/resources/PenTool";
    }


}
