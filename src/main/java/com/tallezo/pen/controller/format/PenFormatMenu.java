/*
 * Builds the Format menu from the same resource path its commands use.
 */
package com.tallezo.pen.controller.format;

import com.tallezo.mathdoc.controller.WmiMenu;

public class PenFormatMenu extends WmiMenu {
    
    public PenFormatMenu() {
        super("Format", PenFormatCommand.RESOURCES);
        buildMenu();
    }

}
