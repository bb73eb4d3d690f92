/*
 * Command named File.PrintPreview; running it only writes a fixed line to standard output, and it
 * uses the file commands' resource bundle.
 */
package com.tallezo.pen.controller.file;

import java.awt.event.ActionEvent;

public class PenFilePrintPreview extends PenFileCommand
{

    public PenFilePrintPreview()
    {
        super("File.PrintPreview");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev)
    {
    	// TODO: Implement print preview
    	
    	System.out.println("File Print Preview");
    }

}
