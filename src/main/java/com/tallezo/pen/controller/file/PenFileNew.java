package com.tallezo.pen.controller.file;

import com.tallezo.pen.application.PenDocumentManager;

import java.awt.event.ActionEvent;

/**The "New" command: opens a new document window.*/
public class PenFileNew extends PenFileCommand
{

    /**
     * doCommand passes the request straight to PenDocumentManager and does not touch any open
     * document.
     */
    public PenFileNew()
    {
        super("File.New");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev)
    {

        // we'll hand over control of this request to the document manager
        PenDocumentManager.getInstance().createDocumentWindow(true, true);
    }

}
