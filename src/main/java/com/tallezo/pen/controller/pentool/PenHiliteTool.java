package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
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

    // draws with the document's highlighter style, kept in its PenToolSettings (edited by the style panel)
    public WmiAttributeSet getAttributes() throws WmiNoReadAccessException
    {
        return PenToolSettings.getPenToolSettings(getDrawingContext().getDocumentView().getModel().getDocument()).getHighlighterStyle();
    }
}
