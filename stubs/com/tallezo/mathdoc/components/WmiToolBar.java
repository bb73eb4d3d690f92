// Stand-in for the absent document framework (com.tallezo.mathdoc): a tool bar of command buttons, enabled and selected for a document view.
package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class WmiToolBar extends JPanel {
    /** Receives the buttons. */
    protected JPanel toolBarPnl;
    private final Map<AbstractButton, WmiCommand> buttons = new LinkedHashMap<>();
    private final int iconSize;

    public WmiToolBar(int sizeIndex) {
        super(new BorderLayout());
        this.iconSize = sizeIndex;
        toolBarPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        add(toolBarPnl, BorderLayout.CENTER);
    }

    /** 0/1 small, 2 large. */
    public int getToolBarIconSize() {
        return iconSize;
    }

    /** Removes every tool, then builds them again. */
    public void resetTools() {
        toolBarPnl.removeAll();
        buttons.clear();
        buildTools();
        toolBarPnl.revalidate();
        toolBarPnl.repaint();
    }

    protected void buildTools() {
    }

    /** Adds the button of a registered command; "-" adds a separator, unknown names are skipped. */
    public void addButtonTool(String commandName) {
        if ("-".equals(commandName)) {
            addSeparator();
            return;
        }
        WmiCommand cmd = WmiCommand.getCommandInstance(commandName);
        if (cmd != null) {
            AbstractButton button = cmd.createButton(getToolBarIconSize());
            buttons.put(button, cmd);
            toolBarPnl.add(button);
        }
    }

    public void addSeparator() {
        toolBarPnl.add(new JSeparator(SwingConstants.VERTICAL));
    }

    /** Enables and selects each button for the view. */
    public void updateButtonTools(WmiMathDocumentView view) {
        for (Map.Entry<AbstractButton, WmiCommand> e : buttons.entrySet()) {
            WmiCommand cmd = e.getValue();
            try {
                e.getKey().setEnabled(cmd.isEnabled(view));
                e.getKey().setSelected(cmd.isSelected(view));
            } catch (RuntimeException ex) {
                WmiErrorLog.log(ex);
            }
        }
    }

    public void releaseResources() {
        buttons.clear();
        toolBarPnl.removeAll();
    }
}
