/*
 * Holds one node of the token parser's result tree: kind, text and children are set at
 * construction and never changed afterwards. toString renders the tree as an infix string by
 * recursing through the children's toString. Terminal kinds print their text, and structural kinds
 * place their children by index. A missing child prints as "?", so a node built with too few
 * children still renders. Any kind without a case prints as "node" and the kind number, followed
 * by its children.
 */
package com.tallezo.pen.recognition.parser.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the tree the token parser (parser.cup) builds: a kind, ordered children and, for
 * terminals, the token text. The kinds follow the productions of PenCupStructuralGrammar.cup.
 */
public class PenParserResultNode {

    public static final int ROOT = 0;
    public static final int IDENTIFIER = 1;
    public static final int FUNCTION_NAME = 2;
    public static final int NUMBER = 3;
    public static final int DIFFERENCE = 4;
    public static final int EQUATION = 5;
    public static final int IMPLIED_PRODUCT = 7;
    public static final int FRACTION = 8;
    /** Large operators: children lower limit, upper limit, operand. */
    public static final int SUM = 9;
    public static final int PRODUCT = 10;
    public static final int INTEGRAL = 11;
    public static final int SUBSCRIPT = 13;
    public static final int SUPERSCRIPT = 14;
    public static final int SUM_OF_TWO = 15;
    public static final int FUNCTION_APPLICATION = 16;
    public static final int SQUARE_ROOT = 17;

    private final int kind;
    private final String text;
    private final List<PenParserResultNode> children = new ArrayList<>();

    /**
     * The constructor is package-private, so code outside the package builds nodes through
     * PenParserResultNodeFactory; terminals pass no children and structural nodes pass null text.
     */
    PenParserResultNode(int kind, String text, PenParserResultNode... children) {
        this.kind = kind;
        this.text = text;
        Collections.addAll(this.children, children);
    }

    /** Infix form, fully bracketed where the structure needs it. */
    public String toString() {
        switch (kind) {
            case IDENTIFIER:
            case FUNCTION_NAME:
            case NUMBER:
                return text;
            case ROOT:
                return child(0);
            // Sums and differences are always bracketed, while equations and implied products are
            // not; e.g. SUM_OF_TWO of x and DIFFERENCE(y, 1) prints "(x+(y-1))".
            case SUM_OF_TWO:
                return "(" + child(0) + "+" + child(1) + ")";
            case DIFFERENCE:
                return "(" + child(0) + "-" + child(1) + ")";
            case EQUATION:
                return child(0) + "=" + child(1);
            case IMPLIED_PRODUCT:
                return child(0) + "*" + child(1);
            case FRACTION:
                return "(" + child(0) + ")/(" + child(1) + ")";
            case SUM:
            case PRODUCT:
            case INTEGRAL:
                String op = kind == SUM ? "sum" : kind == PRODUCT ? "product" : "int";
                // Children are read as lower limit 0, upper limit 1 and operand 2, but the operand
                // is printed first; e.g. SUM with children i, n, a gives "sum(a, i..n)".
                return op + "(" + child(2) + ", " + child(0) + ".." + child(1) + ")";
            case SUBSCRIPT:
                // Child 1 is the script; e.g. SUPERSCRIPT over IMPLIED_PRODUCT(x, y) with script 2
                // gives "(x*y)^(2)".
                return base() + "[" + child(1) + "]";
            case SUPERSCRIPT:
                return base() + "^(" + child(1) + ")";
            case FUNCTION_APPLICATION:
                return child(0) + "(" + child(1) + ")";
            case SQUARE_ROOT:
                return "sqrt(" + child(0) + ")";
            default:
                StringBuilder b = new StringBuilder("node" + kind + "(");
                for (int i = 0; i < children.size(); i++) {
                    b.append(i > 0 ? ", " : "").append(child(i));
                }
                return b.append(')').toString();
        }
    }

    private String child(int i) {
        // An index past the end gives "?", while a null child that is present prints as "null"
        // through String.valueOf.
        return i < children.size() ? String.valueOf(children.get(i)) : "?";
    }

    /** The first child, bracketed when it is a product or a fraction, so a script applies to all of it. */
    private String base() {
        if (!children.isEmpty() && (children.get(0).kind == IMPLIED_PRODUCT || children.get(0).kind == FRACTION)) {
            return "(" + child(0) + ")";
        }
        return child(0);
    }
}
