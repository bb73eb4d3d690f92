/*
 * Inline "Recognize" button. When pressed, it clears the canvas's inline controls, runs math
 * recognition on the ink and, if the best candidate is found, adds a result panel for it anchored
 * at the recognized strokes. Its layout gives it a fixed 100 by 50 size at the view's origin.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.pen.controller.inline.PenInlineButtonControl;
import com.tallezo.pen.controller.recognition.PenRecognitionMath;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

public class PenRecognizeButtonControl extends PenInlineButtonControl {

    protected String getButtonName() {
        return "Recognize";
    }

    /**
     * Removing all inline controls also removes this button. The canvas ink is then recognized and
     * the result panel shows the math beside it.
     */
    public void actionPerformed(ActionEvent ae) {
        PenCanvasView view = (PenCanvasView)this.getView();
        // remove all currently-active inline controls
        view.removeAllInlineControls();
        // A null result skips the rest, so no panel appears.
        WmiCandidateModel result = PenRecognitionMath.recognizeAndInsertMath(view, null, false);
        WmiMathModel math = null;
        // The read lock is held only while the best candidate is fetched. If the lock fails or the
        // read throws, math stays null and no panel is added. The cast assumes the candidate is a
        // math model.
        if (result != null && WmiModelLock.readLock(result, true)) {
            try {
                math = (WmiMathModel)result.getBestCandidate();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(result);
            }
        }
        if (math != null) {
            // The strokes are fetched from the view again to give the panel its anchor.
            view.addInlineControl(new PenRecognitionResultPanelControl(PenRecognitionMath.getStrokesForRecognition(view), math));
        }
    }


    public void layout(Rectangle bounds) {
        this.component.setSize(100, 50);
        this.setComponentPositionRelativeToView(0,0);
    }

}
