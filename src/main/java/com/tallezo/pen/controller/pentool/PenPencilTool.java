package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.pen.controller.PenDrawingContext;

public class PenPencilTool extends PenStrokeDrawingTool
{

    public PenPencilTool( PenDrawingContext drawingContext )
    {
        super( drawingContext );
    }

    protected String getUndoKey()
    {
        // This key is used as the pencil's undo label.
        return "Pencil_edit";
    }

    // stroke layer of the pen canvas
    protected int getPenCanvasLayer()
    {
        // Must match the layer the eraser searches first for pencil strokes.
        return 2;
    }

    // draws with the document's pencil style, kept in its PenToolSettings (edited by the style panel)
    public WmiAttributeSet getAttributes() throws WmiNoReadAccessException
    {
        return PenToolSettings.getPenToolSettings(getDrawingContext().getDocumentView().getModel().getDocument()).getPencilStyle();
    }
}
