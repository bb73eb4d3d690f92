/*
 * Builds stroke selections for pen stroke models and leaves every other kind of target set to the
 * inherited aggregate selection.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiSelectionBuilder;
import com.tallezo.pen.model.PenStrokeModel;

import java.util.Iterator;
import java.util.Set;

public class PenSelectionBuilder extends WmiSelectionBuilder {

    public PenSelectionBuilder(WmiMathDocumentView documentView) {
        super(documentView);
    }

    public WmiSelection createAggregateSelection(Set targets) {
        
        WmiSelection selection = null;
        Iterator targetIterator = (targets != null) ? targets.iterator() : null;
        // Only the first element is checked. A null set, or a non-empty set whose first element is
        // a stroke model, gets a stroke selection; an empty set or a non-stroke first element goes
        // to the superclass.
        if (targetIterator == null || (targetIterator.hasNext() && targetIterator.next() instanceof PenStrokeModel)) {
            selection = new PenStrokeSelection(getDocumentView());
            populateAggregateSelection(targets, (WmiAggregateSelection)selection);
        } else {
            selection = super.createAggregateSelection(targets);
        }
        
        return selection;
    }
}
