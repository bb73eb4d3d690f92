/*
 * Leaf parse node for a variable or a number. A variable becomes one mi element, with any
 * subscript region written unparsed. Integers and reals both become one mn element holding the
 * text of every symbol from start to end, the decimal point included.
 */
package com.tallezo.pen.recognition.model.parse;

import com.tallezo.pen.recognition.model.structural.baseline.PenSymbolNode;

/** A variable (one symbol) or a number (its digits and decimal point, start..end). */
public class PenOperandNode extends PenParseNode {

    public static final int SUBTYPE_VARIABLE = 0;
    public static final int SUBTYPE_INTEGER = 1;
    public static final int SUBTYPE_REAL = 2;

    public PenOperandNode(int subtype) {
        super(TYPE_OPERAND, subtype, 0);
    }

    public String toXMLString() {
        if (getSubtype() == SUBTYPE_VARIABLE) {
            // The parser reads no subscripts yet; one is written out as it stands.
            String x = "<mi>" + text(getStartSymbol()) + "</mi>";
            String sub = subscriptXML(getStartSymbol());
            return sub != null ? "<msub>" + x + sub + "</msub>" : x;
        }
        StringBuilder b = new StringBuilder("<mn>");
        // Walks the symbol chain from start and stops after end; if end is never reached, the walk
        // runs to the end of the chain, and a null start gives an empty mn.
        for (PenSymbolNode s = getStartSymbol(); s != null; s = s.getNext()) {
            b.append(text(s));
            if (s == getEndSymbol()) {
                break;
            }
        }
        return b.append("</mn>").toString();
    }
}
