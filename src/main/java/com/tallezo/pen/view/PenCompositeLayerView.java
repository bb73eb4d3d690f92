/*
 * Layer of a composite view that draws nothing while its model's attributes mark it invisible.
 * updateView reads the flag and stores it, so a change to the attribute shows only after the next
 * update.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiArrayCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.pen.model.PenCompositeLayerAttributeSet;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Overrides {@link WmiArrayCompositeView} to support the
 * 'visible' attribute.
 *
 */
public class PenCompositeLayerView extends WmiArrayCompositeView {

    private boolean visible = true;
    
    public PenCompositeLayerView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    /**
     * @see com.tallezo.mathdoc.view.WmiCompositeView#updateView()
     */
    public void updateView() throws WmiNoReadAccessException {
        super.updateView();
        // The cast requires the model's attributes to be a PenCompositeLayerAttributeSet.
        this.visible = ((PenCompositeLayerAttributeSet)this.getModel().getAttributesForRead()).isVisible();
    }
    
    public void draw(Graphics g, WmiRenderPath child,
        Rectangle visibilityRegion) {
        // While hidden, super.draw is not called, so nothing is painted for this layer's children
        // either.
        if (this.visible) {
            super.draw(g, child, visibilityRegion);
        }
    }
}
