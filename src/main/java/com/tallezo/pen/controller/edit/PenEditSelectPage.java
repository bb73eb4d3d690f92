/*
 * Registers the Edit.SelectPage command; running it only writes a fixed message to standard
 * output.
 */
package com.tallezo.pen.controller.edit;

import java.awt.event.ActionEvent;

public class PenEditSelectPage extends PenEditCommand {

    public PenEditSelectPage() {
        super("Edit.SelectPage");
    }

    public void doCommand(ActionEvent e) {
        System.out.println("Edit Select Page");
    }
}
