package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.event.ActionEvent;

/**
 * Recognizes the first stroke collection on the canvas ink layer.
 */
public class PenRecognitionCommit extends PenRecognitionCommand {

    public PenRecognitionCommit() {
        super("Recognition.Commit");
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiView activeView = (WmiView)getView(e);
        
        PenCanvasView canvasView = getActiveCanvasView(activeView);
        PenCanvasModel model = (PenCanvasModel)canvasView.getModel();
        
        WmiModel[] collInfo = new WmiModel[2];
        WmiCompositeModel inkLayer = model.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
        // Index 0 of layer 2 holds the ink to recognize.
        PenStrokeCollectionModel collection = (PenStrokeCollectionModel)inkLayer.getChild(0);

        // Can we do better than creating a new empty collection after getting the
        // collection to recognize? We seem to need the type of collection that
        // is correct for the ink layer. 
        try {
            // A new empty collection goes in at index 0 before recognition, so index 0 again holds
            // a collection and the one being recognized moves to index 1. If the insert fails, it
            // is logged and recognition still runs.
            inkLayer.addChild(new PenStrokeCollectionModel(collection.getDocument()), 0);
        }
        catch(WmiModelIndexOutOfBoundsException e1) {
            WmiErrorLog.log(e1);
        }

        WmiCandidateModel candidate = recognizeCollection(collection, collInfo);
        if (candidate == null) {
            // Nothing recognized (no ink, or no expression found): revert as for an empty result.
            model.getDocument().revertPendingUpdates();
            return;
        }
        // An empty result reverts the pending updates made by this command, including the insert
        // above.
        processResults(candidate, collInfo);
    }
}
