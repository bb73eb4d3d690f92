package com.tallezo.pen.controller.file;

import java.awt.event.ActionEvent;

/**
 * The "Print" command.
 * 
 */
public class PenFilePrint extends PenFileCommand {

    /**
     * doCommand only writes "Print" to standard output and changes no document.
     */
    public PenFilePrint() {
        super("File.Print");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev) {
    	// TODO: Implement print
    	System.out.println("Print");
    }
}
