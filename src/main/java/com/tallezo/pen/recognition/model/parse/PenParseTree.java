/*
 * Builds the root node of a parse tree for a grouped baseline region and renders the whole tree as
 * one MathML document. The constructor gives the root and its one child slot the span from the
 * region's first to its last symbol. Until a parse fills that slot differently, toXMLString yields
 * the raw symbol row.
 */
package com.tallezo.pen.recognition.model.parse;

import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;

/**
 * Root of a parse tree. Its one child starts as an unparsed node over the whole grouped
 * expression and is replaced by whatever the parse produces.
 */
public class PenParseTree extends PenParseNode {

    public PenParseTree(PenRegionNode grouped) {
        super(TYPE_ROOT, 0, 1);
        PenUnparsedNode all = new PenUnparsedNode();
        all.setExpressionRegion(grouped.getFirstSymbol(), grouped.getLastSymbol());
        setExpressionRegion(grouped.getFirstSymbol(), grouped.getLastSymbol());
        addChild(all, 0);
    }

    /** The whole expression as one MathML math element. */
    public String toXMLString() {
        return "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + childXML(0) + "</math>";
    }
}
