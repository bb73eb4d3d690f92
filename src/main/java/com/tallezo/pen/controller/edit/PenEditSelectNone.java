/*
 * Registers the Edit.SelectNone command; running it only writes a fixed message to standard
 * output.
 */
package com.tallezo.pen.controller.edit;

import java.awt.event.ActionEvent;

public class PenEditSelectNone extends PenEditCommand {

    public PenEditSelectNone() {
        super("Edit.SelectNone");
    }

    public void doCommand(ActionEvent e) {
        System.out.println("Edit Select None");
    }
}
