// Stand-in for the absent document framework (com.tallezo.mathdoc): builds the selection of the views of a set of models.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.util.Iterator;
import java.util.Set;

public class WmiSelectionBuilder {

    private final WmiMathDocumentView docView;

    public WmiSelectionBuilder(WmiMathDocumentView docView) {
        this.docView = docView;
    }

    public WmiMathDocumentView getDocumentView() {
        return docView;
    }

    /** A selection of the live views of the models (empty for a null set). */
    public WmiSelection createAggregateSelection(Set models) {
        WmiAggregateSelection sel = new WmiAggregateSelection(docView);
        populateAggregateSelection(models, sel);
        return sel;
    }

    protected void populateAggregateSelection(Set models, WmiAggregateSelection sel) {
        if (models == null) {
            return;
        }
        for (Iterator it = models.iterator(); it.hasNext();) {
            Object m = it.next();
            if (m instanceof WmiModel) {
                try {
                    sel.add(WmiViewUtil.modelToView(docView, (WmiModel) m, 0));
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                }
            }
        }
    }
}
