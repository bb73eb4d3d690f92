/*
 * Renders a square-root parse node as an msqrt element around its single contents child; the
 * constructor reserves exactly that one child slot.
 */
package com.tallezo.pen.recognition.model.parse;

/** A square root over its contents; the region is the root sign. */
public class PenSquareRootNode extends PenParseNode {

    public static final int SUBTYPE_SQUARE_ROOT = 0;

    public static final int CHILD_CONTENTS = 0;

    public PenSquareRootNode(int subtype) {
        super(TYPE_SQUARE_ROOT, subtype, 1);
    }

    public String toXMLString() {
        return "<msqrt>" + childXML(CHILD_CONTENTS) + "</msqrt>";
    }
}
