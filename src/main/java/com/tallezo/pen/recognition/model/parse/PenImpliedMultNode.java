/*
 * Parse-tree node for operands written side by side, rendered as one MathML row with an
 * invisible-times operator between each pair of filled slots.
 */
package com.tallezo.pen.recognition.model.parse;

/**
 * Juxtaposed operands, multiplied. Some slots may stay empty (number groups merged into the
 * previous operand); they are skipped.
 */
public class PenImpliedMultNode extends PenParseNode {

    public PenImpliedMultNode(int childCount) {
        super(TYPE_IMPLIED_MULT, 0, childCount);
    }

    public String toXMLString() {
        StringBuilder b = new StringBuilder("<mrow>");
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) == null) {
                continue;
            }
            // The separator goes before every written child except the first, so empty slots never
            // produce a leading or doubled operator.
            if (!first) {
                b.append("<mo>&InvisibleTimes;</mo>");
            }
            b.append(getChild(i).toXMLString());
            first = false;
        }
        return b.append("</mrow>").toString();
    }
}
