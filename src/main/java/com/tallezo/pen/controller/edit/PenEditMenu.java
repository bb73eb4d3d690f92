package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.controller.WmiMenu;

/**
 * This class is responsible for building the Edit menu
 */
public class PenEditMenu extends WmiMenu {

    public PenEditMenu() {
        super("Edit", PenEditCommand.RESOURCES);
        // Entries use PenEditCommand.RESOURCES, the bundle the Pen edit commands also use.
        buildMenu();
    }

}
