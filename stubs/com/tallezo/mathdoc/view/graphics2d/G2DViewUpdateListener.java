// Stand-in for the absent document framework (com.tallezo.mathdoc): listener for changes of a mutable 2-D view (only named in the pen code's signatures).
package com.tallezo.mathdoc.view.graphics2d;

public interface G2DViewUpdateListener {
}
