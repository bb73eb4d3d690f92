/*
 * Renders a large-operator parse node as MathML: the operator sign, any limits stacked under or
 * over it, and then its scope, all in one row.
 */
package com.tallezo.pen.recognition.model.parse;

/** A large operator such as a sum over its scope, with a lower and optionally an upper limit. */
public class PenRangeNode extends PenParseNode {

    public static final int SUBTYPE_INDEFINITE = 0;
    public static final int SUBTYPE_DEFINITE = 1;

    public static final int CHILD_SCOPE = 0;
    public static final int CHILD_LOWER_LIMIT = 1;
    public static final int CHILD_UPPER_LIMIT = 2;

    public PenRangeNode(int subtype) {
        super(TYPE_RANGE, subtype, 3);
    }

    /** The operator as written (sum sign when the region is not set). */
    public String toXMLString() {
        String op = "<mo>" + (getStartSymbol() != null ? text(getStartSymbol()) : "&sum;") + "</mo>";
        // Only the upper limit is tested here, so a node with an upper limit and no lower one
        // still gets munderover. A node with only a lower limit gets munder, and a node with
        // neither gets the bare mo before its scope.
        if (getChild(CHILD_UPPER_LIMIT) != null) {
            op = "<munderover>" + op + childXML(CHILD_LOWER_LIMIT) + childXML(CHILD_UPPER_LIMIT) + "</munderover>";
        } else if (getChild(CHILD_LOWER_LIMIT) != null) {
            op = "<munder>" + op + childXML(CHILD_LOWER_LIMIT) + "</munder>";
        }
        return "<mrow>" + op + childXML(CHILD_SCOPE) + "</mrow>";
    }
}
