// Stand-in for the absent document framework (com.tallezo.mathdoc): a selection made of a set of views.
package com.tallezo.mathdoc.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WmiAggregateSelection implements WmiSelection {

    private final WmiMathDocumentView docView;
    private final List<WmiView> views = new ArrayList<>();

    public WmiAggregateSelection(WmiMathDocumentView docView) {
        this.docView = docView;
    }

    public void add(WmiView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void remove(WmiView view) {
        views.remove(view);
    }

    public void clear() {
        views.clear();
    }

    public int getViewCount() {
        return views.size();
    }

    /** Iterates the selected WmiViews, in the order they were added. */
    public Iterator getViewIterator() {
        return new ArrayList<>(views).iterator();
    }

    public int contains(WmiView view) {
        return views.contains(view) ? 1 : 0;
    }

    public WmiMathDocumentView getSourceDocument() {
        return docView;
    }
}
