/*
 * Trains every training canvas in a document against the active training controller. The document
 * comes from the event's model, or else from the model of the active document view. A search
 * visitor then receives each model tagged as a training canvas and trains it.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.util.WmiSearchVisitor;

import java.awt.event.ActionEvent;

public class PenTrainingTrainAll extends PenTrainingCommand {
    public PenTrainingTrainAll() {
        super("Training.TrainAll");
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiModel model = this.getModel(e);
        WmiModel doc = null;
        if (model != null) {
            // Moves up to the document root, so canvases anywhere in the document are trained and
            // not only the one that raised the event.
            model = (WmiModel) model.getDocument();
        } else {
            model = (WmiModel)((WmiMathDocumentView)WmiMathDocumentView.getActiveDocumentView()).getModel();
        }

        TrainingVisitor visitor = new TrainingVisitor();
        // Only models carrying the TRAINING_CANVAS tag reach the visitor.
        WmiModelUtil.visitModels((WmiMathDocumentModel)model, visitor, PenModelTag.TRAINING_CANVAS);
    }

    private static class TrainingVisitor implements WmiSearchVisitor {
        private TrainingVisitor() {
        }

        public int visitMatch(Object model) {
            if (model instanceof WmiModel) {
                // The active controller is looked up again for each match, so all canvases use
                // whichever controller is active when they are visited.
                trainModel((WmiModel)model, PenTrainingControllerManager.getActiveController());
            }

            return 0;
        }
    }
}
