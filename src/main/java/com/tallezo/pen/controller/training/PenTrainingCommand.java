/*
 * Base class for Training menu commands, plus the shared trainModel routine. trainModel accepts a
 * stroke collection, a canvas, or any ancestor model and resolves both the stroke collection and
 * its training canvas from it. It then sends the strokes to the controller under the canvas's
 * training key, but only once per canvas. A canvas attribute records that this has happened, and a
 * document update publishes it. All of this runs under a write lock that is released only if it
 * was obtained.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenAttributeConstants;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;

public abstract class PenTrainingCommand extends PenCommand
{
    /**
     * PenTrainingMenu builds its menu from this same path.
     */
    public static final String RESOURCES = "com.tallezo.pen.controller.training.resources.Training";

    public PenTrainingCommand(String id)
    {
        super(id);
    }

    protected String getResourcePath()
    {
        return RESOURCES;
    }

    /**
     * Any failure, including a lookup that yields null, is logged or printed, never thrown, so
     * callers cannot tell whether training happened.
     */
    public static void trainModel(WmiModel model, PenTrainingController controller)
    {
        PenCanvasModel canvasModel = null;
        PenStrokeCollectionModel strokeCollection = null;
        boolean writeLocked = false;

        try {
            // If the lock is refused, the method returns at once. The flag makes the finally block
            // unlock only when this call actually took the lock.
            writeLocked = WmiModelLock.writeLock(model, false);
            if (!writeLocked) {
                return;
            }

            // The canvas is found by searching upward for TRAINING_CANVAS, while the stroke
            // collection is found by searching downward. Which direction is used depends on the
            // kind of model passed in.
            if (model instanceof PenStrokeCollectionModel) {
                strokeCollection = (PenStrokeCollectionModel)model;
                canvasModel = (PenCanvasModel)WmiModelUtil.findAncestorOfTag(model, PenModelTag.TRAINING_CANVAS);
            }
            else if (model instanceof PenCanvasModel) {
                canvasModel = (PenCanvasModel)model;

                WmiCompositeModel penLayer = canvasModel.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
                strokeCollection = (PenStrokeCollectionModel)WmiModelUtil.findFirstDescendantOfTag(penLayer, PenModelTag.STROKE_COLLECTION);
            }
            else {
                // For any other model, the stroke collection is found first and the canvas is then
                // looked up from that collection.
                strokeCollection = (PenStrokeCollectionModel)WmiModelUtil.findFirstDescendantOfTag(model, PenModelTag.STROKE_COLLECTION);
                canvasModel = (PenCanvasModel)WmiModelUtil.findAncestorOfTag(strokeCollection, PenModelTag.TRAINING_CANVAS);
            }

            // An empty collection sends nothing and prints nothing.
            if (strokeCollection.getChildCount() > 0) {
                if (controller != null) {
                    WmiAttributeSet attributes = canvasModel.getAttributesForRead();
                    Object trainingKey = attributes.getAttribute(PenAttributeConstants.TRAINING_DATA_KEY);
                    Object previouslyTrained = attributes.getAttribute("_training-done");

                    // Training happens only when the canvas carries a training key and has not
                    // already been marked. The marker is set after sending, so a second call on
                    // the same canvas does nothing.
                    if ((trainingKey != null) && (!Boolean.TRUE.equals(previouslyTrained))) {
                        controller.sendTrainingData(trainingKey, strokeCollection);
                        canvasModel.addAttribute("_training-done", Boolean.TRUE);
                        // A single update publishes the new attribute to the document.
                        canvasModel.getDocument().update("train all");
                    }
                } else {
                    System.err.println("no active training controller");
                    System.err.println("see com.tallezo.pen.controller.training.PenTrainingControllerManager#setActiveController()");
                    System.err.println();
                }
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        } catch (NullPointerException e) {
            System.err.println("caught null pointer exception -- continuing");
        } finally {
            // Pairs with the conditional lock taken at the start of the method.
            if (writeLocked) {
                WmiModelLock.writeUnlock(model);
            }
        }
    }
}
