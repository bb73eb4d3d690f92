/*
 * Filters and rescores the candidate list of a PenCharacterModel, picks its selected candidate,
 * and maps recognized text to character database ids. updateCharacter runs in a fixed order: it
 * drops unknown and weak candidates, sorts, caps the candidates per semantic group in confidence
 * order, optionally blends recognizer confidence with a structural fit from
 * getStructuralConfidence and sorts again, then calls selectBestCandidate. The caps depend on the
 * sort before them, so the most confident candidates of each group are the ones kept. All
 * thresholds and weights come from the settings classes.
 */
package com.tallezo.pen.recognition.model.character;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.settings.PenCandidateSelectionParameters;
import com.tallezo.pen.recognition.settings.PenCharacterBaselineParameters;
import com.tallezo.pen.recognition.settings.PenGlobalData;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.util.Iterator;

/**
 * Prunes and reweights a character's candidate list and selects a candidate that later stages
 * can use right away.
 */
public class PenCharacterManager {

    /**
     * Only static methods; no instances are made.
     */
    private PenCharacterManager() {
    }

    /**
     * The database id of recognized text, or -1 when the database does not know it.
     */
    public static int getCharacterID(PenCharacterDatabase db, String contents) {
        // Only the first character is mapped. If it has an entity name, the lookup
        // uses "&name;" alone and any further characters are ignored. The contents
        // must be non-empty for charAt(0).
        String toCheck = WmiMathEntityNameMapper.getEntityName(contents.charAt(0));
        if (toCheck == null) {
            toCheck = contents;
        } else {
            // A character with an entity name is looked up in entity form, e.g. "&alpha;".
            toCheck = "&" + toCheck + ";";
        }
        return db.getCharacterID(toCheck);
    }

    /**
     * Drops candidates the database does not know and those far below the best one (under
     * getMinRecognizerConfidence times the best confidence; the best is always kept), caps the
     * digit, letter, bracket and integral candidates, reweights the rest with how well the ink's
     * baseline and lower-case line fit each candidate's structural type (when
     * PenGlobalData.useStructuralCharacterConfidence is set) and selects the best. May leave no
     * candidate.
     */
    public static void updateCharacter(PenCharacterModel c) {
        // Starting from 0 means that when no known candidate remains the threshold below is 0, and
        // only negative confidences fall under it.
        double best = 0;
        for (Iterator<PenCharacterModel.Candidate> it = c.candidates.iterator(); it.hasNext();) {
            PenCharacterModel.Candidate cand = it.next();
            if (cand.id < 0) {
                it.remove();
            } else {
                best = Math.max(best, cand.confidence);
            }
        }
        // Worked example: with a factor of 0.5 and a best confidence of 0.8, every candidate under
        // 0.4 is removed.
        double min = PenCandidateSelectionParameters.getMinRecognizerConfidence() * best;
        c.candidates.removeIf(cand -> cand.confidence < min);
        // Sorting before the caps makes each cap keep the most confident members of its group.
        c.sortCandidates();

        int digits = 0, letters = 0, brackets = 0, integrals = 0;
        for (Iterator<PenCharacterModel.Candidate> it = c.candidates.iterator(); it.hasNext();) {
            // A candidate can belong to several groups. It is counted in each and removed if it
            // exceeds any one cap, and it still uses up a place in its other groups. Example: with
            // a digit cap of 2, the third digit candidate in confidence order is removed.
            int mask = PenCharacterModel.getSemanticMask(it.next());
            boolean drop = false;
            if (has(mask, PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
                drop |= ++digits > PenCandidateSelectionParameters.getMaxDigitCandidates();
            }
            if (has(mask, PenCharacterDatabase.TYPE_OPERAND_ROMAN)) {
                drop |= ++letters > PenCandidateSelectionParameters.getMaxRomanCandidates();
            }
            if (has(mask, PenCharacterDatabase.TYPE_BRACKET_LEFT) || has(mask, PenCharacterDatabase.TYPE_BRACKET_RIGHT)
                || has(mask, PenCharacterDatabase.TYPE_BRACKET_PARALLEL)) {
                drop |= ++brackets > PenCandidateSelectionParameters.getMaxBracketCandidates();
            }
            if (has(mask, PenCharacterDatabase.TYPE_OPERATOR_INTEGRAL)) {
                drop |= ++integrals > PenCandidateSelectionParameters.getMaxIntegralCandidates();
            }
            if (drop) {
                it.remove();
            }
        }

        if (PenGlobalData.useStructuralCharacterConfidence) {
            for (PenCharacterModel.Candidate cand : c.candidates) {
                double structural = getStructuralConfidence(c, PenCharacterModel.getStructuralType(cand));
                // A negative structural score means unknown. The candidate's own confidence then
                // stands in, which leaves the value unchanged only when the two weightings sum to
                // 1.
                if (structural < 0) {
                    structural = cand.confidence;
                }
                // Weighted sum, e.g. weightings 0.7 and 0.3 with confidences 0.6 and 0.9 give 0.42
                // + 0.27 = 0.69.
                cand.confidence = PenCharacterBaselineParameters.getRecognizerWeighting() * cand.confidence
                    + PenCharacterBaselineParameters.getStructuralWeighting() * structural;
            }
            // Sorted again because the reweighting can change the order.
            c.sortCandidates();
        }
        c.selectBestCandidate();
    }

    /**
     * Type t is bit t of the mask, so type 3 tests the value 8.
     */
    private static boolean has(int mask, int type) {
        return (mask & (1 << type)) != 0;
    }

    /**
     * How well the measured baseline and lower-case line fit a structural type, 0..1, or -1 when
     * nothing is known. Positions are measured from the bottom (0) to the top (1) of the glyph.
     */
    static double getStructuralConfidence(PenCharacterModel c, int type) {
        // AWT y grows downward, so minY is the top edge of the box and maxY the bottom.
        double top = c.bounds.getMinY();
        double bottom = c.bounds.getMaxY();
        // An empty or inverted box gives no height to scale positions by, so nothing is known.
        if (bottom <= top) {
            return -1;
        }
        double sum = 0;
        double weights = 0;
        if (c.observedWritingLine >= 0) {
            // The line's height above the bottom as a fraction of the box height: with top 10,
            // bottom 30 and the line at 25, (30 - 25) / 20 = 0.25.
            double p = PenCharacterBaselineParameters.getWRlinePositionConfidence((bottom - c.observedWritingLine) / (bottom - top), type);
            // A negative fit from the parameters counts as unknown and adds no weight.
            if (p >= 0) {
                sum += PenCharacterBaselineParameters.getStructuralCharacterWRWeighting() * p;
                weights += PenCharacterBaselineParameters.getStructuralCharacterWRWeighting();
            }
        }
        if (c.observedLowerCaseLine >= 0) {
            double p = PenCharacterBaselineParameters.getLClinePositionConfidence((bottom - c.observedLowerCaseLine) / (bottom - top), type);
            if (p >= 0) {
                sum += PenCharacterBaselineParameters.getStructuralCharacterLCWeighting() * p;
                weights += PenCharacterBaselineParameters.getStructuralCharacterLCWeighting();
            }
        }
        // Weighted mean of the fits that were known; when only the baseline is known, the result
        // is that fit alone.
        return weights > 0 ? sum / weights : -1;
    }
}
