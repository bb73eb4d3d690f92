/*
 * Runs two passes over a baseline tree. lockSubregions first marks every symbol already in a
 * subregion. groupRegion then works bottom-up: at each adjacent pair it asks decide whether the
 * right symbol starts a superscript or subscript of the left one. If so, it moves the run that
 * findScript marks into that subregion and groups inside it again. Locking must come first,
 * because both the pair test and findScript stop at locked symbols. Once a region's symbols are
 * settled, setLines averages their lines into the region's lcLine and baseline.
 */
package com.tallezo.pen.recognition.structural.baseline;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenSubregionDecision;
import com.tallezo.pen.recognition.model.structural.baseline.PenSubregionMarker;
import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;
import com.tallezo.pen.recognition.settings.PenCandidateSelectionParameters;

/**
 * Refines the baseline tree that the geometric grouping produced: symbols left on a line that
 * sit clearly above or below the line of the symbol before them are moved into that symbol's
 * superscript or subscript region. The subregions the grouping built are kept as they are, and
 * the symbols in them are locked (isRegionLocked) against being moved again. Each region gets its
 * writing line and lower-case line (lcLine, baseline).
 */
public class PenStructuralBaselineStrategy {

    private PenStructuralBaselineStrategy() {
    }

    /** Refines expr in place and returns it. */
    public static PenRegionNode groupStrokes(PenRegionNode expr) {
        if (expr != null) {
            lockSubregions(expr);
            groupRegion(expr);
        }
        return expr;
    }

    /** Locks every symbol that lies in a subregion built before this strategy ran. */
    private static void lockSubregions(PenRegionNode region) {
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            for (int i = 0; i < PenRegionNode.NUM_REGIONS; i++) {
                PenRegionNode sub = s.getSubregion(i);
                if (sub != null) {
                    for (PenSymbolNode t = sub.getFirstSymbol(); t != null; t = t.getNext()) {
                        t.isRegionLocked = true;
                        // Symbols placed by the grouping get full confidence, whereas symbols
                        // moved here get decide's confidence instead.
                        t.regionConfidence = 1.0;
                    }
                    lockSubregions(sub);
                }
            }
        }
    }

    private static void groupRegion(PenRegionNode region) {
        if (region == null || region.isEmpty()) {
            return;
        }
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            for (int i = 0; i < PenRegionNode.NUM_REGIONS; i++) {
                // Existing subregions are grouped first, so their scripts and lines are settled
                // before this region's symbols are moved.
                groupRegion(s.getSubregion(i));
            }
        }
        for (PenSymbolNode base = region.getFirstSymbol(); base != null; base = base.getNext()) {
            PenSymbolNode next = base.getNext();
            if (next == null || next.isRegionLocked || !canTakeScripts(base) || !canStartScript(next)) {
                continue;
            }
            PenSubregionDecision decision = decide(base, next);
            next.regionConfidence = decision.getConfidence();
            int type = decision.getPrimaryDecision();
            // The confidence is stored on next even when it stays on the line: a non-script
            // decision, a base that already has that kind of subregion, or too low a confidence
            // leaves it in place.
            if ((type != PenRegionNode.REGION_SUPER && type != PenRegionNode.REGION_SUB) || base.hasSubregion(type)
                || decision.getConfidence() < PenCandidateSelectionParameters.getMinStructuralConfidence()) {
                continue;
            }
            PenSubregionMarker script = findScript(base, next);
            moveScript(region, base, script, type);
            // The moved script is grouped as a region of its own, so a rising chain x, y, 2 first
            // moves "y 2" into x's superscript, and then 2 into y's.
            groupRegion(base.getSubregion(type));
        }
        // Lines are set after all moves, so they average only the symbols left on this line.
        setLines(region);
    }

    /** Operators, bars and large operators take no scripts here. */
    private static boolean canTakeScripts(PenSymbolNode s) {
        PenCharacterModel c = s.getCharacter();
        int type = c.getStructuralType();
        return !c.isRegularOperator() && type != PenCharacterDatabase.TYPE_STRUCTURAL_HOR_OP
            && type != PenCharacterDatabase.TYPE_STRUCTURAL_RANGEOP && type != PenCharacterDatabase.TYPE_STRUCTURAL_INTEGRAL
            && !c.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_LEFT);
    }

    /** A script starts with an operand: not an operator and not a bar. */
    private static boolean canStartScript(PenSymbolNode s) {
        PenCharacterModel c = s.getCharacter();
        return !c.isRegularOperator() && c.getStructuralType() != PenCharacterDatabase.TYPE_STRUCTURAL_HOR_OP;
    }

    /** y midway between a symbol's lower-case line and baseline. */
    private static double lineCentre(PenSymbolNode s) {
        return (s.getLowerCaseLine() + s.getBaseline()) / 2;
    }

    /**
     * Superscript when next's baseline lies above base's superscript threshold (the higher of
     * its bounds threshold and its line centre), subscript when next's lower-case line lies below
     * base's subscript threshold and its baseline below base's; otherwise horizontal. The
     * confidence grows with the distance past the threshold, measured in base's x-height.
     */
    static PenSubregionDecision decide(PenSymbolNode base, PenSymbolNode next) {
        // The unit is base's x-height or half its height, whichever is larger, and never below 1.
        // E.g. a lower-case height of 10 and a height of 30 give a unit of 15. A next baseline 6
        // above superLine then gives up = 0.4 and confidence 0.7.
        double unit = Math.max(1.0, Math.max(base.getLowerCaseHeight(), base.getHeight() / 2));
        double superLine = Math.min(base.getSuperThreshold(), lineCentre(base));
        double subLine = Math.max(base.getSubThreshold(), lineCentre(base));
        double up = (superLine - next.getBaseline()) / unit;
        // down is the smaller of the two distances, so both tests must pass for a subscript. A
        // symbol whose lower-case line is low but whose baseline is not below base's stays
        // horizontal.
        double down = Math.min((next.getLowerCaseLine() - subLine) / unit, (next.getBaseline() - base.getBaseline()) / unit);
        if (up > 0) {
            // The confidence runs from just above 0.5 up to 1.0, which it reaches once the
            // distance is one unit.
            return new PenSubregionDecision(PenRegionNode.REGION_SUPER, PenRegionNode.REGION_HORIZONTAL, 0.5 + 0.5 * Math.min(1, up));
        }
        if (down > 0) {
            return new PenSubregionDecision(PenRegionNode.REGION_SUB, PenRegionNode.REGION_HORIZONTAL, 0.5 + 0.5 * Math.min(1, down));
        }
        return new PenSubregionDecision(PenRegionNode.REGION_HORIZONTAL);
    }

    /**
     * The script that starts at first: it goes on while the next symbol is unlocked and its line
     * lies nearer the script's line than base's line.
     */
    private static PenSubregionMarker findScript(PenSymbolNode base, PenSymbolNode first) {
        PenSubregionMarker marker = new PenSubregionMarker();
        marker.start = first;
        marker.end = first;
        double scriptLine = lineCentre(first);
        double baseLine = lineCentre(base);
        for (PenSymbolNode t = first.getNext(); t != null && !t.isRegionLocked; t = t.getNext()) {
            // Regular operators are placed by their centroid, other symbols by their line centre.
            // A symbol exactly as far from both lines ends the script, as does the first locked
            // symbol.
            double y = t.getCharacter().isRegularOperator() ? t.getYCentroid() : lineCentre(t);
            if (Math.abs(y - scriptLine) >= Math.abs(y - baseLine)) {
                break;
            }
            marker.end = t;
        }
        return marker;
    }

    /** Moves the marked symbols out of region into base's subregion of the given type. */
    private static void moveScript(PenRegionNode region, PenSymbolNode base, PenSubregionMarker script, int type) {
        region.getLastSymbol(); // brings the region's cached last symbol up to date for removeSymbol
        PenSymbolNode t = script.start;
        while (t != null) {
            // The successor is read before removal, and the walk stops after script.end, so the
            // symbols after the script stay in region.
            PenSymbolNode following = (t == script.end) ? null : t.getNext();
            region.removeSymbol(t);
            base.addSymbolToSubregion(t, type);
            t = following;
        }
    }

    /** The region's lines: the mean over its symbols that are not operators or bars. */
    private static void setLines(PenRegionNode region) {
        double lc = 0;
        double wr = 0;
        int n = 0;
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            // Range operators and the symbols canStartScript rejects are left out of the mean. If
            // none remain, the region's lines keep their earlier values.
            if (canStartScript(s) && s.getCharacter().getStructuralType() != PenCharacterDatabase.TYPE_STRUCTURAL_RANGEOP) {
                lc += s.getLowerCaseLine();
                wr += s.getBaseline();
                n++;
            }
        }
        if (n > 0) {
            region.lcLine = lc / n;
            region.baseline = wr / n;
        }
    }
}
