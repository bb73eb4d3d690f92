package com.tallezo.pen.controller.file;

import com.tallezo.pen.controller.PenCommand;

/**
 * This is the root of the hierarchy for all of the commands that begin with "File...."
 * 
 */
public abstract class PenFileCommand extends PenCommand
{
    /**
     * Resource bundle base name shared by every File command and by PenFileMenu.
     */
    public static final String RESOURCES = "com.tallezo.pen.controller.file.resources.File";

    public PenFileCommand(String name)
    {
        super(name);
    }

    protected String getResourcePath()
    {
        return RESOURCES;
    }
}
