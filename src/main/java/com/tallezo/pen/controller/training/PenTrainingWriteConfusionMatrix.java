/*
 * Saves the current recognition data, either a confusion matrix or composite recognizer data, to a
 * file the user chooses. doCommand picks the data from the active training controller, or else
 * from the math character recognizer. It then opens a save chooser, but only when the event comes
 * from a pen document view. The chooser adds the extension given by the subclass and hands the
 * path and data to the subclass's writeToFile. Subclasses fix the file format through getExtension
 * and writeToFile.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.dialog.WmiFileWriteChooser;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;
import java.io.File;

public abstract class PenTrainingWriteConfusionMatrix extends PenTrainingCommand {
    /**
     * The extension the chooser appends to the file name the user picked.
     */
    protected abstract String getExtension();

    /**
     * Writes the data to path in the subclass's format; the returned value becomes the chooser's
     * approval result.
     */
    protected abstract boolean writeToFile(String path, PenRecognitionData matrix);

    public PenTrainingWriteConfusionMatrix(String commandName) {
        super(commandName);
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenRecognitionData matrix = null;
        PenTrainingController controller = PenTrainingControllerManager.getActiveController();
        // An active training controller takes precedence. If its data is neither a confusion
        // matrix nor composite data, the command stops here without showing a dialog.
        if (controller != null) {
            PenRecognitionData data = controller.getRecognitionData();
            if (!(data instanceof PenConfusionMatrix || data instanceof PenCompositeRecognizerData)) {
                System.out.println("no active matrix");
                return;
            }

            matrix = data;
        } else {
            // Without a controller, the math character recognizer's database is used only when the
            // recognizer is trainable and the database is a confusion matrix or composite data.
            // Otherwise matrix stays null.
            PenCharacterRecognizer charRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();
            if (charRecognizer.isTrainable()) {
                PenRecognitionData data = charRecognizer.getDatabase();
                if (data instanceof PenConfusionMatrix || data instanceof PenCompositeRecognizerData) {
                    matrix = data;
                }
            }
        }

        // Any other event source ends the command without a dialog, even when data was found.
        Object source = e.getSource();
        if (source instanceof PenDocumentView) {
            PenDocumentView docView = (PenDocumentView)source;
            // In the branch without a controller, matrix can still be null here, and it reaches
            // the chooser as it is.
            PenTrainingSaveConfusionMatrixChooser chooser = new PenTrainingSaveConfusionMatrixChooser(matrix);
            chooser.showSaveDialog(docView);
        }
    }

    private class PenTrainingSaveConfusionMatrixChooser extends WmiFileWriteChooser {
        PenRecognitionData matrix = null;

        public PenTrainingSaveConfusionMatrixChooser(PenRecognitionData penConfusionMatrix) {
            super("Save Pen Confusion Matrix");
            this.matrix = penConfusionMatrix;
        }

        /**
         * Returns false, so the save is not approved, when the file fails canWrite or when writing
         * returns false or throws.
         */
        protected boolean processApprovedFile(File file) {
            file = this.appendExtension(file, PenTrainingWriteConfusionMatrix.this.getExtension());
            if (this.canWrite(file, true, true)) {
                String path = file.getAbsolutePath();

                try {
                    // Exceptions from the subclass writer are logged instead of passed on, so a
                    // failed write only returns false.
                    return PenTrainingWriteConfusionMatrix.this.writeToFile(path, this.matrix) ? true : false;
                } catch (Exception e) {
                    WmiErrorLog.log(e);
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
