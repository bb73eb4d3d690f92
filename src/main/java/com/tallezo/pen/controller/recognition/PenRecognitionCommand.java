/*
 * Shared base for the pen recognition commands: it finds the canvas a command acts on, gathers ink
 * into a stroke collection, runs math recognition on it, and then either commits or rolls back the
 * pending document changes. A command gets the canvas with getActiveCanvasView, picks or builds a
 * collection, and passes it to recognizeCollection with a two-slot array. It then hands the
 * candidate and that same array to processResults. Slot 0 of the array carries the recognizer's
 * extra result model, and whether it is null decides between update and revert. Commands are
 * enabled only while a canvas can be found.
 */
package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenHierarchalPositionMarker;
import com.tallezo.pen.view.PenStrokeCollectionView;

import java.awt.Rectangle;
import java.util.Iterator;

public abstract class PenRecognitionCommand extends PenCommand {

	public static final String RESOURCES = "com.tallezo.pen.controller.recognition.resources.Recognition";

    public PenRecognitionCommand(String commandKey) {
        super(commandKey);
    }

    protected String getResourcePath() {
        return PenRecognitionCommand.RESOURCES;
    }

    public boolean isEnabled(WmiView view) {
        return super.isEnabled(view) && getActiveCanvasView(view) != null;
    }

    /**
     * Returns null when the view's document view is not a PenDocumentView, and isEnabled then
     * reports false.
     */
    public static PenCanvasView getActiveCanvasView(WmiView view) {
        PenCanvasView canvasView = null;
        if (view.getDocumentView() instanceof PenDocumentView) {
            canvasView = getActiveCanvasView((PenDocumentView)view.getDocumentView()); 
        }        
        return canvasView;
    }

    /**
     * With a position marker, the canvas is the marked view itself or its nearest PenCanvasView
     * ancestor. Without a marker, it falls back to the first PenCanvasView found below the
     * document view. Either branch may yield null.
     */
    public static PenCanvasView getActiveCanvasView(PenDocumentView docView) {
        PenCanvasView canvasView = null;
        PenHierarchalPositionMarker marker = docView.getHierarchalPositionMarker();
        WmiPositionedView pView = null;

        if (marker != null) {
            pView = marker.getView();
            if (pView instanceof PenCanvasView) {
                canvasView = (PenCanvasView) pView;
            }
            else {
                canvasView = (PenCanvasView)WmiViewUtil.findAncestorOfClass(pView, PenCanvasView.class);
            }
        }
        else {
            canvasView = (PenCanvasView)WmiViewUtil.findFirstDescendantOfClass(docView, PenCanvasView.class);
        }
        
        return canvasView;
    }
    
    public static PenStrokeCollectionView getStrokesForRecognition(PenCanvasView canvasView) {
        // Takes the first stroke collection on composite layer 2, the one new ink is drawn into
        // (Commit puts a fresh one at index 0). Returns null if that layer holds no collection.
        return (PenStrokeCollectionView)WmiViewUtil.findFirstDescendantOfClass(canvasView.getCompositeLayer(PenCanvasModel.STROKE_LAYER), PenStrokeCollectionView.class);
    }
    
    public static Rectangle getBoundsOfRecognitionStrokes(PenCanvasView canvasView) throws WmiNoReadAccessException {
        PenStrokeCollectionView strokesForRec = PenRecognitionCommand.getStrokesForRecognition(canvasView);
        return ((PenStrokeCollectionModel)strokesForRec.getModel()).getBounds();
    }
        
    /**
     * Returns null and leaves the collection untouched when it is null or has no children.
     * Otherwise it runs the structural recognizer and parser through a new
     * PenRecognitionController. It marks the collection "rec-done" = "true" whether or not
     * anything was found, and appends collInfo[0] as a child when recognition filled it. A null
     * collInfo is replaced by a local two-slot array, so the caller then cannot read slot 0.
     */
    protected static WmiCandidateModel recognizeCollection(PenStrokeCollectionModel collection, WmiModel[] collInfo) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiCandidateModel candidate = null;
        if (collection != null && collection.hasChildren()) {
            if (collInfo == null) {
                collInfo = new WmiModel[2];
            }
            PenRecognitionController ctrl = new PenRecognitionController();
            candidate = ctrl.recognizeMath(collection, collInfo);
            collection.addAttribute("rec-done", "true");
            if (collInfo[0] != null) {
                collection.appendChild(collInfo[0]);
            }
        }
        return candidate;
    }

    /**
     * Builds an empty collection in the selection's source document. For an aggregate selection,
     * each selected view's model is detached from its parent and appended, in iterator order. Any
     * other selection kind yields an empty collection.
     */
    protected static PenStrokeCollectionModel createCollection(WmiSelection sel) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentModel docModel = (WmiMathDocumentModel)sel.getSourceDocument().getModel();
        PenStrokeCollectionModel collection = new PenStrokeCollectionModel(docModel);

        if (sel instanceof WmiAggregateSelection) {
            Iterator it = ((WmiAggregateSelection)sel).getViewIterator();
            while (it.hasNext()) {
                WmiView view = (WmiView)it.next();
                WmiModel model = view.getModel();
                try {
                    model.getParent().removeChild(model);
                }
                catch(WmiModelIndexOutOfBoundsException mioobe) {
                    WmiErrorLog.log(mioobe);
                    continue;
                }
                collection.appendChild(model);
            }
        }

        return collection;
    }

    /**
     * When collInfo[0] holds a result, pending changes are committed as one "Recognition" update.
     * Otherwise all pending updates are reverted, which also undoes any collection swap or
     * regrouping the command made first. Both branches reach the document through candidate, so
     * callers pass a non-null candidate.
     */
    protected static void processResults(WmiCandidateModel candidate, WmiModel[] collInfo) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (candidate != null && candidate.getBestCandidate() != null) {
            
        }
        if (collInfo[0] != null) {
            System.out.println("Recognition result for latest commit:");
            System.out.println(collInfo[0]);

            // Only update the document model once (for this command) there is a known 
            // recognition result.
            try {
                // An update failure is only logged, and the pending changes are then neither
                // committed nor reverted here.
                candidate.getDocument().update("Recognition");
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            }
        }
        else {
            // No result from recognition, so clean up the document 
            System.out.println("Recognition result was NULL for latest commit.");
            System.out.println("Reverting to state prior to recognition request.");
            candidate.getDocument().revertPendingUpdates();
        }
    }
}
