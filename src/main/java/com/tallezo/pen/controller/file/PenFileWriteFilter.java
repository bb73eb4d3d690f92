package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.io.WmiExportFormatter;

/**
 * This is a subclass of <code>PenFileFilter</code>.  It is a file filter for writing
 * files and is associated with specific <code>WmiExportFormatter</code> class.
 */
public class PenFileWriteFilter extends PenFileFilter {

    /**
     * Set only by the constructors and never checked for null.
     */
    private WmiExportFormatter formatter;

    /**
     * Constructs a <code>PenFileWriteFilter</code> object with the given 
     * <code>extension</code> and <code>description</code>.  It also associates
     * this filter with the given <code>formatter</code>, which is a
     * <code>WmiExportFormatter</code> object.
     * @param description a description of the file, typically the name of the
     * format (ex. <i>Maple Worksheet</i>)
     * @param extension the file extension without a period (ex. <i>mws</i>)
     * @param formatter a <code>WmiExportFormatter</code> object that will be used
     * to write the file.
     */
    public PenFileWriteFilter(String description, String extension, WmiExportFormatter formatter) {
        // Argument order here is description then extension; the other constructor takes
        // extensions first.
        super(description, extension);
        this.formatter = formatter;
    }

    /**
     * Constructs a <code>PenFileWriteFilter</code> object with the given 
     * <code>extensions</code> and <code>description</code>.  It also associates
     * this filter with the given <code>formatter</code>, which is a
     * <code>WmiExportFormatter</code> object.
     * @param extensions the file extensions without a period (ex. <i>mws</i>)
     * @param description a description of the file, typically the name of the
     * format (ex. <i>Maple Worksheet</i>)
     * @param formatter a <code>WmiExportFormatter</code> object that will be used
     * to write the file.
     */

    public PenFileWriteFilter(String[] extensions, String description, WmiExportFormatter formatter) {
        // Extensions come first here, and are passed to the superclass in that order.
        super(extensions, description);
        this.formatter = formatter;
    }


    /**
     * Returns the <code>WmiExportFormatter</code> object that is used to write
     * the file.
     * @return the <code>WmiExportFormatter</code> object
     */
    public WmiExportFormatter getExportFormatter() {
        // Returns the instance given at construction, so every use of this filter shares one
        // formatter.
        return this.formatter;
    }
}
