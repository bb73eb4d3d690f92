// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D view whose children are searched/erased one by one.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.view.WmiCompositeView;

public interface G2DCompositeView extends G2DView, WmiCompositeView {
}
