/*
 * Leaf parse node with no child slots that renders its symbol span as a MathML row, giving an
 * empty mrow when no span has been set.
 */
package com.tallezo.pen.recognition.model.parse;

/**
 * A region that is not parsed (yet). Its MathML is the row of its symbols as they stand.
 */
public class PenUnparsedNode extends PenParseNode {

    public PenUnparsedNode() {
        super(TYPE_UNPARSED, 0, 0);
    }

    public String toXMLString() {
        if (getStartSymbol() == null) {
            return "<mrow></mrow>";
        }
        return rowXML(getStartSymbol(), getEndSymbol());
    }
}
