// Stand-in for the absent document framework (com.tallezo.mathdoc): the chain of views from the root down to one view (only passed along here).
package com.tallezo.mathdoc.view;

public class WmiViewPath {

    public WmiViewPath(WmiView view) {
    }
}
