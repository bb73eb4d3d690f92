// Stand-in for the absent document framework (com.tallezo.mathdoc): typed attributes of a 2-D graphic.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiAttributeSet;

public interface G2DAttributeSet extends WmiAttributeSet {

    float getLineThickness();

    void setLineThickness(float thickness);

    G2DPaintValue getOutline();

    void setOutline(G2DPaintValue outline);

    G2DSpatialState getSpatialState();

    void setSpatialState(G2DSpatialState state);
}
