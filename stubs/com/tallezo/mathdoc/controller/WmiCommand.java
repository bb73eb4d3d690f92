// Stand-in for the absent document framework (com.tallezo.mathdoc): a named action kept in a static registry, run from menus, buttons or by name.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.components.WmiComponentUtil;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public abstract class WmiCommand {
    private static final Map<String, WmiCommand> REGISTRY = new LinkedHashMap<>();
    private static final Map<String, ResourceBundle> BUNDLES = new HashMap<>();
    private static final ResourceBundle NO_BUNDLE = new java.util.ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[0][];
        }
    };

    private final String name;

    /**
     * Registers this command under its name; a later command of the same name replaces it.
     */
    protected WmiCommand(String name) {
        this.name = name;
        synchronized (REGISTRY) {
            REGISTRY.put(name, this);
        }
    }

    public static WmiCommand getCommandInstance(String name) {
        synchronized (REGISTRY) {
            return REGISTRY.get(name);
        }
    }

    public static WmiCommand getCommandProxy(String name) {
        return getCommandInstance(name);
    }

    /** Runs the named command on the active document view. */
    public static void invokeCommand(String name) {
        WmiCommand cmd = getCommandInstance(name);
        if (cmd != null) {
            cmd.execute();
        }
    }

    public abstract void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException;

    /**
     * Runs the command on the active document view when it is enabled there: the event source is
     * that view, and its document stays write locked while the command runs.
     */
    public void execute() {
        WmiMathDocumentView view = WmiMathDocumentView.getActiveDocumentView();
        if (!isEnabled(view)) {
            return;
        }
        WmiTask task = new WmiTask();
        WmiTaskMonitor.getInstance().fireTaskStart(task);
        WmiModel doc = view != null ? view.getModel() : null;
        boolean locked = doc != null && WmiModelLock.writeLock(doc, true);
        try {
            doCommand(new ActionEvent(view != null ? (Object) view : this, ActionEvent.ACTION_PERFORMED, name));
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            if (locked) {
                WmiModelLock.writeUnlock(doc);
            }
            WmiTaskMonitor.getInstance().fireTaskCompletion(task);
        }
    }

    public boolean isEnabled(WmiView view) {
        return true;
    }

    protected String getResourcePath() {
        return null;
    }

    /** 0 = plain item, 1 = check-box item. */
    public int getType() {
        return 0;
    }

    public boolean isSelected(WmiMathDocumentView view) {
        return false;
    }

    /** Whether the command's toolbar button is a toggle that shows isSelected. */
    protected boolean isToggle() {
        return getType() == 1;
    }

    /**
     * Field i of this command's bundle entry (label|icon|tooltip|accelerator|short label|undo
     * name), trimmed; null when the field is empty or absent.
     */
    public String getResource(int index) {
        String entry = lookup(getResourcePath(), name);
        if (entry == null) {
            return null;
        }
        String[] fields = entry.split("\\|", -1);
        if (index < 0 || index >= fields.length) {
            return null;
        }
        String value = fields[index].trim();
        return value.isEmpty() ? null : value;
    }

    /** A plain bundle lookup; null when the bundle or the key is missing. */
    public static String lookup(String bundleName, String key) {
        if (bundleName == null || key == null) {
            return null;
        }
        ResourceBundle bundle;
        synchronized (BUNDLES) {
            bundle = BUNDLES.get(bundleName);
            if (bundle == null) {
                try {
                    bundle = ResourceBundle.getBundle(bundleName.replace('/', '.'));
                } catch (MissingResourceException e) {
                    bundle = NO_BUNDLE;
                }
                BUNDLES.put(bundleName, bundle);
            }
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** The label (field 0), or the part of the name after the first '.'. */
    protected String getLabel() {
        String label = getResource(0);
        if (label == null) {
            label = name.substring(name.indexOf('.') + 1);
        }
        return label;
    }

    /** Sets the text of a button or item, with '~' marking the mnemonic. */
    public static void applyLabel(AbstractButton button, String label) {
        int tilde = label.indexOf('~');
        String text = label.replace("~", "");
        button.setText(text);
        if (tilde >= 0 && tilde < text.length()) {
            button.setMnemonic(Character.toUpperCase(text.charAt(tilde)));
            button.setDisplayedMnemonicIndex(tilde);
        }
    }

    /** A button that runs the command; text when the icon is missing. */
    public AbstractButton createButton(int sizeIndex) {
        AbstractButton button = isToggle() ? new JToggleButton() : new JButton();
        String iconPath = getResource(1);
        Icon icon = iconPath != null ? WmiComponentUtil.loadIcon(iconPath) : null;
        if (icon != null) {
            button.setIcon(icon);
        } else {
            String shortLabel = getResource(4);
            button.setText((shortLabel != null ? shortLabel : getLabel()).replace("~", ""));
        }
        String tip = getResource(2);
        button.setToolTipText(tip != null ? tip : getLabel().replace("~", ""));
        button.setFocusable(false);
        button.addActionListener(e -> execute());
        return button;
    }

    /** A menu item that runs the command; the caller adds it to the menu. */
    public JMenuItem createMenuItem(JMenu menu) {
        JMenuItem item = getType() == 1 ? new JCheckBoxMenuItem() : new JMenuItem();
        applyLabel(item, getLabel());
        String accel = getResource(3);
        if (accel != null) {
            KeyStroke ks = KeyStroke.getKeyStroke(accel);
            if (ks != null) {
                item.setAccelerator(ks);
            }
        }
        item.addActionListener(e -> execute());
        return item;
    }

    /** The view the event comes from, else the active document view. */
    public WmiView getView(ActionEvent e) {
        Object source = e != null ? e.getSource() : null;
        if (source instanceof WmiView) {
            return (WmiView) source;
        }
        return WmiMathDocumentView.getActiveDocumentView();
    }

    public WmiModel getModel(ActionEvent e) {
        WmiView view = getView(e);
        return view != null ? view.getModel() : null;
    }

    public WmiMathDocumentView getDocumentView(ActionEvent e) {
        WmiView view = getView(e);
        return view != null ? view.getDocumentView() : null;
    }
}
