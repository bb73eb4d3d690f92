/*
 * Base class for Tool menu commands, whose only job is to point every subclass at the shared Tool
 * resource path.
 */
package com.tallezo.pen.controller.tool;

import com.tallezo.pen.controller.PenCommand;

public abstract class PenToolCommand extends PenCommand
{
    /**
     * PenToolMenu and PenToolSelectionCommand read this same path, so the menu and all tool
     * commands resolve their entries from one place.
     */
    public static final String RESOURCES = "com.tallezo.pen.controller.tool.resources.Tool";

    public PenToolCommand(String id)
    {
        super(id);
    }

    protected String getResourcePath()
    {
        return RESOURCES;
    }
}
