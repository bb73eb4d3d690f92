// Stand-in for the absent document framework (com.tallezo.mathdoc): a view found by a nearest-view search.
package com.tallezo.mathdoc.view;

public class WmiViewPosition {

    private final WmiPositionedView view;

    public WmiViewPosition(WmiPositionedView view) {
        this.view = view;
    }

    public WmiPositionedView getView() {
        return view;
    }
}
