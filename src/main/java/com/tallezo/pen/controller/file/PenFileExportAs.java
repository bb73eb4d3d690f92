/*
 * Export As command that offers five write filters to the chooser and, unlike Save As, returns
 * false from shouldRenameWindowAndMarkClean; everything else comes from the write-command base
 * class.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.pen.io.xml.PenXMLExportFormatter;

public class PenFileExportAs extends PenFileWriteCommand
{

    /**
     * The two entries with an empty extension get no extension list in their description, and they
     * accept only files whose names have no extension.
     */
    private final static PenFileWriteFilter[] FILTERS = {

            new PenFileWriteFilter("gif", "GIF format (all pages in one file)", new PenXMLExportFormatter()),
            new PenFileWriteFilter("jpg", "JPEG format (all pages in one file)", new PenXMLExportFormatter()),
            new PenFileWriteFilter("", "GIF format (one page per file)", new PenXMLExportFormatter()),
            new PenFileWriteFilter("", "JPEG format (one page per file)", new PenXMLExportFormatter()),
            new PenFileWriteFilter("pdf", "PDF format", new PenXMLExportFormatter())};

    public PenFileExportAs()
    {
        super("File.ExportAs");
    }

    protected String getFileChooserTitle()
    {
        return "Export As";
    }

    protected boolean shouldRenameWindowAndMarkClean()
    {
        return false;
    }

    protected PenFileWriteFilter[] getFileFilters()
    {
        return FILTERS;
    }

}
