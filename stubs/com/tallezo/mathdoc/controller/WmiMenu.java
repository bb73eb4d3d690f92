// Stand-in for the absent document framework (com.tallezo.mathdoc): a menu built from a command bundle, refreshed for the active view on opening.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class WmiMenu extends JMenu {
    private final String menuName;
    private final String bundleName;
    private final Map<JMenuItem, WmiCommand> itemCommands = new LinkedHashMap<>();

    public WmiMenu(String menuName, String bundleName) {
        this.menuName = menuName;
        this.bundleName = bundleName;
        String label = WmiCommand.lookup(bundleName, menuName);
        WmiCommand.applyLabel(this, label != null ? label.trim() : menuName);
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                refreshItems();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /** Adds the items named by "<menu>.items" in the bundle ("-" = separator). */
    protected void buildMenu() {
        String items = WmiCommand.lookup(bundleName, menuName + ".items");
        if (items == null) {
            return;
        }
        for (String n : items.trim().split("\\s+")) {
            if (n.equals("-")) {
                addSeparator();
                continue;
            }
            WmiCommand cmd = WmiCommand.getCommandInstance(n);
            if (cmd != null) {
                JMenuItem item = cmd.createMenuItem(this);
                add(item);
                itemCommands.put(item, cmd);
            }
        }
    }

    /** Enables (and checks) each item for the active document view. */
    protected void refreshItems() {
        WmiMathDocumentView view = WmiMathDocumentView.getActiveDocumentView();
        for (Map.Entry<JMenuItem, WmiCommand> e : itemCommands.entrySet()) {
            WmiCommand cmd = e.getValue();
            boolean enabled;
            try {
                enabled = cmd.isEnabled(view);
            } catch (RuntimeException ex) {
                WmiErrorLog.log(ex);
                enabled = false;
            }
            e.getKey().setEnabled(enabled);
            if (e.getKey() instanceof JCheckBoxMenuItem) {
                e.getKey().setSelected(cmd.isSelected(view));
            }
        }
    }
}
