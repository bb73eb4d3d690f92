/*
 * Removes children of the viewed canvas whose training key maps to no character in the active
 * controller's character database. It runs only for a character training controller and an open
 * view. One update publishes all removals at once, and a beep signals that nothing was removed.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.model.PenAttributeConstants;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingController;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * This command removes characters from the training canvas that are not in the currently loaded
 * character database.
 */
public class PenTrainingPruneCommand extends PenTrainingCommand
{
    public PenTrainingPruneCommand()
    {
        super("Training.Prune");
    }

    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        WmiMathDocumentView view = getDocumentView(evt);
        if (view == null) {
            return;
        }

        PenTrainingController controller = PenTrainingControllerManager.getActiveController();
        // Only a character training controller has a database. A null or other controller fails
        // this test, so the command quietly does nothing.
        if (!(controller instanceof PenCharacterTrainingController)) {
            return;
        }
        PenCharacterDatabase database = ((PenCharacterTrainingController)controller).getCharacterDatabase();
        // Every child of the canvas is assumed to carry a String training key.
        WmiCompositeModel canvasModel = (WmiCompositeModel)view.getModel();
        boolean modelChanged = false;

        try {
            // The index advances only when a child is kept, because removeChild shifts the next
            // child into slot i. For example, with children A (kept), B (dropped) and C (kept):
            // i=0 keeps A and i becomes 1; B is removed and C moves to slot 1; C is kept and i
            // becomes 2, ending the loop.
            for (int i = 0; i < canvasModel.getChildCount();) {
                WmiModel model = canvasModel.getChild(i);

                if (!shouldKeepData(model, database)) {
                    canvasModel.removeChild(i);
                    modelChanged = true;
                } else {
                    ++i;
                }
            }
        } catch (WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }

        // A single update is issued after the loop rather than one per removal.
        if (modelChanged) {
            try {
                canvasModel.update("Prune");
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Looks up the first character's entity name and, if there is one, uses it instead of the
     * whole key. Otherwise the full key string is looked up. A non-negative id means the database
     * knows the character. A null or empty key makes charAt throw, and nothing here catches that.
     */
    private boolean shouldKeepData(WmiModel strokeCollection, PenCharacterDatabase database)
        throws WmiNoReadAccessException
    {
        WmiAttributeSet attributes = strokeCollection.getAttributesForRead();
        String s = (String)attributes.getAttribute(PenAttributeConstants.TRAINING_DATA_KEY);
        String entityName = WmiMathEntityNameMapper.getEntityName(s.charAt(0));
        if (entityName != null) {
            s = entityName;
        }

        int id = database.getCharacterID(s);

        if (id >= 0) {
            // Each decision is logged to standard output so a prune run can be audited.
            System.out.println("     Keeping: ch=" + s + " en=" + entityName);
        } else {
            System.out.println("*** Deleting: ch=" + s + " en=" + entityName);
        }

        return id >= 0;
    }
}
