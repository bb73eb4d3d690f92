/*
 * File menu built from the same resource bundle that the file commands use.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.controller.WmiMenu;

public class PenFileMenu extends WmiMenu
{
    public PenFileMenu()
    {
        super("File", PenFileCommand.RESOURCES);
        buildMenu();
    }
}
