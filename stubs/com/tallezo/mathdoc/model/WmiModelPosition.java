// Stand-in for the absent document framework (com.tallezo.mathdoc): a model plus an offset within it.
package com.tallezo.mathdoc.model;

public class WmiModelPosition {

    private final WmiModel model;
    private final int offset;

    public WmiModelPosition(WmiModel model, int offset) {
        this.model = model;
        this.offset = offset;
    }

    public WmiModel getModel() {
        return model;
    }

    public int getOffset() {
        return offset;
    }
}
