/*
 * Shows a "Train" button on a pen canvas that switches between two modes. The first clicks train
 * the active PenTrainingController from the canvas. Once the canvas reports "_training-done", the
 * button relabels itself "Recognize", and later clicks send the canvas's stroke collection for
 * recognition. The mode lives in the per-button trainingDone flag. Model work runs under the
 * canvas write lock, which is released in finally, and the label change is deferred to the Swing
 * event thread.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.pen.controller.inline.PenInlineButtonControl;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PenTrainingButtonControl extends PenInlineButtonControl
{
    /**
     * Stays false until the canvas attribute confirms training, and selects which branch a click
     * takes.
     */
    private boolean trainingDone = false;

    public PenTrainingButtonControl() {
        super();
    }

    protected String getButtonName() {
        return "Train";
    }

    public JComponent createComponent() {
        JComponent control = super.createComponent();
        // The fixed size is what layout later reads back through getWidth and getHeight to place
        // the button.
        control.setSize(100, 40);
        return control;
    }

    public void actionPerformed(ActionEvent evt) {
        WmiModel model = getView().getModel();
        PenTrainingController controller = PenTrainingControllerManager.getActiveController();
        // Both a registered controller and a canvas model are required; otherwise the click only
        // prints a setup hint to stderr.
        if ((controller != null) && (model instanceof PenCanvasModel)) {
            try {
                // The lock is taken before the stroke collection is read, and finally releases it
                // even on the early return below.
                WmiModelLock.writeLock(model, true);

                PenCanvasModel canvas = (PenCanvasModel)model;
                PenStrokeCollectionModel strokeCollection = getStrokeCollection(canvas);
                if (!trainingDone) {
                    // perform training
                    PenTrainingCommand.trainModel(model, controller);
                    // trainModel reports nothing; only a canvas it marked trained switches the
                    // button to recognition, so an empty canvas can be trained later.
                    trainingDone = Boolean.TRUE.equals(canvas.getAttributesForRead().getAttribute("_training-done"));
                    if (!trainingDone) {
                        return;
                    }

                    // Decided while the lock is still held and captured as final, so the deferred
                    // runnable never reads the model.
                    final boolean insert = controller.shouldInsertNewInkRegion(strokeCollection);
                    // Runs after this method returns and the lock is released, so the command and
                    // relabel happen outside the model lock on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (insert) {
                                    WmiCommand.invokeCommand("Insert.TrainingCanvas");
                                }

                                ((AbstractButton)component).setText("Recognize");
                            }
                        });
                } else {
                    // perform recognition
                    controller.sendRecognitionRequest(strokeCollection);
                }
            } catch (WmiNoReadAccessException e) {
                // A read failure is only logged; trainingDone and the button text stay as they
                // were.
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(model);
            }
        } else {
            System.err.println("no active training controller");
            System.err.println("see com.tallezo.pen.controller.training.PenTrainingControllerManager#setActiveController()");
            System.err.println();
        }
    }

    /**
     * Finds the first descendant tagged STROKE_COLLECTION within the canvas's stroke layer and
     * casts it.
     */
    private PenStrokeCollectionModel getStrokeCollection(PenCanvasModel canvas)
        throws WmiNoReadAccessException
    {
        WmiCompositeModel container = canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
        WmiModel tmp = WmiModelUtil.findFirstDescendantOfTag(container, PenModelTag.STROKE_COLLECTION);
        return (PenStrokeCollectionModel)tmp;
    }

    public void layout(Rectangle parentBounds) {
        int w = component.getWidth();
        int h = component.getHeight();

        // Anchors the button to the bottom-right of the parent, for example a 100x40 button in
        // 500x300 bounds lands at x=390, y=235.
        setComponentPositionRelativeToView(parentBounds.width - w - 10, parentBounds.height - h - 25);
    }
}
