/*
 * Builds the Insert menu from the resource bundle shared by the insertion commands.
 */
package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.controller.WmiMenu;

/**
 * Menu for inserting things
 */
public class PenInsertMenu extends WmiMenu {
    public PenInsertMenu(){
        super("Insert", PenInsertCommand.RESOURCES);
        buildMenu();
    }
}
