/*
 * Views that host inline controls implement this contract to add, remove, count, index and show or
 * hide them. Removal can target one control, all of them, or every control of a given class.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.pen.controller.inline.PenInlineControl;

public interface PenInlineControlContainerView extends WmiPositionedView {

    void addInlineControl(PenInlineControl inlineControl);

    void removeInlineControl(PenInlineControl inlineControl);

    void removeAllInlineControls();

    void removeAllInlineControlsOfClass(Class controlClass);

    int getInlineControlCount();

    PenInlineControl getInlineControl(int i);

    void setControlVisibility(boolean visible);

}
