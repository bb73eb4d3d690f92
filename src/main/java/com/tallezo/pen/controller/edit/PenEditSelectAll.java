/*
 * Registers the Edit.SelectAll command; running it only writes a fixed message to standard output.
 */
package com.tallezo.pen.controller.edit;

import java.awt.event.ActionEvent;

public class PenEditSelectAll extends PenEditCommand {

    public PenEditSelectAll() {
        super("Edit.SelectAll");
    }

    public void doCommand(ActionEvent e) {
        System.out.println("Edit Select All");

    }
}
