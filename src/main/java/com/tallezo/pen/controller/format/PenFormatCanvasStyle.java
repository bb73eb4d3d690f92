/*
 * Opens the canvas style editor dialog for whichever document view is active when the
 * Format.CanvasStyle command runs, handing the dialog that view's frame window.
 */
package com.tallezo.pen.controller.format;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.dialog.PenCanvasStyleEditorDialog;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;

public class PenFormatCanvasStyle extends PenFormatCommand {
    /**
     * Constructs the command.
     */
    public PenFormatCanvasStyle() {
        // The name is resolved against the Format resource path that PenFormatCommand returns from
        // getResourcePath.
        super("Format.CanvasStyle"); 
    }
    
    
    /* (non-Javadoc) 
     * @see com.tallezo.pen.controller.format.PenFormatCommand#doCommand(java.awt.event.ActionEvent)
     */
    @Override
    public void doCommand(ActionEvent command) throws WmiNoReadAccessException,
        WmiNoWriteAccessException
    {
        // The event argument is ignored, so the target is always the active view, and its frame
        // window is looked up to own the dialog.
        PenDocumentView docView = PenDocumentView.getActivePenDocumentView();
        PenFrameWindow window = PenDocumentManager.getFrameWindow(docView);
        
        PenCanvasStyleEditorDialog dialog = new PenCanvasStyleEditorDialog(window, docView);
        dialog.show();
    }
}
