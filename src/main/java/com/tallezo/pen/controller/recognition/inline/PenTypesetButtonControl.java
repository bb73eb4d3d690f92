/*
 * Inline "Typeset" button that holds the result panel passed to its constructor. When pressed, it
 * removes all inline controls from the canvas view.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.pen.controller.inline.PenInlineButtonControl;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

public class PenTypesetButtonControl extends PenInlineButtonControl {
    
    private PenRecognitionResultPanelControl resultPanel = null;

    public PenTypesetButtonControl(PenRecognitionResultPanelControl resultPanel) {
        this.resultPanel = resultPanel;
    }

    protected String getButtonName() {
        return "Typeset";
    }


    public void actionPerformed(ActionEvent ae) {
        PenCanvasView view = (PenCanvasView)this.getView();
        // remove all currently-active inline controls
        view.removeAllInlineControls();
    }


    /**
     * The button has a fixed size of 100 by 50 and is placed at the view's origin.
     */
    public void layout(Rectangle bounds) {
        this.component.setSize(100, 50);
        this.setComponentPositionRelativeToView(0,0);
    }

}
