package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenHierarchalPositionMarker;
import com.tallezo.pen.view.PenPageView;

public class PenEditDeleteSelection extends PenEditDeleteElement {

    /**
     * Control the default deletable items in Pen.
     */
    private final WmiModelTag SEARCH_TAGS[] = {PenModelTag.FLOATING_CONTAINER, PenModelTag.STROKE,
    PenModelTag.STROKE_COLLECTION};

    public PenEditDeleteSelection() {
        super("Edit.DeleteSelection");
    }

    /**
     * Test for deletable elements based on the element tag.
     */
    protected WmiModelTag[] getDeletableTags() {
        return SEARCH_TAGS;
    }

    /**
     * Relies on the base check, which already requires a deletable element when nothing is
     * selected.
     */
    public boolean isEnabled(WmiView view) {
        boolean isEnabled = super.isEnabled(view);
        if (isEnabled) {

            PenDocumentView documentView = (PenDocumentView) view.getDocumentView();

            // delete the selection is enabled if there is a selection
            // or the innermost element isn't the page.
            if (documentView.getSelection() != null) {
                isEnabled = true;
            }
            else {
                PenHierarchalPositionMarker hpm = documentView.getHierarchalPositionMarker();
                if (!(hpm.getView() instanceof PenPageView)) {
                    isEnabled = true;
                }
            }
        }
        return isEnabled;
    }

}
