// Stand-in for the absent document framework (com.tallezo.mathdoc): a view holding free-standing content, told of the mouse events its container controller receives.
package com.tallezo.mathdoc.view;

import java.awt.event.MouseEvent;

public interface WmiContainerView extends WmiCompositeView {

    /** The event's coordinates are local to this view (as for all the onMouse methods). */
    void onMousePressed(MouseEvent e);

    void onMouseReleased(MouseEvent e);

    void onMouseClicked(MouseEvent e);

    void onMouseExited(MouseEvent e);

    void onMouseMoved(MouseEvent e);

    void onMouseDragged(MouseEvent e);
}
