/*
 * Base for the Pen Edit menu commands: passes the command name to PenCommand and points resource
 * lookup at the shared Edit resource bundle.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.pen.controller.PenCommand;

public abstract class PenEditCommand extends PenCommand {

    public static final String RESOURCES = "com.tallezo.pen.controller.edit.resources.Edit";

    public PenEditCommand(String name) {
        super(name);
    }

    protected String getResourcePath() {
        return PenEditCommand.RESOURCES;
    }
}
