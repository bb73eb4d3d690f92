// Stand-in for the absent document framework (com.tallezo.mathdoc): marker type for views that hold free-standing content.
package com.tallezo.mathdoc.view;

public interface WmiContainerView extends WmiCompositeView {
}
