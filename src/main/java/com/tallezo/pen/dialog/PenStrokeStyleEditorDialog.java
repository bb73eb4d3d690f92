/*
 * Lets the user edit a document's pencil and highlighter stroke styles in a dialog, keeping the
 * edits in list entries until OK. readStyles fills two list models, and selecting an entry in
 * either list makes it the current style and loads its values into the width, colour and opacity
 * controls; any later control change is written back into that same object by editCurrent. The
 * loading flag separates these two directions, so loading a style never writes into it. okAction
 * stores every list entry in the document under a write lock and notifies the active tool context,
 * while revertAction rereads the document.
 */
package com.tallezo.pen.dialog;

import com.tallezo.mathdoc.dialog.WmiDialogColorSelectButton;
import com.tallezo.mathdoc.dialog.WmiDialogUpdateListener;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.component.PenStrokeStyleListCellRenderer;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the document's pencil and highlighter styles on copies: width (height kept equal),
 * colour and, for highlighters, opacity. "New" adds a copy of the selected style. OK writes every
 * copy back in one document update; Revert reloads the copies from the document.
 */
public class PenStrokeStyleEditorDialog extends PenDialog {
    /**
     * Name passed to doc.update in okAction.
     */
    private static final String UNDO_NAME = "Stroke Styles";
    /**
     * Upper bound of the width spinner; select also clamps loaded widths to 1..MAX_SIZE.
     */
    private static final int MAX_SIZE = 72;

    /**
     * Stays null when the given document is not a PenDocumentModel; then both lists are empty and
     * OK only hides the dialog.
     */
    private PenDocumentModel doc = null;
    private final DefaultListModel pencilStyles = new DefaultListModel();
    private final DefaultListModel highlighterStyles = new DefaultListModel();
    private JList pencilList;
    private JList highlighterList;
    private SpinnerNumberModel widthModel;
    private SpinnerNumberModel opacityModel;
    private JSpinner opacitySpinner;
    private WmiDialogColorSelectButton colorButton;
    /**
     * The style entry the controls edit, an element of one of the list models; null when no style
     * is selected.
     */
    private PenStrokeStyleAttributeSet current = null;
    /**
     * Tells which list current came from; it decides whether opacity is written and which family
     * New adds to.
     */
    private boolean currentIsHighlighter = false;
    /**
     * True while select pushes a style into the controls, so the change listeners that fire
     * meanwhile return early in editCurrent.
     */
    private boolean loading = false;

    /**
     * doc may be null (the toolbar's preset list has none); the active pen document is used then.
     * The caller holds a read lock.
     */
    public PenStrokeStyleEditorDialog(JFrame owner, WmiMathDocumentModel doc) throws WmiNoReadAccessException {
        super(owner);
        // With no document given, the active pen view's document is used; with no active view as
        // well, this.doc stays null.
        if (doc == null && PenDocumentView.getActivePenDocumentView() != null) {
            doc = PenDocumentView.getActivePenDocumentView().getModel().getDocument();
        }
        if (doc instanceof PenDocumentModel) {
            this.doc = (PenDocumentModel) doc;
        }
        // Styles are read before the components are built, and selectFirst runs last because it
        // selects rows in the lists that addComponentsDeferred creates.
        readStyles();
        addComponentsDeferred();
        this.setTitle("Stroke_style_editor_dialog_title");
        this.layoutDialog();
        selectFirst();
    }

    /** Fills both lists with copies of the document's styles. */
    private void readStyles() throws WmiNoReadAccessException {
        // Clearing the models also drops any list selection; the selection listener ignores a null
        // selected value, so current keeps pointing at the old entry until selectFirst runs.
        this.pencilStyles.clear();
        this.highlighterStyles.clear();
        if (this.doc == null) {
            return;
        }
        // A null iterator counts as no styles; names go through String.valueOf before lookup, and
        // names with no style are skipped.
        for (Iterator it = this.doc.getPencilStyleNames(); it != null && it.hasNext();) {
            PenStrokeStyleAttributeSet style = this.doc.getPencilStyle(String.valueOf(it.next()));
            if (style != null) {
                // The list holds what copyAttributes returns, and these are the objects
                // editCurrent later changes.
                this.pencilStyles.addElement(style.copyAttributes());
            }
        }
        for (Iterator it = this.doc.getHighlighterStyleNames(); it != null && it.hasNext();) {
            PenStrokeStyleAttributeSet style = this.doc.getHighlighterStyle(String.valueOf(it.next()));
            if (style != null) {
                this.highlighterStyles.addElement(style.copyAttributes());
            }
        }
    }

    private void addComponentsDeferred() {
        Container pane = this.getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;

        pane.add(this.createLabel("Pencil_styles_label"), c);
        c.gridx = 1;
        pane.add(this.createLabel("Highlighter_styles_label"), c);

        // Each list is given its family flag, which is passed to select on every selection change.
        this.pencilList = createStyleList(this.pencilStyles, false);
        this.highlighterList = createStyleList(this.highlighterStyles, true);
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        pane.add(new JScrollPane(this.pencilList), c);
        c.gridx = 1;
        pane.add(new JScrollPane(this.highlighterList), c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridy++;
        c.gridx = 0;
        pane.add(this.createLabel("Style_width_label"), c);
        // Width runs 1..MAX_SIZE in steps of 1; the opacity spinner below runs 0..100 percent in
        // steps of 5.
        this.widthModel = new SpinnerNumberModel(1, 1, MAX_SIZE, 1);
        JSpinner widthSpinner = new JSpinner(this.widthModel);
        // Every spinner change calls editCurrent, so edits land in the selected entry at once and
        // there is no separate apply step per style.
        widthSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                editCurrent();
            }
        });
        c.gridx = 1;
        pane.add(widthSpinner, c);

        c.gridy++;
        c.gridx = 0;
        pane.add(this.createLabel("Style_color_label"), c);
        this.colorButton = new WmiDialogColorSelectButton("");
        this.colorButton.addDialogUpdateListener(new WmiDialogUpdateListener() {
            public void update() {
                editCurrent();
            }
        });
        c.gridx = 1;
        pane.add(this.colorButton, c);

        c.gridy++;
        c.gridx = 0;
        pane.add(this.createLabel("Style_opacity_label"), c);
        this.opacityModel = new SpinnerNumberModel(100, 0, 100, 5);
        this.opacitySpinner = new JSpinner(this.opacityModel);
        this.opacitySpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                editCurrent();
            }
        });
        c.gridx = 1;
        pane.add(this.opacitySpinner, c);

        JButton newButton = this.createButton("New_style_button");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addStyle();
            }
        });
        JButton revertButton = this.createButton("Revert_button");
        revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                revertAction();
            }
        });
        this.okButton = this.createOKButton();
        // okButton and cancelButton are fields of the parent dialog; making okButton the default
        // button lets Enter press it.
        this.getRootPane().setDefaultButton(this.okButton);
        this.cancelButton = this.createCancelButton();
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(createButtonPanel(new JButton[]{newButton, revertButton, this.cancelButton, this.okButton}), c);
    }

    private JList createStyleList(DefaultListModel model, final boolean highlighter) {
        final JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new PenStrokeStyleListCellRenderer());
        list.setVisibleRowCount(4);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events that are still adjusting and deselections are ignored, so select runs
                // once per settled pick and never receives null from a list.
                if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                    select((PenStrokeStyleAttributeSet) list.getSelectedValue(), highlighter);
                }
            }
        });
        return list;
    }

    /**
     * Prefers the first pencil style, then the first highlighter; setSelectedIndex fires the
     * list's selection listener, which calls select. With both lists empty, select(null, false)
     * disables the opacity spinner and leaves the other controls as they were.
     */
    private void selectFirst() {
        if (!this.pencilStyles.isEmpty()) {
            this.pencilList.setSelectedIndex(0);
        } else if (!this.highlighterStyles.isEmpty()) {
            this.highlighterList.setSelectedIndex(0);
        } else {
            select(null, false);
        }
    }

    /** Makes style the one the controls edit; only one list keeps a selection. */
    private void select(PenStrokeStyleAttributeSet style, boolean highlighter) {
        this.current = style;
        // The next statement clears the other family's list; the event this fires has a null
        // selected value, which the listener ignores, so current is not overwritten.
        this.currentIsHighlighter = highlighter;
        (highlighter ? this.pencilList : this.highlighterList).clearSelection();
        this.loading = true;
        try {
            if (style != null) {
                // Widths are rounded and clamped to the spinner range: 0.4 rounds to 0 and is
                // shown as 1, and 100 is shown as 72. The style itself is not changed here,
                // because loading blocks editCurrent.
                this.widthModel.setValue(Integer.valueOf(Math.max(1, Math.min(MAX_SIZE, Math.round(style.getWidth())))));
                this.colorButton.updateValue(style.getColor());
                // Opacity is stored as a fraction, so 0.35 shows as 35.
                this.opacityModel.setValue(Integer.valueOf(Math.round(style.getOpacity() * 100)));
            }
            // Opacity is editable only for a highlighter; for a pencil the spinner keeps whatever
            // value it last showed.
            this.opacitySpinner.setEnabled(style != null && highlighter);
        } finally {
            this.loading = false;
        }
    }

    /** Copies the controls into the selected style copy. */
    private void editCurrent() {
        if (this.loading || this.current == null) {
            return;
        }
        // Width and height always get the same integer, so a style whose two sizes differ becomes
        // square on its first edit; a change to any one control writes all of the attributes.
        Integer size = Integer.valueOf(this.widthModel.getNumber().intValue());
        this.current.addAttribute("pen-width", size);
        this.current.addAttribute("pen-height", size);
        Color color = this.colorButton.getColour();
        if (color != null) {
            // A null colour from the button leaves the stored colour as it was.
            this.current.addAttribute("pen-color", color);
        }
        if (this.currentIsHighlighter) {
            // Percent back to a fraction: 35 becomes 0.35f. Pencil styles never get an opacity
            // written.
            this.current.addAttribute("pen-opacity", Float.valueOf(this.opacityModel.getNumber().intValue() / 100f));
        }
        // Both lists repaint because the cell renderer draws each style and the edited entry sits
        // in one of them.
        this.pencilList.repaint();
        this.highlighterList.repaint();
    }

    /** Adds a copy of the selected style (or a default one) as "<family> n" with the first free n. */
    private void addStyle() {
        // The new style joins the current style's family; with nothing selected it becomes a
        // default pencil style.
        boolean highlighter = this.current != null && this.currentIsHighlighter;
        DefaultListModel model = highlighter ? this.highlighterStyles : this.pencilStyles;
        PenStrokeStyleAttributeSet style = this.current != null
                ? (PenStrokeStyleAttributeSet) this.current.copyAttributes()
                : new PenStrokeStyleAttributeSet();
        Set names = new HashSet();
        for (int i = 0; i < model.size(); i++) {
            names.add(((PenStrokeStyleAttributeSet) model.get(i)).getStyleName());
        }
        String prefix = highlighter ? "Highlighter " : "Pencil ";
        // Numbering starts at the list size plus one and moves up past taken names: with "Pencil
        // 1" and "Pencil 3" in a list of two, n starts at 3, which is taken, so the new style is
        // named "Pencil 4".
        int n = model.size() + 1;
        while (names.contains(prefix + n)) {
            n++;
        }
        style.setStyleName(prefix + n);
        // Right after adding, the new last row is selected, which makes it current through the
        // list listener.
        model.addElement(style);
        (highlighter ? this.highlighterList : this.pencilList).setSelectedIndex(model.size() - 1);
    }

    /**
     * Left empty; the components are built by addComponentsDeferred, which the constructor calls
     * after readStyles.
     */
    protected void addComponents() {
    }

    protected boolean makeResizable() {
        return true;
    }

    /** Writes every style copy back under the write lock, commits one update and tells the tools. */
    protected void okAction() {
        if (this.doc != null) {
            try {
                // writeLock waits until granted; the unlock in finally runs even when a setter or
                // the update throws.
                WmiModelLock.writeLock(this.doc, true);
                for (int i = 0; i < this.pencilStyles.size(); i++) {
                    // The document receives the result of copyAttributes, not the list entry
                    // itself.
                    this.doc.setPencilStyle((PenStrokeStyleAttributeSet) ((PenStrokeStyleAttributeSet) this.pencilStyles.get(i)).copyAttributes());
                }
                for (int i = 0; i < this.highlighterStyles.size(); i++) {
                    this.doc.setHighlighterStyle((PenStrokeStyleAttributeSet) ((PenStrokeStyleAttributeSet) this.highlighterStyles.get(i)).copyAttributes());
                }
                // One update for all styles, made after every setter has run.
                this.doc.update(UNDO_NAME);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(this.doc);
            }
            // The toolbar's preset list of the document's window shows the new styles.
            PenDocumentView view = PenDocumentView.getActivePenDocumentView();
            // Only a view showing this same document is notified; when another document is active
            // its tools are not told.
            if (view != null && view.getModel().getDocument() == this.doc) {
                view.getDrawingContext().getToolContext().dispatchStylesUpdate();
            }
        }
        // The dialog hides whether or not the write succeeded; errors are only logged.
        this.hide();
    }

    protected void cancelAction() {
        this.hide();
    }

    /** Drops every edit since the dialog opened and reloads the styles from the document. */
    protected void revertAction() {
        // Waits for the read lock; with no document the lists are left alone, but selectFirst
        // still runs.
        if (this.doc != null && WmiModelLock.readLock(this.doc, true)) {
            try {
                readStyles();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(this.doc);
            }
        }
        // Needed after reloading, because current still refers to an entry that is no longer in
        // either list.
        selectFirst();
    }
}
