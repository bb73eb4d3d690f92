// Stand-in for the absent document framework (com.tallezo.mathdoc): a group of 2-D graphics.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiCompositeModel;

public interface G2DCompositeModel extends WmiCompositeModel {
}
