/*
 * Holds one character's ranked candidates, the selected one, and the geometry used to place the
 * character. Subclasses fill the candidates and bounds, then call sortCandidates and
 * selectBestCandidate; PenCharacterManager and the parse nodes read the selection through getName,
 * getXMLName, the semantic-type tests and the line positions. Semantic and structural types are
 * looked up by candidate id in the shared character database from PenGlobalData, and a candidate
 * with a negative id has no types. The allowed-type mask only narrows what selectBestCandidate and
 * hasSemanticType accept, and changing it does not reselect until selectBestCandidate runs again.
 */
package com.tallezo.pen.recognition.model.character;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.settings.PenCharacterBaselineParameters;
import com.tallezo.pen.recognition.settings.PenGlobalData;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One character of an expression with its ranked list of candidates. Each candidate is a
 * character database name with a confidence; its semantic types come from the database as a bit
 * mask (bit t for type t). The model also keeps a mask of the semantic types still allowed here;
 * the selected candidate is the best one whose types meet that mask, and it no longer changes
 * once the choice is locked.
 */
public abstract class PenCharacterModel implements Serializable {

    private static final long serialVersionUID = 3517780245632907311L;

    /** Every semantic type allowed. */
    protected static final int ALL_SEMANTIC_TYPES = (1 << PenCharacterDatabase.NUM_SEMANTIC_TYPES) - 1;

    /** One entry of the candidate list. */
    protected static class Candidate implements Serializable {
        private static final long serialVersionUID = -2280960917301633525L;

        final String name;
        /** Database id, or -1 when the name is not in the database. */
        final int id;
        /**
         * Not final because PenCharacterManager rewrites it when reweighting.
         */
        double confidence;

        Candidate(String name, int id, double confidence) {
            this.name = name;
            this.id = id;
            this.confidence = confidence;
        }
    }

    /** Candidates, best first once sortCandidates has run. */
    protected final List<Candidate> candidates = new ArrayList<>();
    /** The selected candidate, or null when there is none. */
    protected Candidate selected = null;
    /**
     * Bit t set allows semantic type t.
     */
    protected int allowedSemanticTypes = ALL_SEMANTIC_TYPES;
    /**
     * Once true, selectBestCandidate returns without touching selected.
     */
    protected boolean locked = false;

    /** Glyph box; subclasses set it and it is never null afterwards. */
    protected Rectangle bounds = new Rectangle(0, 0, 1, 1);
    /** Baseline and lower-case line as measured on the ink, or -1 when unknown. */
    protected double observedWritingLine = -1;
    protected double observedLowerCaseLine = -1;

    protected PenCharacterModel() {
    }

    /** The database the names refer to. */
    protected static PenCharacterDatabase getDatabase() {
        return PenGlobalData.characterDatabase;
    }

    /** Adds a candidate; the database id is looked up from the name. */
    protected void addCandidate(String name, double confidence) {
        // The id is fixed when the candidate is created; a negative id marks it as unknown in
        // every test here, and PenCharacterManager.updateCharacter removes such candidates.
        candidates.add(new Candidate(name, getDatabase().getCharacterID(name), confidence));
    }

    public String getName() {
        // Empty string, not null, when nothing is selected.
        return selected != null ? selected.name : "";
    }

    public String getLatexName() {
        if (selected == null) {
            return "";
        }
        // A known id uses the database's LaTeX name; an unknown name passes through as written.
        return selected.id >= 0 ? getDatabase().getCharacterLatexName(selected.id) : selected.name;
    }

    /** The MathML (entity style) name of the selected candidate, e.g. "&alpha;". */
    public String getXMLName() {
        if (selected == null) {
            return "";
        }
        return selected.id >= 0 ? getDatabase().getCharacterXMLName(selected.id) : selected.name;
    }

    public int getNumCandidates() {
        return candidates.size();
    }

    public int getStructuralType() {
        return getStructuralType(selected);
    }

    static int getStructuralType(Candidate c) {
        // No selection, or an unknown id, maps to the unknown structural type.
        if (c == null || c.id < 0) {
            return PenCharacterDatabase.TYPE_STRUCTURAL_UNKNOWN;
        }
        return getDatabase().getCharacterStructuralType(c.id);
    }

    static int getSemanticMask(Candidate c) {
        if (c == null || c.id < 0) {
            // Mask 0 matches no allowed type and fails every semantic test.
            return 0;
        }
        return getDatabase().getCharacterSemanticType(c.id);
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * y of the baseline: the database default for the selected candidate's structural type,
     * blended with the measured line by that type's baseline certainty.
     */
    public double getWritingLine() {
        // The default depends on the selected candidate's structural type, so it changes when
        // another candidate is selected.
        int type = getStructuralType();
        double def = PenCharacterBaselineParameters.getDefaultWRline(bounds.getMinY(), bounds.getMaxY(), type);
        // An unmeasured baseline falls back to the box's bottom edge.
        return blend(def, observedWritingLine, bounds.getMaxY(), PenCharacterBaselineParameters.getBaselineCertainty(type));
    }

    /** y of the lower-case (x-height) line, computed like getWritingLine. */
    public double getLowerCaseLine() {
        int type = getStructuralType();
        double def = PenCharacterBaselineParameters.getDefaultLCline(bounds.getMinY(), bounds.getMaxY(), type);
        // An unmeasured lower-case line falls back to the box's vertical centre.
        return blend(def, observedLowerCaseLine, bounds.getCenterY(), PenCharacterBaselineParameters.getBaselineCertainty(type));
    }

    /**
     * A negative default means the type has none, so the observed (or fallback) line is used
     * unblended. Example: default 30, observed 26 and certainty 0.75 give 0.75 * 30 + 0.25 * 26 =
     * 29.
     */
    private static double blend(double def, double observed, double fallback, double certainty) {
        if (observed < 0) {
            observed = fallback;
        }
        if (def < 0) {
            return observed;
        }
        return certainty * def + (1 - certainty) * observed;
    }

    /** True when the selected candidate has semantic type t and t is allowed. */
    public boolean hasSemanticType(int t) {
        // A type the database lists but that has been disallowed reads as absent here.
        int bit = 1 << t;
        return (getSemanticMask(selected) & allowedSemanticTypes & bit) != 0;
    }

    /** True when the selected candidate has semantic type t in the database, allowed or not. */
    public boolean hasDatabaseSemanticType(int t) {
        return (getSemanticMask(selected) & (1 << t)) != 0;
    }

    /** Prefix unary, binary or subscript operator. */
    public boolean isRegularOperator() {
        return hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY)
            || hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_BINARY)
            || hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_SUBSCRIPT);
    }

    public void setSemanticType(int t) {
        // Replaces the whole mask, so every other type becomes disallowed.
        allowedSemanticTypes = 1 << t;
    }

    public void allowSemanticType(int t) {
        allowedSemanticTypes |= 1 << t;
    }

    public void disallowSemanticType(int t) {
        allowedSemanticTypes &= ~(1 << t);
    }

    /**
     * Selects the most confident candidate with an allowed semantic type. When none has one, the
     * most confident candidate overall stays selected (and has no allowed type). Does nothing
     * once the choice is locked.
     */
    public void selectBestCandidate() {
        if (locked) {
            return;
        }
        Candidate best = null;
        Candidate bestAllowed = null;
        for (Candidate c : candidates) {
            // Strict > keeps the earlier of equally confident candidates, which after
            // sortCandidates is the first in the list.
            if (best == null || c.confidence > best.confidence) {
                best = c;
            }
            if ((getSemanticMask(c) & allowedSemanticTypes) != 0
                && (bestAllowed == null || c.confidence > bestAllowed.confidence)) {
                bestAllowed = c;
            }
        }
        // Falls back to the overall best, so a character with any candidate always has a
        // selection; with no candidates, selected becomes null.
        selected = bestAllowed != null ? bestAllowed : best;
    }

    public void lockCandidate() {
        locked = true;
    }

    /** Orders the candidates by confidence, best first. */
    void sortCandidates() {
        // List.sort is stable, so equal confidences keep their insertion order.
        candidates.sort((a, b) -> Double.compare(b.confidence, a.confidence));
    }
}
