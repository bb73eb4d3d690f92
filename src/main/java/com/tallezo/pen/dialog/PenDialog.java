/*
 * Base class for the pen dialogs. It gives them a shared resource bundle path, a padded root pane
 * on Windows, and helpers that lay out a right-aligned row of buttons. The helpers set the button
 * order and spacing for each platform.
 */
package com.tallezo.pen.dialog;

import com.tallezo.mathdoc.dialog.WmiDialog;
import com.tallezo.util.RuntimePlatform;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class PenDialog extends WmiDialog {
    /**
     * Resource bundle path that getResourcePath returns for every subclass.
     */
    private static final String RESOURCES = "com.tallezo.pen.dialog.resources.PenDialog";

    public PenDialog(JFrame owner) {
        super(owner);
        // Only on Windows, the root pane is made opaque and given a 5 pixel empty border on all
        // sides.
        if (RuntimePlatform.isWindows()) {
            this.getRootPane().setOpaque(true);
            this.getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

    }

    protected String getResourcePath() {
        return RESOURCES;
    }

    /**
     * Needs at least one button, since buttons[0] is read without a length check. The first cell
     * has weightx 1 and is anchored east, so it takes all extra width and pushes the whole row
     * right. The later buttons have weight 0 and follow in order. On Mac each cell gets a 10 pixel
     * left gap; elsewhere each gets 5 pixels on the top, left and right.
     */
    protected static JPanel createButtonPanel(JButton[] buttons) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.anchor = GridBagConstraints.EAST;
        if (RuntimePlatform.isMac()) {
            gbc.insets = new Insets(0, 10, 0, 0);
        } else {
            gbc.insets = new Insets(5, 5, 0, 5);
        }

        buttonPanel.add(buttons[0], gbc);

        for(int i = 1; i < buttons.length; ++i) {
            ++gbc.gridx;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 0.0D;
            buttonPanel.add(buttons[i], gbc);
        }

        return buttonPanel;
    }

    /**
     * On Mac the order is Cancel, then OK; elsewhere it is OK, then Cancel. In both cases the
     * first of the two is anchored east.
     */
    protected static JPanel createOKCancelButtonPanel(JButton okButton, JButton cancelButton) {
        JPanel buttonPanel;
        if (RuntimePlatform.isMac()) {
            buttonPanel = createButtonPanel(new JButton[]{cancelButton, okButton});
        } else {
            buttonPanel = createButtonPanel(new JButton[]{okButton, cancelButton});
        }

        return buttonPanel;
    }
}
