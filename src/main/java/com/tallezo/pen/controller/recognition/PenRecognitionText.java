/*
 * Recognizes the active canvas's strokes as text and replaces them with a text container.
 * doCommand fetches the recognition strokes and passes them to the character recognizer.
 * processResults then inserts the best candidate at the strokes' position and removes the strokes.
 * The recognizer is loaded into static state by each constructor, and isEnabled keeps the command
 * disabled when that loading failed.
 */
package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.insert.PenInsertText;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeCollectionView;

import java.awt.event.ActionEvent;

/**
 * Defines a character recognition action
 */
public class PenRecognitionText extends PenRecognitionCommand {
    /**
     * Static and shared by all instances; each construction loads it again and overwrites the
     * previous value.
     */
    private static PenCharacterRecognizer recognizer = null;

    /**
     * Reflects the last construction only; isEnabled reads it, so a failed load greys out the
     * command for every instance.
     */
    private static boolean didRecognizerLoad = false;
    
    public PenRecognitionText() {
        super("Recognition.Text");
        
        try {
            recognizer = PenRecognizerFactory.getTextCharacterRecognizer();
            didRecognizerLoad = true;
        } catch (Exception ex){
          // Any exception while loading is caught, so construction still succeeds and the command
          // is simply disabled.
          didRecognizerLoad = false;
        }        
    }


    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenDocumentView documentView = PenDocumentView.getActivePenDocumentView();
        PenCanvasView canvas = getActiveCanvasView(documentView);
        if (canvas != null) {
            PenStrokeCollectionView strokeView = this.getStrokesForRecognition(canvas);
            if (strokeView != null) {
                PenStrokeCollectionModel strokes = (PenStrokeCollectionModel)strokeView.getModel();

                // The recognizer is reached through getCharacterRecognizer, so a subclass can
                // supply another recognizer by overriding it.
                WmiModel results = getCharacterRecognizer().recognize(strokes);
                processResults(results, strokes);
            }
        }
    }
    
    
    public boolean isEnabled(WmiView view){
      return didRecognizerLoad && super.isEnabled(view);
    }
        
        
    protected PenCharacterRecognizer getCharacterRecognizer() {
        return recognizer;
    }
    

    /**
     * Inserts the best text candidate on composite layer 0 of the page that holds the strokes,
     * then removes those strokes. Strokes that are not inside a page, or no result (an
     * unavailable recognizer), leave everything unchanged.
     */
    protected void processResults(WmiModel results, WmiModel originalStroke) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiCandidateModel model = (WmiCandidateModel)results;
        PenCanvasModel pageModel = (PenCanvasModel)WmiModelUtil.findAncestorOfTag(originalStroke, PenModelTag.PAGE);
        if (pageModel != null && model != null) {
            PenTextBoxModel bestCandiate = (PenTextBoxModel)model.getBestCandidate();
            WmiCompositeModel targetContainer = pageModel.getCompositeLayer(PenCanvasModel.COMPONENT_LAYER);
            
            WmiAttributeSet attributes = originalStroke.getAttributesForRead();
            // Position comes from the stroke collection's x and y attributes; a missing attribute
            // falls back to 75 or 50, and the container size is always 300 by 150.
            Integer x = (Integer)attributes.getAttribute("x");
            Integer y = (Integer)attributes.getAttribute("y");

            PenInsertText.insertTextContainer(
                targetContainer, 
                bestCandiate.getContents(),
                (x != null)? x.intValue() : 75,
                (y != null)? y.intValue() : 50,
                300,
                150);
            
            
            // The text is inserted before the strokes are removed, so if removal fails the
            // exception is logged and the new text and the strokes both stay.
            try {
                // remove the original strokes from the document
                WmiCompositeModel parent = (WmiCompositeModel)originalStroke.getParent();
                parent.removeChild(originalStroke);
                PenDocumentModel document = (PenDocumentModel)originalStroke.getDocument();
                // A single update named "Recognize Text" records the change after the strokes are
                // detached.
                document.update("Recognize Text");
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            }
        }
    }
}
