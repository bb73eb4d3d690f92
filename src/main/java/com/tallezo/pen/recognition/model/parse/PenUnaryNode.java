/*
 * Renders a prefix-operator parse node as an mrow holding the operator's text, taken from the
 * node's start symbol, and then its one operand child.
 */
package com.tallezo.pen.recognition.model.parse;

/** A prefix operator (its symbol is the region) applied to one operand. */
public class PenUnaryNode extends PenParseNode {

    public static final int SUBTYPE_PREFIX = 0;

    public static final int CHILD_OPERAND = 0;

    public PenUnaryNode(int subtype) {
        super(TYPE_UNARY, subtype, 1);
    }

    public String toXMLString() {
        return "<mrow><mo>" + text(getStartSymbol()) + "</mo>" + childXML(CHILD_OPERAND) + "</mrow>";
    }
}
