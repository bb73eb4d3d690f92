/*
 * Command named File.PrintSetup; running it only writes a fixed line to standard output, and it
 * uses the file commands' resource bundle.
 */
package com.tallezo.pen.controller.file;

import java.awt.event.ActionEvent;

public class PenFilePrintSetup extends PenFileCommand
{

    public PenFilePrintSetup()
    {
        super("File.PrintSetup");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev)
    {
    	// TODO: Implement print setup
    	System.out.println("File Print Setup");
    }

}
