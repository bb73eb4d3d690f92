package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.event.ActionEvent;

/**
 * The constructor is private, so only the nested classes can extend this. When hint is non-null, it
 * is set as the candidate's "rec-hint" attribute.
 */
public abstract class PenRecognitionGroupSelection extends PenRecognitionCommand {
    private String hint = null;
    
    private PenRecognitionGroupSelection(String commandKey, String hint) {
        super(commandKey);
        this.hint = hint;
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiView activeView = (WmiView)getView(e);
        PenCanvasView canvasView = getActiveCanvasView(activeView);
        PenCanvasModel model = (PenCanvasModel)canvasView.getModel();        
        WmiModel[] collInfo = new WmiModel[2];
        
        WmiSelection selection = canvasView.getDocumentView().getSelection();
        if (selection == null) {
            // Nothing is selected, so there is nothing to group.
            return;
        }
        
        // The selected models move into a new collection. It is appended to ink layer 2, after
        // the collection that new ink goes into.
        PenStrokeCollectionModel collection = createCollection(selection);
        WmiCompositeModel inkLayer = model.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
        inkLayer.appendChild(collection);
        
        WmiCandidateModel candidate = recognizeCollection(collection, collInfo);
        if (candidate == null) {
            // Nothing recognized (no strokes selected, or no expression found): undo the regrouping.
            model.getDocument().revertPendingUpdates();
            return;
        }
        if (hint != null) {
            candidate.addAttribute("rec-hint", hint);
        }
        processResults(candidate, collInfo);
    }
    
    /**
     * Groups the selection with no hint attribute.
     */
    public static class ExpressionGroup extends PenRecognitionGroupSelection {
        public ExpressionGroup() {
            super("Recognition.Group.Expression", null);
        }
    }
    
    public static class SubscriptGroup extends PenRecognitionGroupSelection {
        public SubscriptGroup() {
            super("Recognition.Group.Subscript", "rec-hint-sub");
        }
    }
    

    public static class SuperscriptGroup extends PenRecognitionGroupSelection {
        public SuperscriptGroup() {
            super("Recognition.Group.Super", "rec-hint-super");
        }
    }
}
