/*
 * Save As command offering a single filter, .mpn Maple Pen Document written with the XML export
 * formatter; unlike Export As, it returns true from shouldRenameWindowAndMarkClean.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.pen.io.xml.PenXMLExportFormatter;

public class PenFileSaveAs extends PenFileWriteCommand
{
    
    private final static PenFileWriteFilter[] FILTERS = {
        new PenFileWriteFilter("mpn", "Maple Pen Document", new PenXMLExportFormatter())
    };

    public PenFileSaveAs()
    {
        super("File.SaveAs");
    }

    protected String getFileChooserTitle()
    {
        return "Save As";
    }

    protected boolean shouldRenameWindowAndMarkClean()
    {
        return true;
    }

	protected PenFileWriteFilter[] getFileFilters() 
	{
		return FILTERS;
	}

}
