// Stand-in for the absent document framework (com.tallezo.mathdoc): makes the views and controllers of a document view, and its selections.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiSelectionBuilder;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;

import java.util.Set;

public class WmiAbstractViewFactory {
    private WmiMathDocumentView documentView;
    private WmiSelectionBuilder selectionBuilder;

    /** Called by the document view that owns this factory; used for views made without a parent. */
    public void setDocumentView(WmiMathDocumentView view) {
        this.documentView = view;
    }

    /**
     * Makes the view of a model; its parent is set to the given composite (may be null).
     */
    public WmiView createView(WmiModel model, WmiCompositeView parent) throws WmiNoReadAccessException {
        WmiMathDocumentView docView = parent != null ? parent.getDocumentView() : documentView;
        WmiView view = buildView(model, docView);
        if (view != null && parent != null) {
            view.setParentView(parent);
        }
        return view;
    }

    public WmiView createView(WmiModel model, WmiView parent) throws WmiNoReadAccessException {
        return createView(model, parent instanceof WmiCompositeView ? (WmiCompositeView) parent : (WmiCompositeView) null);
    }

    /**
     * The default view: text, math, a row for another composite, else a leaf.
     */
    protected WmiView buildView(WmiModel model, WmiMathDocumentView docView) throws WmiNoReadAccessException {
        return WmiViewUtil.createDefaultView(model, docView);
    }

    /** The controller for the views of this model, or null when it has none. */
    public WmiController getController(WmiModel model) {
        return null;
    }

    public void setSelectionBuilder(WmiSelectionBuilder builder) {
        this.selectionBuilder = builder;
    }

    /** A selection of the views of these models (an empty one for null), made by the selection builder. */
    public WmiSelection createAggregateSelection(Set models) {
        return selectionBuilder.createAggregateSelection(models);
    }
}
