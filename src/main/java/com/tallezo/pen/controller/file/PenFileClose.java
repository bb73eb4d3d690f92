/*
 * Closes the window showing the active Pen document: the active document view is cast to
 * PenDocumentView, the document manager maps it to its frame window, and the manager's shared
 * instance is asked to close that window.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;

public class PenFileClose extends PenFileCommand
{

    public PenFileClose()
    {
        super("File.Close");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev)
    {
        // get the active window and close it

        PenDocumentView active = (PenDocumentView)PenDocumentView.getActiveDocumentView();

        PenFrameWindow closeCandidate = PenDocumentManager.getFrameWindow(active);
        PenDocumentManager.getInstance().closeDocumentWindow(closeCandidate);
    }

}
