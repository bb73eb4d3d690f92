// Stand-in for the absent document framework (com.tallezo.mathdoc): an attribute set that is a named style.
package com.tallezo.mathdoc.model;

public interface WmiStyleAttributeSet extends WmiAttributeSet {

    String getStyleName();
}
