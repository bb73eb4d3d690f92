// Stand-in for the absent document framework (com.tallezo.mathdoc): the document's insertion point or marked view.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface WmiPositionMarker {

    WmiPositionedView getView();

    void show();

    void hide();

    boolean isVisible();

    /** Paints in document-view coordinates. */
    void paint(Graphics g);

    void resync() throws WmiNoReadAccessException;

    void scrollVisible();

    void updateMarkerPosition(WmiModel model, int offset) throws WmiNoReadAccessException;

    int getOffset();

    boolean isReadOnly() throws WmiNoReadAccessException;

    /** Absolute bounds (document-view coordinates), or null. */
    Rectangle getBounds();

    WmiModelPosition getModelPosition();

    WmiViewPath getViewPath() throws WmiNoReadAccessException;
}
