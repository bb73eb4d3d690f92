package com.tallezo.pen.recognition.character.training;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.insert.PenInsertCanvas;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;
import com.tallezo.pen.view.PenDocumentView;

/**
 * This DocumentManager subclass creates PenCharacterTrainingFrameWindows
 */
public class PenCharacterTrainingDocumentManager extends PenDocumentManager
{
    /**
     * Returns true to indicate that this is an instance of the training
     * application
     */
    public boolean isTrainingApp()
    {
        return true;
    }


    /**
     * Creates a new PenCharacterTrainingFrameWindow using the given view. If insertCanvas is true,
     * a new PenTrainingCanvasModel is inserted into the document model tree.
     *
     * @param view the <CODE> PenDocumentView </CODE> shown in the new window
     * @param insertCanvas true to insert a new training canvas into the document
     * @return a newly created <CODE> PenCharacterTrainingFrameWindow </CODE> containing the given view
     */
    protected PenFrameWindow createFrameWindow(PenDocumentView view, boolean insertCanvas)
    {
        // Every window from this manager is a training frame, placed at a fixed screen position.
        PenFrameWindow frame = new PenCharacterTrainingFrameWindow(view);
        frame.setLocation(100, 100);

        if (insertCanvas) {
            WmiCommand insertCmd;
            PenDocumentModel doc = (PenDocumentModel)view.getModel();

            // This is the same command name to which the training controller adds its
            // preprocessor.
            insertCmd = WmiCommand.getCommandInstance("Insert.TrainingCanvas");

            // The write lock covers both creating the canvas and inserting it. The finally block
            // always releases it, even if insertion fails.
            try {
                 // create a new PenTrainingCanvasModel
                WmiModelLock.writeLock(doc, true);

                PenTrainingCanvasModel canvas = new PenTrainingCanvasModel(doc);

                 // insert new canvas model into document model
                PenInsertCanvas.insertCanvas(doc, canvas, view, (PenInsertCanvas)insertCmd);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(doc);
            }

             // mark the doc as saved, so that the "You have unsaved work" prompt is not displayed
            doc.documentSaved();
            doc.documentAutosaved();
        }
        return frame;
    }
}
