/*
 * Opens the stroke style editor dialog for the document behind the invoking event. The dialog's
 * owner is the frame window of whichever pen document view is active.
 */
package com.tallezo.pen.controller.tool;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.dialog.PenStrokeStyleEditorDialog;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;

public class PenToolEditStrokeStyles extends PenToolCommand
{
    public PenToolEditStrokeStyles()
    {
        super("Tool.EditStrokeStyles");
    }

    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // The document comes from the event, but the window comes from the active view; the two
        // are looked up independently of each other.
        final WmiMathDocumentModel model = getModel(evt).getDocument();
        PenFrameWindow window = PenDocumentManager.getFrameWindow(PenDocumentView.getActivePenDocumentView());
        PenStrokeStyleEditorDialog dlg = new PenStrokeStyleEditorDialog(window, model);
        dlg.show();
    }
}
