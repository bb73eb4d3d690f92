/*
 * Runs Edit.Undo on the undo manager of the document that owns the event's view. Enablement
 * follows canUndo. The created menu item gets a listener on its menu that relabels it with the
 * active document's pending undo step each time the menu opens.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiUndoManager;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class PenEditUndo extends PenEditCommand {

    public PenEditUndo() {
        super("Edit.Undo");
    }

    /**
     * Sources that are not a WmiView are ignored; when there is nothing to undo, the system beeps
     * instead.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        Object source = e.getSource();
        if (source instanceof WmiView) {
            WmiModel model = ((WmiView) source).getModel();
            WmiUndoManager undoManager = model.getDocument().getUndoManager();
            if (undoManager.canUndo()) {
                undoManager.undo();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

    }

    /**
     * A null view, or a view without a model, leaves the command disabled.
     */
    public boolean isEnabled(WmiView view) {
        boolean enabled = false;

        if (view != null) {
            WmiModel model = view.getModel();
            if (model != null) {
                enabled = model.getDocument().getUndoManager().canUndo();
            }
        }

        return enabled;
    }

    /**
     * The listener sits on the whole menu, so the label is refreshed on every opening rather than
     * once at creation.
     */
    public JMenuItem createMenuItem(JMenu menu) {
        JMenuItem menuItem = super.createMenuItem(menu);
        menu.addMenuListener(new WmiEditUndoListener(menuItem));

        return menuItem;
    }

    /**
     * Keeps the menu item to relabel. Only menu opening matters; cancel and deselect do nothing.
     */
    private class WmiEditUndoListener implements MenuListener {
        JMenuItem item;

        private WmiEditUndoListener(JMenuItem item) {
            this.item = item;
        }

        public void menuCanceled(MenuEvent e) {
        }

        public void menuDeselected(MenuEvent e) {
        }

        /**
         * Uses the active document view, not the view isEnabled receives. The label falls back to
         * the plain Undo text when there is no active document or nothing to undo.
         */
        public void menuSelected(MenuEvent e) {
            String commandName = "Undo";

            WmiMathDocumentView activeDocumentView = WmiMathDocumentView.getActiveDocumentView();
            WmiMathDocumentModel documentModel = activeDocumentView != null ? (WmiMathDocumentModel) activeDocumentView
            .getModel() : null;
            if (documentModel != null) {
                WmiUndoManager undoManager = documentModel.getUndoManager();
                if (undoManager.canUndo()) {
                    commandName = undoManager.getUndoName();
                }
            }
            item.setText(commandName);
        }

    }
}
