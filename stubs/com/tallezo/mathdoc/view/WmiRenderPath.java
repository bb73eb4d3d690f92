// Stand-in for the absent document framework (com.tallezo.mathdoc): the absolute origin (document-view coordinates) of the parent of the view being drawn.
package com.tallezo.mathdoc.view;

public class WmiRenderPath {

    private int h;
    private int v;
    private int[] stack = new int[32];
    private int depth = 0;

    /** Starts at the document view's origin. */
    public WmiRenderPath(WmiMathDocumentView docView) {
    }

    public int getHorizontalOffset() {
        return h;
    }

    public int getVerticalOffset() {
        return v;
    }

    /** Enter a view at (dx, dy) relative to the current origin. */
    public void push(int dx, int dy) {
        if (depth + 2 > stack.length) {
            stack = java.util.Arrays.copyOf(stack, stack.length * 2);
        }
        stack[depth++] = dx;
        stack[depth++] = dy;
        h += dx;
        v += dy;
    }

    public void pop() {
        if (depth >= 2) {
            v -= stack[--depth];
            h -= stack[--depth];
        }
    }

    /** Moves to the next sibling; offsets are per push, so nothing to do. */
    public void next() {
    }
}
