/*
 * Base of the parse tree that turns baseline symbol structure into MathML. Each node has a type
 * and subtype fixed at construction, a fixed array of child slots, and a back link to its parent
 * and slot. addChild and replaceNode keep those links in step, so that a node can swap itself for
 * its parsed result. Subclasses render themselves through toXMLString, using childXML for their
 * slots and the static helpers here for symbols: text escapes a character's XML name, token picks
 * mi, mn or mo, and symbolXML, rowXML and regionXML write symbols and their script regions as they
 * stand, recursing without parsing.
 */
package com.tallezo.pen.recognition.model.parse;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;

/**
 * A node of the parse tree built by PenParsingStrategy. A node has a fixed number of child slots
 * and covers its own symbols (the expression region): the operator of a binary or unary node, the
 * bar of a fraction, the sign of an integral or sum, start..end of an operand. A node that is
 * still unparsed is replaced in its parent's slot by the node its parse produces.
 */
public abstract class PenParseNode {

    public static final int TYPE_UNPARSED = 0;
    public static final int TYPE_OPERAND = 1;
    public static final int TYPE_BINARY = 2;
    public static final int TYPE_UNARY = 3;
    public static final int TYPE_IMPLIED_MULT = 4;
    public static final int TYPE_FRACTION = 5;
    public static final int TYPE_SQUARE_ROOT = 6;
    public static final int TYPE_BRACKETS = 7;
    public static final int TYPE_INTEGRAL = 8;
    public static final int TYPE_RANGE = 9;
    public static final int TYPE_ROOT = 10;

    private final int type;
    private final int subtype;
    private final PenParseNode[] children;
    /**
     * Set only by addChild and cleared by replaceNode; a root node has parent null and slot -1.
     */
    private PenParseNode parent = null;
    private int slot = -1;
    private PenSymbolNode startSymbol = null;
    private PenSymbolNode endSymbol = null;

    protected PenParseNode(int type, int subtype, int childCount) {
        this.type = type;
        this.subtype = subtype;
        this.children = new PenParseNode[childCount];
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    /**
     * Both ends are inclusive; operands and rows read the symbols from start through end along the
     * symbol chain.
     */
    public void setExpressionRegion(PenSymbolNode start, PenSymbolNode end) {
        startSymbol = start;
        endSymbol = end;
    }

    public PenSymbolNode getStartSymbol() {
        return startSymbol;
    }

    public PenSymbolNode getEndSymbol() {
        return endSymbol;
    }

    /** Puts child into the slot, replacing what was there, and records this node as its parent. */
    public void addChild(PenParseNode child, int slot) {
        // The old occupant is detached only when it is a different node, so adding the same child
        // again keeps its parent link.
        if (children[slot] != null && children[slot] != child) {
            children[slot].parent = null;
        }
        children[slot] = child;
        // A null child simply empties the slot. Recording parent and slot here is what later lets
        // the child call replaceNode on itself.
        if (child != null) {
            child.parent = this;
            child.slot = slot;
        }
    }

    /** The child in the slot, or null when the slot is empty or does not exist. */
    public PenParseNode getChild(int slot) {
        // An out-of-range slot returns null instead of throwing.
        return (slot >= 0 && slot < children.length) ? children[slot] : null;
    }

    public int getChildCount() {
        return children.length;
    }

    /** Puts repl into this node's slot in its parent; this node is detached. */
    public void replaceNode(PenParseNode repl) {
        // Does nothing for a root node or when replacing a node with itself.
        if (parent != null && repl != this) {
            PenParseNode p = parent;
            // Saved first because this node's links are cleared before the parent's addChild runs.
            int s = slot;
            parent = null;
            slot = -1;
            p.addChild(repl, s);
        }
    }

    /** MathML for this subtree (without the math element). */
    public abstract String toXMLString();

    /** MathML of a child slot; an empty slot gives an empty row. */
    protected String childXML(int slot) {
        PenParseNode c = getChild(slot);
        // An empty row keeps the enclosing MathML element's child count right, e.g. an mfrac with
        // no denominator still has two children.
        return c != null ? c.toXMLString() : "<mrow></mrow>";
    }

    /** The MathML text of a symbol's name: entity style, with < and > written as entities. */
    protected static String text(PenSymbolNode s) {
        // Only < and > are escaped, so entity names such as "&alpha;" keep their ampersand and
        // stay entities.
        String name = s.getCharacter().getXMLName();
        return name.replace("<", "&lt;").replace(">", "&gt;");
    }

    /** mi, mn or mo element for one symbol, by its semantic type. */
    protected static String token(PenSymbolNode s) {
        PenCharacterModel c = s.getCharacter();
        String tag;
        // The digit test uses the allowed mask, so a disallowed digit type falls through to mo or
        // mi.
        if (c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_DIGIT)) {
            tag = "mn";
        } else if (c.hasDatabaseSemanticType(PenCharacterDatabase.TYPE_OPERATOR_UNARY)
            || c.hasDatabaseSemanticType(PenCharacterDatabase.TYPE_OPERATOR_BINARY)
            || c.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_LEFT)
            || c.hasSemanticType(PenCharacterDatabase.TYPE_BRACKET_RIGHT)
            || c.hasSemanticType(PenCharacterDatabase.TYPE_OPERATOR_POSTFIX_UNARY)
            || c.hasSemanticType(PenCharacterDatabase.TYPE_OPERAND_PUNCTUATION)
            || c.getStructuralType() == PenCharacterDatabase.TYPE_STRUCTURAL_RANGEOP
            || c.getStructuralType() == PenCharacterDatabase.TYPE_STRUCTURAL_INTEGRAL) {
            tag = "mo";
        } else {
            tag = "mi";
        }
        return "<" + tag + ">" + text(s) + "</" + tag + ">";
    }

    /** A symbol with its scripts and stacked parts written out as they stand, without parsing. */
    protected static String symbolXML(PenSymbolNode s) {
        String x = token(s);
        PenRegionNode above = s.getSubregion(PenRegionNode.REGION_ABOVE);
        PenRegionNode below = s.getSubregion(PenRegionNode.REGION_BELOW);
        PenRegionNode contains = s.getSubregion(PenRegionNode.REGION_CONTAINS);
        // A contained region replaces the token entirely with a square root of that region, and
        // any stacking and scripts below then wrap the root.
        if (contains != null) {
            x = "<msqrt>" + regionXML(contains) + "</msqrt>";
        }
        // A horizontal operator with parts above and below becomes a fraction and drops its own
        // token. Other symbols stack as munderover, with the part below before the part above as
        // MathML orders them.
        if (s.getCharacter().getStructuralType() == PenCharacterDatabase.TYPE_STRUCTURAL_HOR_OP
            && above != null && below != null) {
            x = "<mfrac>" + regionXML(above) + regionXML(below) + "</mfrac>";
        } else if (above != null && below != null) {
            x = "<munderover>" + x + regionXML(below) + regionXML(above) + "</munderover>";
        } else if (above != null) {
            x = "<mover>" + x + regionXML(above) + "</mover>";
        } else if (below != null) {
            x = "<munder>" + x + regionXML(below) + "</munder>";
        }
        PenRegionNode sup = s.getSubregion(PenRegionNode.REGION_SUPER);
        PenRegionNode sub = s.getSubregion(PenRegionNode.REGION_SUB);
        // Scripts wrap whatever the stacking produced, sub before sup in msubsup, so a symbol with
        // both stacked limits and scripts nests munderover inside msubsup.
        if (sup != null && sub != null) {
            x = "<msubsup>" + x + regionXML(sub) + regionXML(sup) + "</msubsup>";
        } else if (sup != null) {
            x = "<msup>" + x + regionXML(sup) + "</msup>";
        } else if (sub != null) {
            x = "<msub>" + x + regionXML(sub) + "</msub>";
        }
        return x;
    }

    /** The subscript of a symbol as an unparsed row, or null when it has none. */
    protected static String subscriptXML(PenSymbolNode s) {
        PenRegionNode sub = s.getSubregion(PenRegionNode.REGION_SUB);
        return sub != null ? regionXML(sub) : null;
    }

    /** An unparsed row of the symbols start..end (inclusive). */
    protected static String rowXML(PenSymbolNode start, PenSymbolNode end) {
        StringBuilder b = new StringBuilder("<mrow>");
        // Stops after end; a null start gives an empty row, and an end that is not on the chain
        // makes the row run to the last symbol.
        for (PenSymbolNode s = start; s != null; s = s.getNext()) {
            b.append(symbolXML(s));
            if (s == end) {
                break;
            }
        }
        return b.append("</mrow>").toString();
    }

    private static String regionXML(PenRegionNode r) {
        // Calls back into rowXML, so nested regions recurse to any depth.
        return r.isEmpty() ? "<mrow></mrow>" : rowXML(r.getFirstSymbol(), r.getLastSymbol());
    }
}
