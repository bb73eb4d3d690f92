package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;

public class PenEditDeletePage extends PenEditDeleteElement {

    /**
     * Control the default deletable items in Pen.
     */
    private final WmiModelTag SEARCH_TAGS[] = {PenModelTag.PAGE, PenModelTag.TRAINING_CANVAS};

    public PenEditDeletePage() {
        super("Edit.DeletePage");
    }

    /**
     * Test for deletable elements based on the element tag.
     */
    protected WmiModelTag[] getDeletableTags() {
        return SEARCH_TAGS;
    }
}
