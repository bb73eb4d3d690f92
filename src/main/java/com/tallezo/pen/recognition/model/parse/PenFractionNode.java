/*
 * Parse-tree node for a stacked fraction with two slots, written as MathML mfrac of numerator then
 * denominator; an empty slot becomes an empty row.
 */
package com.tallezo.pen.recognition.model.parse;

/** A stacked fraction; the region is the bar. */
public class PenFractionNode extends PenParseNode {

    public static final int CHILD_NUMERATOR = 0;
    public static final int CHILD_DENOMINATOR = 1;

    public PenFractionNode() {
        super(TYPE_FRACTION, 0, 2);
    }

    public String toXMLString() {
        return "<mfrac>" + childXML(CHILD_NUMERATOR) + childXML(CHILD_DENOMINATOR) + "</mfrac>";
    }
}
