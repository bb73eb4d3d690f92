/*
 * Builds a popup menu from one recognised character's candidate list and reports the user's pick
 * to a listener, together with the strokes and candidate box the popup was built for.
 * createCharacterPopup reads the model once, while the caller holds the read lock, and turns each
 * usable candidate into a menu item that carries only its text. Every later choice, whether a
 * listed entry or text typed through the Other... dialog, goes through fireSelection.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Popup listing the recognition candidates of one character, best first. Picking an entry, or
 * typing another character through "Other...", reports the choice to a SelectionListener.
 */
public class PenCharacterSelectionPopup extends JPopupMenu {

    /**
     * Receives the character the user picked for a candidate box.
     */
    public interface SelectionListener {
        /**
         * box and strokes are the ones given to createCharacterPopup; value is the chosen contents
         * or the trimmed typed text.
         */
        void selectionChanged(PenTextCandidateBoxModel box, PenStrokeModel[] strokes, String value);
    }

    /** At most this many candidates are listed. */
    private static final int MAX_CANDIDATES = 10;

    private static final String OTHER_LABEL = "Other...";
    private static final String OTHER_PROMPT = "Character:";

    private final PenTextCandidateBoxModel candidates;
    private final PenStrokeModel[] strokes;
    private final SelectionListener listener;

    /**
     * Private, so popups come only from createCharacterPopup, which also adds the entries.
     */
    private PenCharacterSelectionPopup(PenStrokeModel[] strokes, PenTextCandidateBoxModel candidates, SelectionListener l) {
        super("Character");
        this.strokes = strokes;
        this.candidates = candidates;
        this.listener = l;
    }

    /**
     * Builds the popup from the text boxes in candidates (read lock expected). Each distinct
     * content is listed once, with its confidence as a percentage. Empty or null candidates are
     * skipped.
     */
    public static PenCharacterSelectionPopup createCharacterPopup(PenStrokeModel[] strokes, PenTextCandidateBoxModel candidates, SelectionListener l) throws WmiNoReadAccessException {
        PenCharacterSelectionPopup popup = new PenCharacterSelectionPopup(strokes, candidates, l);
        // Holds the contents already listed; its size is the count checked against MAX_CANDIDATES,
        // so duplicates and skipped children do not use up the limit.
        Set shown = new HashSet();
        // A null candidate box gives an empty loop, leaving only the Other... entry.
        int count = candidates != null ? candidates.getChildCount() : 0;
        for (int i = 0; i < count && shown.size() < MAX_CANDIDATES; i++) {
            WmiModel child = candidates.getChild(i);
            if (!(child instanceof PenTextBoxModel)) {
                continue;
            }
            String contents = ((PenTextBoxModel) child).getContents();
            // add returns false for contents seen before, so only the first child with a given
            // text is listed, in child order.
            if (contents == null || contents.length() == 0 || !shown.add(contents)) {
                continue;
            }
            String label = contents;
            try {
                // A confidence of 0.874 becomes Math.round(87.4) = 87, giving a label such as "x
                // (87%)"; the value the item reports stays the bare contents.
                float confidence = candidates.getConfidence(child);
                label = contents + "  (" + Math.round(confidence * 100) + "%)";
            } catch (WmiModelNoSuchChildException e) {
                // no confidence known: show the contents alone
            }
            popup.addChoice(label, contents);
        }
        // The separator appears only when at least one candidate was listed, so an otherwise empty
        // popup holds just Other....
        if (!shown.isEmpty()) {
            popup.addSeparator();
        }
        JMenuItem other = new JMenuItem(OTHER_LABEL);
        other.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // popup is effectively final, which lets this listener refer to it.
                popup.askForOther();
            }
        });
        popup.add(other);
        return popup;
    }

    private void addChoice(String label, final String value) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireSelection(value);
            }
        });
        add(item);
    }

    /** Asks for a character that is not among the candidates; nothing happens when cancelled. */
    private void askForOther() {
        // The dialog is parented to the component the popup was shown on.
        String value = JOptionPane.showInputDialog(getInvoker(), OTHER_PROMPT, OTHER_LABEL, JOptionPane.QUESTION_MESSAGE);
        // null means the dialog was cancelled; input of only whitespace is ignored as well, and
        // surrounding spaces are removed before reporting.
        if (value != null && value.trim().length() > 0) {
            fireSelection(value.trim());
        }
    }

    private void fireSelection(String value) {
        // Without a listener a pick has no effect.
        if (this.listener != null) {
            this.listener.selectionChanged(this.candidates, this.strokes, value);
        }
    }
}
