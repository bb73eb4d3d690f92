// Stand-in for the absent document framework (com.tallezo.mathdoc): a position marker that belongs to no view (base for composite markers).
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;

import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class WmiViewlessPositionMarker implements WmiPositionMarker {

    private boolean visible = false;

    public WmiViewlessPositionMarker() {
    }

    public WmiPositionedView getView() {
        return null;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void paint(Graphics g) {
    }

    public void resync() throws WmiNoReadAccessException {
    }

    public void scrollVisible() {
    }

    public void updateMarkerPosition(WmiModel model, int offset) throws WmiNoReadAccessException {
    }

    public int getOffset() {
        return 0;
    }

    public boolean isReadOnly() throws WmiNoReadAccessException {
        return false;
    }

    public Rectangle getBounds() {
        return null;
    }

    public WmiModelPosition getModelPosition() {
        return null;
    }

    public WmiViewPath getViewPath() throws WmiNoReadAccessException {
        return null;
    }
}
