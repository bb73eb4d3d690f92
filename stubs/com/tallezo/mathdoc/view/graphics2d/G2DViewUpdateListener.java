// Stand-in for the absent document framework (com.tallezo.mathdoc): listener for changes of a mutable 2-D view.
package com.tallezo.mathdoc.view.graphics2d;

public interface G2DViewUpdateListener {

    void viewUpdated(G2DMutableView view);
}
