// Stand-in for the absent document framework (com.tallezo.mathdoc): a changeable copy of a point array.
package com.tallezo.mathdoc.model.graphics;

public interface GfxMutableArray extends GfxArray {
}
