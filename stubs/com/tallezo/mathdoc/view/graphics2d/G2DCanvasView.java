// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D drawing canvas view.
package com.tallezo.mathdoc.view.graphics2d;

import com.tallezo.mathdoc.view.WmiCompositeView;

public interface G2DCanvasView extends WmiCompositeView {
}
