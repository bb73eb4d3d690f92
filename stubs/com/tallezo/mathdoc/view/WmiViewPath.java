// Stand-in for the absent document framework (com.tallezo.mathdoc): the chain of views from the root down to one view.
package com.tallezo.mathdoc.view;

import java.util.ArrayList;
import java.util.List;

public class WmiViewPath {

    private final List<WmiView> views = new ArrayList<>();

    public WmiViewPath(WmiView view) {
        for (WmiView v = view; v != null && !(v instanceof WmiMathDocumentView); v = v.getParentView()) {
            views.add(0, v);
        }
    }

    public int getDepth() {
        return views.size();
    }

    public WmiView getView(int depth) {
        return views.get(depth);
    }
}
