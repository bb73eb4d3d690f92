/*
 * Parse-tree node for a bracketed expression with one child slot, written as a MathML row of the
 * opening bracket, the contents and the closing bracket.
 */
package com.tallezo.pen.recognition.model.parse;

/** Bracketed contents; the region runs from the opening to the closing bracket. */
public class PenBracketsNode extends PenParseNode {

    public static final int SUBTYPE_ROUND = 0;

    public static final int CHILD_CONTENTS = 0;

    public PenBracketsNode(int subtype) {
        super(TYPE_BRACKETS, subtype, 1);
    }

    /** The brackets as written; round ones when the region is not set. */
    public String toXMLString() {
        // Each side falls back to a round bracket on its own, so a node with only a start symbol
        // still closes with ")".
        String open = getStartSymbol() != null ? text(getStartSymbol()) : "(";
        String close = getEndSymbol() != null ? text(getEndSymbol()) : ")";
        return "<mrow><mo>" + open + "</mo>" + childXML(CHILD_CONTENTS) + "<mo>" + close + "</mo></mrow>";
    }
}
