package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.io.WmiImportParser;

/**
 * This is a simple specialization of {@link PenFileFilter}, that is capable of
 * associating an import parser with a list of file extensions that are supported by the filter.
 * 
 */
public class PenFileReadFilter extends PenFileFilter
{
    /**
     * Handed to PenFileOpen when this filter is selected and used to parse the chosen file. A null
     * parser makes readFromReader return false.
     */
    private WmiImportParser parser;

    public PenFileReadFilter(String extension, String description, WmiImportParser parser)
    {
        super(extension, description);
        this.parser = parser;
    }

    public PenFileReadFilter(String[] extensions, String description, WmiImportParser parser)
    {
        super(extensions, description);
        this.parser = parser;
    }

    public WmiImportParser getImportParser()
    {
        return this.parser;
    }
}
