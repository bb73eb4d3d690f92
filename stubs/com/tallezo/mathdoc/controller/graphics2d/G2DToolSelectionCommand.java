// Stand-in for the absent document framework (com.tallezo.mathdoc): a command that makes one drawing tool current.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public abstract class G2DToolSelectionCommand extends WmiCommand {
    protected G2DToolSelectionCommand(String name) {
        super(name);
    }

    protected abstract int getToolIdentifier();

    protected G2DDrawingContext getActiveDrawingContext(WmiMathDocumentView view) {
        return view != null ? view.getDrawingContext() : null;
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView view = getDocumentView(e);
        G2DDrawingContext context = getActiveDrawingContext(view);
        if (context == null) {
            return;
        }
        G2DToolContext tools = context.getToolContext();
        int id = getToolIdentifier();
        tools.setCurrentTool(id);
        tools.dispatchToolSelectionUpdate();
        G2DDrawingTool tool = tools.getTool(id);
        if (tool != null) {
            Cursor cursor = tool.createCursor();
            view.setCursor(cursor != null ? cursor : Cursor.getDefaultCursor());
        }
    }

    public boolean isEnabled(WmiView view) {
        return view != null && getActiveDrawingContext(view.getDocumentView()) != null;
    }

    public boolean isSelected(WmiMathDocumentView view) {
        G2DDrawingContext context = getActiveDrawingContext(view);
        return context != null && context.getToolContext().getCurrentToolIndex() == getToolIdentifier();
    }

    protected boolean isToggle() {
        return true;
    }
}
