/*
 * Parse-tree node for an integral with scope, variable and two limit slots, written as an integral
 * sign, the scope, a differential d and the variable.
 */
package com.tallezo.pen.recognition.model.parse;

/** An integral of its scope with respect to a variable, with limits when definite. */
public class PenIntegralNode extends PenParseNode {

    public static final int SUBTYPE_INDEFINITE = 0;
    public static final int SUBTYPE_DEFINITE = 1;

    public static final int CHILD_SCOPE = 0;
    public static final int CHILD_WRT = 1;
    public static final int CHILD_LOWER_LIMIT = 2;
    public static final int CHILD_UPPER_LIMIT = 3;

    public PenIntegralNode(int subtype) {
        super(TYPE_INTEGRAL, subtype, 4);
    }

    public String toXMLString() {
        String sign = "<mo>&int;</mo>";
        // Only definite integrals attach the limits, lower as subscript and upper as superscript;
        // an indefinite integral ignores those slots even when they are filled.
        if (getSubtype() == SUBTYPE_DEFINITE) {
            sign = "<msubsup>" + sign + childXML(CHILD_LOWER_LIMIT) + childXML(CHILD_UPPER_LIMIT) + "</msubsup>";
        }
        return "<mrow>" + sign + childXML(CHILD_SCOPE) + "<mo>&DifferentialD;</mo>" + childXML(CHILD_WRT) + "</mrow>";
    }
}
