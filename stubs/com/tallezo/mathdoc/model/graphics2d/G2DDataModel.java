// Stand-in for the absent document framework (com.tallezo.mathdoc): a 2-D graphic holding point data.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiModel;

public interface G2DDataModel extends WmiModel {
}
