/*
 * Builds a character model from a recognized character box in the document. The constructor reads
 * the candidate list in child 0 and maps each text candidate to a database name through
 * PenCharacterManager.getCharacterID. It then takes the bounds and measured lines from the box,
 * and finally sorts and selects. A box without a candidate list, and missing read access, both
 * surface as PenTransformException.
 */
package com.tallezo.pen.recognition.model.character;

import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.recognition.structural.transform.PenTransformException;

import java.awt.Rectangle;

/**
 * A character read from a recognized character box: child 0 of the box is the candidate list,
 * whose text boxes give the candidate names (mapped to database names) and confidences. The box
 * gives the bounds, baseline and lower-case line. The caller holds the document lock.
 */
public class PenMapleCharacter extends PenCharacterModel {

    private static final long serialVersionUID = 8043117769842766374L;

    public PenMapleCharacter(PenStructuralBoxModel characterBox) throws PenTransformException {
        try {
            // Checked before the cast below, so a malformed box fails with a clear message instead
            // of a ClassCastException.
            if (characterBox.getChildCount() == 0
                || !(characterBox.getChild(0) instanceof PenTextCandidateBoxModel)) {
                throw new PenTransformException("A character box must hold a candidate list.");
            }
            PenTextCandidateBoxModel list = (PenTextCandidateBoxModel) characterBox.getChild(0);
            Rectangle box = characterBox.getBounds();
            for (int i = 0; i < list.getChildCount(); i++) {
                WmiModel child = list.getChild(i);
                // Children that are not text boxes, and empty texts, are skipped rather than added
                // as candidates.
                if (!(child instanceof PenTextBoxModel)) {
                    continue;
                }
                String contents = ((PenTextBoxModel) child).getContents();
                if (contents == null || contents.length() == 0) {
                    continue;
                }
                double confidence;
                try {
                    confidence = list.getConfidence(child);
                } catch (WmiModelNoSuchChildException e) {
                    // A child the list cannot score is still kept, with confidence 0.
                    confidence = 0;
                }
                int id = PenCharacterManager.getCharacterID(getDatabase(), contents);
                // Known texts take the database's own name; unknown ones keep their text with a
                // negative id, and PenCharacterManager.updateCharacter drops them.
                String name = id >= 0 ? getDatabase().getCharacterName(id) : contents;
                candidates.add(new Candidate(name, id, confidence));
                // Only when the character box has no bounds: the first usable candidate's box is
                // taken instead.
                if (box == null) {
                    box = ((PenTextBoxModel) child).getBounds();
                }
            }
            if (box != null) {
                // A copy, so the model does not share the rectangle it was given.
                bounds = new Rectangle(box);
            }
            observedWritingLine = characterBox.getBaseline();
            observedLowerCaseLine = characterBox.getLowerCaseHeightLine();
        } catch (WmiNoReadAccessException e) {
            throw new PenTransformException("Cannot read the character box: " + e.getMessage());
        }
        // selectBestCandidate does not need sorted input, but sorting keeps the list best first
        // for later stages such as the caps in updateCharacter.
        sortCandidates();
        selectBestCandidate();
    }
}
