// Stand-in for the absent document framework (com.tallezo.mathdoc): a modal dialog with OK/Cancel, its strings taken from the dialog's bundle.
package com.tallezo.mathdoc.dialog;

import com.tallezo.mathdoc.controller.WmiCommand;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public abstract class WmiDialog extends JDialog {
    protected JButton okButton;
    protected JButton cancelButton;

    /** A modal dialog; closing the window or pressing Escape is Cancel. */
    public WmiDialog(JFrame owner) {
        super(owner, true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "wmiDialogCancel");
        getRootPane().getActionMap().put("wmiDialogCancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        addComponents();
    }

    protected String getResourcePath() {
        return null;
    }

    /** Builds the content; called from the constructor. */
    protected void addComponents() {
    }

    /** The dialog bundle's text for the key, or the key itself. */
    protected String getResourceString(String key) {
        String value = WmiCommand.lookup(getResourcePath(), key);
        return value != null ? value.trim() : key;
    }

    /** The title is a resource key of the dialog's bundle. */
    public void setTitle(String key) {
        super.setTitle(key != null ? getResourceString(key) : null);
    }

    protected JLabel createLabel(String key) {
        return new JLabel(getResourceString(key).replace("~", ""));
    }

    protected JButton createButton(String key) {
        JButton button = new JButton();
        WmiCommand.applyLabel(button, getResourceString(key));
        return button;
    }

    protected JButton createOKButton() {
        JButton button = createButton("OK");
        button.addActionListener(e -> okAction());
        return button;
    }

    protected JButton createCancelButton() {
        JButton button = createButton("Cancel");
        button.addActionListener(e -> cancelAction());
        return button;
    }

    /** Packs the dialog and centres it on its owner. */
    protected void layoutDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setResizable(makeResizable());
    }

    protected boolean makeResizable() {
        return false;
    }

    protected void okAction() {
        setVisible(false);
    }

    protected void cancelAction() {
        setVisible(false);
    }
}
