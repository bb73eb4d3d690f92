/*
 * Base for Format menu commands: subclasses inherit getResourcePath, which points their
 * command-name lookups at the shared Format resource path.
 */
package com.tallezo.pen.controller.format;

import com.tallezo.pen.controller.PenCommand;

public abstract class PenFormatCommand extends PenCommand {
    public static final String RESOURCES = "com.tallezo.pen.controller.format.resources.Format";
    
    public PenFormatCommand(String commandName) {
        super(commandName);
    }
    
    
    protected String getResourcePath() {
        return PenFormatCommand.RESOURCES;
    }
}
