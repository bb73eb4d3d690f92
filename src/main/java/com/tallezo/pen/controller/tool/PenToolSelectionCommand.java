/*
 * Drawing tool selection commands for pen documents. They plug into the G2D tool selection base by
 * supplying the view's drawing context, the Tool resource path and a per-tool integer identifier.
 * Each nested class differs only in its command id and that identifier.
 */
package com.tallezo.pen.controller.tool;

import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingContext;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolSelectionCommand;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

public abstract class PenToolSelectionCommand extends G2DToolSelectionCommand
{
    public PenToolSelectionCommand(String id)
    {
        super(id);
    }

    /**
     * Returns null when there is no view. Otherwise it returns whatever drawing context the view
     * itself holds.
     */
    protected G2DDrawingContext getActiveDrawingContext(WmiMathDocumentView view)
    {
        G2DDrawingContext drawingContext = null;
        if (view != null) {
            drawingContext = view.getDrawingContext();
        }
        return drawingContext;
    }

    /**
     * This class does not extend PenToolCommand, so it borrows that class's constant to share the
     * Tool resources.
     */
    protected String getResourcePath()
    {
        return PenToolCommand.RESOURCES;
    }


    /**
     * Identifiers by class: pencil 0, hilite 1, eraser 2, selection 3. The numbers do not follow
     * the order in which the classes are declared.
     */
    public static class PencilTool extends PenToolSelectionCommand
    {
        public PencilTool()
        {
            super("Tool.PencilTool");
        }

        protected int getToolIdentifier()
        {
            return 0;
        }
    }

    public static class EraserTool extends PenToolSelectionCommand
    {
        public EraserTool()
        {
            super("Tool.EraserTool");
        }

        protected int getToolIdentifier()
        {
            return 2;
        }
    }

    public static class HiliteTool extends PenToolSelectionCommand
    {
        public HiliteTool()
        {
            super("Tool.HiliteTool");
        }

        protected int getToolIdentifier()
        {
            return 1;
        }
    }

    public static class SelectionTool extends PenToolSelectionCommand
    {
        public SelectionTool()
        {
            super("Tool.SelectionTool");
        }

        protected int getToolIdentifier()
        {
            return 3;
        }
    }
}
