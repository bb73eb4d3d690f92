/*
 * Static entry points for building PenParserResultNode trees from outside the package: a root that
 * wraps one expression, a structural node of any kind with its children, and a terminal that
 * carries token text and has no children.
 */
package com.tallezo.pen.recognition.parser.node;

/** Creates the nodes of the token parser's result tree. */
public class PenParserResultNodeFactory {

    private PenParserResultNodeFactory() {
    }

    public static PenParserResultNode createRootExpressionNode(PenParserResultNode expression) {
        return new PenParserResultNode(PenParserResultNode.ROOT, null, expression);
    }

    public static PenParserResultNode createNode(int kind, PenParserResultNode... children) {
        return new PenParserResultNode(kind, null, children);
    }

    public static PenParserResultNode createTerminalNode(int kind, String text) {
        return new PenParserResultNode(kind, text);
    }
}
