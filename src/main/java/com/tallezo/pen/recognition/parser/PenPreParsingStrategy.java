/*
 * Walks a grouped baseline tree bottom-up, first narrowing each symbol's candidate semantic types
 * by its position and subregions, then writing parselink fields that tie the symbol opening a
 * group to the group's last symbol. The linking passes run in a fixed order (brackets, numbers,
 * integrals, range operators). Each later pass skips symbols that are already linked and uses
 * skipParseLink to jump over earlier groups, so this order decides which group gets a contested
 * symbol. Old links are cleared before a region is processed, so running it again on the same tree
 * starts afresh.
 */
package com.tallezo.pen.recognition.parser;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;
import com.tallezo.pen.recognition.settings.PenGlobalData;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Prepares a grouped expression for PenParsingStrategy: fixes candidate choices the parser cannot
 * work with, and links the symbols that open a group (parselink) to the symbols that close it.
 * A group is a bracket pair, a run of digits, an integral up to its variable, or a large
 * operator with its operand. The PenGlobalData use* flags switch the group kinds on and off.
 */
public class PenPreParsingStrategy {

    private PenPreParsingStrategy() {
    }

    /** Prepares the region and, first, all its subregions. */
    public static void preprocessExpression(PenRegionNode region) {
        if (region == null || region.isEmpty()) {
            return;
        }
        // Subregions are prepared before their parent. Each symbol's old link is cleared before
        // any pass reads it, because every pass treats a non-null parselink as already grouped.
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            for (int i = 0; i < PenRegionNode.NUM_REGIONS; i++) {
                preprocessExpression(s.getSubregion(i));
            }
            s.parselink = null;
        }
        // Candidates are fixed before linking so that the passes test the semantic types left
        // after the disallowed ones are removed.
        fixCandidates(region);
        if (PenGlobalData.useBracketMatching) {
            linkBrackets(region);
        }
        if (PenGlobalData.useNumbers) {
            linkNumbers(region);
        }
        if (PenGlobalData.useIntegrals) {
            linkIntegrals(region);
        }
        if (PenGlobalData.useRangeOperators) {
            linkRangeOperators(region);
        }
    }

    /**
     * The last symbol of the group that s opens: the closing bracket, the last digit, the
     * variable of an integral, the end of a large operator's operand. s itself when it opens no
     * group (a link that points back to an earlier symbol closes a group).
     */
    public static PenSymbolNode skipParseLink(PenSymbolNode s) {
        PenSymbolNode target = s.parselink;
        if (target == null) {
            return s;
        }
        // For an integral the link points at the d, so the end moves one step further to the
        // variable; e.g. with an integral sign, x, d, x, the sign links to d and this returns the
        // final x.
        if (target != s && isIntegral(s.getCharacter()) && target.getNext() != null) {
            target = target.getNext();
        }
        // Only a target at or after s counts. Walking forward from an opener finds its target. A
        // closing bracket or a variable that links back to an earlier symbol never reaches its
        // target, so s itself is returned. A single digit linked to itself is found at once.
        for (PenSymbolNode t = s; t != null; t = t.getNext()) {
            if (t == target) {
                return target;
            }
        }
        return s;
    }

    /**
     * An operator first in its region cannot be binary and one last in its region cannot be an
     * operator at all; a fraction bar needs both stacked parts and a root sign its contents.
     */
    private static void fixCandidates(PenRegionNode region) {
        PenSymbolNode first = region.getFirstSymbol();
        PenSymbolNode last = region.getLastSymbol();
        for (PenSymbolNode s = first; s != null; s = s.getNext()) {
            PenCharacterModel c = s.getCharacter();
            // A fraction reading needs both stacked parts; e.g. a bar with only an above region
            // loses TYPE_OPERAND_FRACTION.
            if (c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_FRACTION)
                && !(s.hasSubregion(PenRegionNode.REGION_ABOVE) && s.hasSubregion(PenRegionNode.REGION_BELOW))) {
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERAND_FRACTION);
            }
            if (c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROOT) && !s.hasSubregion(PenRegionNode.REGION_CONTAINS)) {
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROOT);
            }
            // The last symbol may be neither a unary nor a binary operator. The first symbol loses
            // only the binary and subscript readings, so a leading minus can still be a prefix.
            if (s == last) {
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY);
            }
            if (s == first || s == last) {
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_BINARY);
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_SUBSCRIPT);
            }
            // Reselection runs for every symbol, whether or not a type was disallowed for it.
            c.selectBestCandidate();
        }
    }

    /** Matches opening and closing brackets of the region; empty pairs stay unlinked. */
    private static void linkBrackets(PenRegionNode region) {
        // A stack pairs each right bracket with the innermost unmatched left one. A right bracket
        // with nothing open is ignored, and left brackets still on the stack at the end stay
        // unlinked.
        Deque<PenSymbolNode> open = new ArrayDeque<>();
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            PenCharacterModel c = s.getCharacter();
            if (c.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_LEFT)) {
                open.push(s);
            } else if (c.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_RIGHT) && !open.isEmpty()) {
                PenSymbolNode o = open.pop();
                // An empty pair such as "()" is still popped, which keeps the outer nesting right,
                // but its two brackets are left unlinked.
                if (o.getNext() != s) {
                    o.parselink = s;
                    s.parselink = o;
                }
            }
        }
    }

    /**
     * Links each run of digits (with decimal points between digits) from its first to its last
     * symbol and back; a single digit links to itself. A run ends after a digit with subregions,
     * so that a script applies to the run it ends.
     */
    private static void linkNumbers(PenRegionNode region) {
        PenSymbolNode s = region.getFirstSymbol();
        while (s != null) {
            // A symbol that is already linked, such as a bracket, never starts a number.
            if (s.parselink != null || !isDigit(s)) {
                s = s.getNext();
                continue;
            }
            PenSymbolNode end = s;
            // The run grows only from a digit without subregions and only onto unlinked symbols.
            // E.g. "3.14" links 3 and 4, while in "2²1" the scripted 2 ends its own run and 1
            // starts a new one. A point is taken together with the digit after it, so "3." stops
            // before the point.
            while (end.getNumSubregions() == 0 && end.getNext() != null && end.getNext().parselink == null) {
                PenSymbolNode n = end.getNext();
                if (isDigit(n)) {
                    end = n;
                } else if (n.getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_PUNCTUATION)
                    && n.getNumSubregions() == 0 && n.getNext() != null && isDigit(n.getNext())
                    && n.getNext().parselink == null) {
                    end = n.getNext();
                } else {
                    break;
                }
            }
            // For a one-digit run both assignments set s.parselink to s, which skipParseLink
            // treats as a group that ends at s.
            s.parselink = end;
            end.parselink = s;
            // Scanning resumes after the run, so no inner digit starts a second run.
            s = end.getNext();
        }
    }

    /**
     * Links an integral sign to the "d" of its differential; the variable after the "d" links
     * back to the sign. The integrand must not be empty; brackets are skipped while searching.
     */
    private static void linkIntegrals(PenRegionNode region) {
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            if (s.parselink != null || !isIntegral(s.getCharacter()) || s.getNext() == null) {
                continue;
            }
            // The first symbol after the sign, or the whole group it opens, is never taken as the
            // d, so a sign followed directly by "dx" stays unlinked.
            PenSymbolNode t = s.getNext();
            t = t.parselink != null ? skipParseLink(t) : t;
            for (t = t.getNext(); t != null; t = t.getNext()) {
                PenSymbolNode v = t.getNext();
                // The d must have no subregions and be followed by an unlinked Roman or other
                // operand, which becomes the variable.
                if ("d".equals(t.getCharacter().getName()) && t.getNumSubregions() == 0 && v != null
                    && v.parselink == null && isVariable(v)) {
                    s.parselink = t;
                    v.parselink = s;
                    // Jumping to the variable means this pass does not revisit the integrand, so
                    // an integral sign inside it stays unlinked. If no d is found, the sign stays
                    // unlinked.
                    s = v;
                    break;
                }
                // Bracket and number groups in the integrand are jumped over whole, so a d inside
                // them is never chosen.
                if (t.parselink != null) {
                    t = skipParseLink(t);
                }
            }
        }
    }

    /**
     * Links a large operator that has a lower limit to the last symbol of its operand (the next
     * symbol, or the group it opens); that symbol links back when it has no link of its own.
     */
    private static void linkRangeOperators(PenRegionNode region) {
        for (PenSymbolNode s = region.getFirstSymbol(); s != null; s = s.getNext()) {
            PenCharacterModel c = s.getCharacter();
            // Integral signs are skipped even when they also carry the range type, since
            // linkIntegrals handles them.
            if (s.parselink != null || isIntegral(c) || !c.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_RANGE)) {
                continue;
            }
            PenSymbolNode scope = s.getNext();
            // Without an operand after it, without a lower limit, or with an operator after it,
            // the symbol cannot be a large operator, so the range type is dropped and the
            // candidate is chosen again.
            if (scope == null || !s.hasSubregion(PenRegionNode.REGION_BELOW) || scope.getCharacter().isRegularOperator()) {
                c.disallowSemanticType(PenCharacterDatabase.TYPE_OPERATOR_RANGE);
                c.selectBestCandidate();
                continue;
            }
            // When the operand opens a group, the link reaches that group's last symbol; e.g. a
            // sum sign followed by "(a+b)" links to the closing bracket.
            PenSymbolNode end = scope.parselink != null ? skipParseLink(scope) : scope;
            s.parselink = end;
            // An end symbol that already has a link keeps it, so bracket pairs and a single
            // digit's self-link stay intact. Only an unlinked single operand points back to the
            // operator.
            if (end.parselink == null) {
                end.parselink = s;
            }
            // The loop resumes after the operand, so a large operator inside it is not linked by
            // this pass.
            s = end;
        }
    }

    private static boolean isDigit(PenSymbolNode s) {
        return s.getCharacter().hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT);
    }

    private static boolean isVariable(PenSymbolNode s) {
        PenCharacterModel c = s.getCharacter();
        return c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_ROMAN) || c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_OTHER);
    }

    private static boolean isIntegral(PenCharacterModel c) {
        return c.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_INTEGRAL);
    }
}
