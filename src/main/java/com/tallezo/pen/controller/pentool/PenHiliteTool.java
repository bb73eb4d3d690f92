package com.tallezo.pen.controller.pentool;

import com.tallezo.pen.controller.PenDrawingContext;

public class PenHiliteTool extends PenStrokeDrawingTool
{
    public PenHiliteTool( PenDrawingContext drawingContext )
    {
        super( drawingContext );
    }

    protected String getUndoKey()
    {
        // This key is used as the highlighter's undo label.
        return "Highlighter_edit";
    }

    // highlight layer of the pen canvas
    protected int getPenCanvasLayer()
    {
        // Must match the layer the eraser searches for highlight strokes.
        return 1;
    }
}
