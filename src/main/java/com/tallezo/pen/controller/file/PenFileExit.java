package com.tallezo.pen.controller.file;

import com.tallezo.pen.application.PenDocumentManager;

import java.awt.event.ActionEvent;

/**
 * The "Exit" command: closes all document windows and exits the application.
 * 
 */

public class PenFileExit extends PenFileCommand
{

    public PenFileExit()
    {
        super("File.Exit");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev)
    {
        // The application exits only if every window closed. A false result, for example a
        // cancelled close, keeps it running.
        if (PenDocumentManager.getInstance().closeAllDocumentWindows())
        {
            System.exit(0);
        }
    }

}
