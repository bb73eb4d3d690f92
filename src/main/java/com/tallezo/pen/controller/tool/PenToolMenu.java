/*
 * Builds the Tool menu from the same resource path that the tool commands use.
 */
package com.tallezo.pen.controller.tool;

import com.tallezo.mathdoc.controller.WmiMenu;

public class PenToolMenu extends WmiMenu
{
    public PenToolMenu()
    {
        super("Tool", PenToolCommand.RESOURCES);

        buildMenu();
    }
}
