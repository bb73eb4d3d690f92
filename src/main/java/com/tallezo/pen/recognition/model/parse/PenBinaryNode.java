/*
 * Parse-tree node for a construct with two operands, written as MathML: an exponent becomes msup
 * of base and power, and any other subtype becomes a row of the left operand, the operator symbol
 * and the right operand.
 */
package com.tallezo.pen.recognition.model.parse;

/** An explicit binary operator (its symbol is the region) or an exponent (base and power). */
public class PenBinaryNode extends PenParseNode {

    public static final int SUBTYPE_EXPLICIT_OPERATOR = 0;
    public static final int SUBTYPE_EXPONENT = 1;

    public static final int CHILD_LEFT = 0;
    public static final int CHILD_RIGHT = 1;

    public PenBinaryNode(int subtype) {
        super(TYPE_BINARY, subtype, 2);
    }

    public String toXMLString() {
        if (getSubtype() == SUBTYPE_EXPONENT) {
            return "<msup>" + childXML(CHILD_LEFT) + childXML(CHILD_RIGHT) + "</msup>";
        }
        // The operator text comes from the region's start symbol, which must be set before this is
        // written.
        return "<mrow>" + childXML(CHILD_LEFT) + "<mo>" + text(getStartSymbol()) + "</mo>"
            + childXML(CHILD_RIGHT) + "</mrow>";
    }
}
