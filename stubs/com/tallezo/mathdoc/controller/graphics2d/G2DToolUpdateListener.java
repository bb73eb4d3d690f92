// Stand-in for the absent document framework (com.tallezo.mathdoc): told when the current drawing tool or a tool style changes.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.controller.WmiController;

public interface G2DToolUpdateListener {
    void stylesUpdated();

    void toolChanged(WmiController tool, int index);

    void toolStyleChanged(WmiController tool, int index);
}
