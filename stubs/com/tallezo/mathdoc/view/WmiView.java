// Stand-in for the absent document framework (com.tallezo.mathdoc): one node of the view tree, bound to one model.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

public interface WmiView {

    WmiModel getModel();

    WmiMathDocumentView getDocumentView();

    WmiCompositeView getParentView();

    /** Set by the composite that holds this view (or by the view factory). */
    void setParentView(WmiView parent);

    /** Re-reads the model (and, for composites, syncs the child views). */
    void updateView() throws WmiNoReadAccessException;

    /** Lays the view (and its invalid children) out. */
    void layoutView() throws WmiNoReadAccessException;

    /** Marks the layout invalid here and up the tree. */
    void invalidate(int level);

    boolean isLayoutValid();

    /** Drops references; called when the view leaves the tree. */
    void release();
}
