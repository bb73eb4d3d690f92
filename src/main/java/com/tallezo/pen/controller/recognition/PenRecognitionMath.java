/*
 * Recognizes handwritten math from a canvas's strokes or from a selection of strokes, and places
 * the best math candidate on the canvas. Each public entry point takes the canvas model's write
 * lock and gathers a stroke collection. It passes that collection to recognizeMath, which runs the
 * shared controller. It then calls showRecognitionResult to insert the result and issues one
 * document update. Manual runs also draw the recognized box tree, and a character picked in a box
 * popup flows through chooseCharacter and updateCharacterInRecognition, which re-parse the same
 * tree and redraw everything. Helpers also place a recognize button above the strokes and hand a
 * candidate string to the kernel.
 */
package com.tallezo.pen.controller.recognition;

import com.tallezo.client.KernelProxy;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.pen.connection.PenStrokeCollectionKernelAdapter;
import com.tallezo.pen.controller.inline.PenInlineComponentControl;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.controller.inline.PenInlinePanelControl;
import com.tallezo.pen.controller.insert.PenInsertMath;
import com.tallezo.pen.controller.recognition.inline.PenBoundingBoxRenderer;
import com.tallezo.pen.controller.recognition.inline.PenCharacterSelectionPopup;
import com.tallezo.pen.controller.recognition.inline.PenRecognizeButtonControl;
import com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportFormatter;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.recognition.structural.transform.PenGeometricBaselineConverter;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeCollectionView;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.util.Iterator;

public class PenRecognitionMath extends PenRecognitionCommand {
    
    /**
     * One controller is shared by every instance and every static entry point, so all math
     * recognitions go through the same object.
     */
    private static PenRecognitionController controller = new PenRecognitionController();
    
    /**
     * Constructor
     */
    public PenRecognitionMath() {
        // Command name under which this action is registered and its resources are looked up.
        super("Recognition.Math");
    }
    
    
    /**
     * Runs a manual recognition on the active canvas and does nothing when no canvas is active.
     * A character picked in a box's popup is put in and the expression is parsed again.
     */
    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenCanvasView activeCanvas = this.getActiveCanvasView(PenDocumentView.getActivePenDocumentView());
        if (activeCanvas != null) {
            PenRecognitionMath.recognizeAndInsertMath(activeCanvas, 
                                                      new PenCharacterSelectionPopup.SelectionListener() {
                                                          // The listener passes itself along, so the boxes
                                                          // redrawn after a pick keep reporting to this same
                                                          // listener; the stroke array argument is not used.
                                                          public void selectionChanged(PenTextCandidateBoxModel character, PenStrokeModel[] stroke, String value) {
                                                              chooseCharacter(character, value, activeCanvas, this);
                                                          }
                                                      }, 
                                                      true);
        }
    }
    
    /**
     * Recognizes the canvas's recognition strokes in place, without copying them. Returns the
     * candidate model, or null when the lock is refused, when an access exception is logged, or
     * when recognition yields nothing. The write lock on the canvas model covers recognition,
     * display and the document update, and the finally block releases it even after a logged
     * exception.
     */
    public static WmiCandidateModel recognizeAndInsertMath(PenCanvasView canvas, PenCharacterSelectionPopup.SelectionListener listener, boolean isManual) {
        PenStrokeCollectionView strokeView = getStrokesForRecognition(canvas);
        WmiCandidateModel candidateModel = null;

        WmiModel parent = canvas.getModel();
        // If the lock is not granted nothing runs, and null is returned.
        if (WmiModelLock.writeLock(parent, true)) {
            try {
                PenStrokeCollectionModel strokes = (PenStrokeCollectionModel)strokeView.getModel();
                candidateModel = PenRecognitionMath.recognizeMath(strokes, canvas, listener, isManual);
                WmiMathModel candidate = null;
                if (candidateModel != null) {
                    candidate = (WmiMathModel)candidateModel.getBestCandidate();
                }
                PenRecognitionMath.showRecognitionResult((PenCanvasModel)canvas.getModel(), strokes, candidate);      
                
                // A single update named "recognize math" follows the insertion, so the whole
                // recognition is recorded as one change.
                strokes.getDocument().update("recognize math");
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(parent);
            }
        }
        
        return candidateModel;
    }
    
    
    /**
     * Selection variant: the source document must be a PenDocumentView whose model is a
     * WmiMathDocumentModel. Copies of the selected strokes go into a fresh collection, so the
     * originals are left untouched. Views that are not strokes are skipped, and an empty selection
     * gives an empty collection.
     */
    public static WmiCandidateModel recognizeAndInsertMath(WmiAggregateSelection selection, PenCharacterSelectionPopup.SelectionListener listener, boolean isManual) {
        PenDocumentView documentView = (PenDocumentView)selection.getSourceDocument();
        WmiMathDocumentModel document = (WmiMathDocumentModel)documentView.getModel();
     
        PenCanvasView canvasView = PenRecognitionMath.getActiveCanvasView(documentView);
        // The lock is taken on the active canvas's model, because the result is inserted there
        // even though the strokes come from the selection.
        WmiModel parent = canvasView.getModel();
        WmiCandidateModel candidateModel = null;

        if (WmiModelLock.writeLock(parent, true)) {
            try {
                PenStrokeCollectionModel strokes = new PenStrokeCollectionModel(document);
        
                Iterator viewIter = selection.getViewIterator();        
                while (viewIter.hasNext()) {
                    Object viewObj = viewIter.next();
                    if (viewObj instanceof PenStrokeView) {
                        PenStrokeModel next = (PenStrokeModel)((PenStrokeView)viewObj).getModel();
                        strokes.appendChild(next.copyStroke(document));
                    }
                }
        
                candidateModel = PenRecognitionMath.recognizeMath(strokes, canvasView, listener, isManual);
                WmiMathModel candidate = null;
                if (candidateModel != null) {
                    candidate = (WmiMathModel)candidateModel.getBestCandidate();
                }
                PenRecognitionMath.showRecognitionResult((PenCanvasModel)canvasView.getModel(), strokes, candidate);
                      
                document.update("recognize math");
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(parent);
            }
        }
        
        return candidateModel;
    }
    

    /**
     * Runs the shared controller, which fills models. Slot 0 is read as the structural box tree.
     * Only manual runs draw bounding boxes and candidate popups, and only when a box tree came
     * back (an empty collection gives none).
     */
    private static WmiCandidateModel recognizeMath(PenCompositeBoxModel strokes, PenCanvasView canvas, PenCharacterSelectionPopup.SelectionListener listener, boolean isManual) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiCandidateModel candidateModel;
        // Two-slot array for the controller to fill; only slot 0, the box tree, is read below.
        WmiModel[] models = new WmiModel[2];
        long start = System.currentTimeMillis();
        candidateModel = controller.recognizeMath(strokes, models);
        long elapsedTime = System.currentTimeMillis() - start;
        
        if (isManual && models[0] != null) {
            outputResults((PenStructuralBoxModel)models[0], canvas, candidateModel, listener);
        }
        return candidateModel;
    }

    
    /**
     * Re-parses a box tree after one of its characters changed. It climbs from the character to
     * the topmost model, which must be a PenStructuralBoxModel, then runs post-geometric
     * structural recognition and parsing. If recognition gives no data, the candidate model stays
     * null. In that case the boxes are still redrawn, but showRecognitionResult leaves the
     * previous result in place. This method takes no lock itself; chooseCharacter calls it while
     * holding the canvas lock.
     */
    public static WmiCandidateModel updateCharacterInRecognition(PenTextCandidateBoxModel character, PenCanvasView canvas, PenCharacterSelectionPopup.SelectionListener listener) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // replace the candidate for the character with the new selection
        WmiModel root = character;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        PenRecognitionData data = PenRecognizerFactory.getStructuralRecognizer().recognizePostGeometric((PenStructuralBoxModel)root);
        WmiCandidateModel candidateModel = null;
        if (data != null) {
            // The parsed candidates are built in the same document as the box tree.
            candidateModel = PenRecognizerFactory.getStructuralParser().parse(data, root.getDocument());
        }

        // clear out the existing inline controls
        canvas.removeAllInlineControls();
        // Inline controls are cleared first, so the redrawn boxes are the only ones on the canvas;
        // passing the listener on keeps further picks working.
        outputResults((PenStructuralBoxModel)root, canvas, candidateModel, listener);
        PenStrokeCollectionView strokeView = getStrokesForRecognition(canvas);
        // The result is shown against the canvas's current recognition strokes; a null candidate
        // model passes null, which makes showRecognitionResult return at once.
        PenRecognitionMath.showRecognitionResult((PenCanvasModel)canvas.getModel(), (PenStrokeCollectionModel)strokeView.getModel(), candidateModel != null ? (WmiMathModel)candidateModel.getBestCandidate() : null);
        
        return candidateModel;
    }

    
    /**
     * Replaces the character's candidates by the picked value, then parses again and shows the
     * result, under the canvas's write lock, as one "choose character" update.
     */
    private static void chooseCharacter(PenTextCandidateBoxModel character, String value, PenCanvasView canvas, PenCharacterSelectionPopup.SelectionListener listener) {
        WmiModel canvasModel = canvas.getModel();
        if (WmiModelLock.writeLock(canvasModel, true)) {
            try {
                Rectangle bounds = character.getBounds();
                // All previous candidates are removed, so the picked value becomes the character's
                // only child.
                character.removeChildren(0, character.getChildCount());
                // The new text box keeps the old bounds; the two computed numbers are the bottom
                // edge and the vertical middle. For example, y=100 and height=31 give 131 and 115,
                // because integer division truncates.
                character.appendChild(new PenTextBoxModel(character.getDocument(), value, bounds, bounds.y + bounds.height, bounds.y + bounds.height / 2));
                updateCharacterInRecognition(character, canvas, listener);
                canvasModel.getDocument().update("choose character");
            } catch (WmiNoReadAccessException | WmiNoWriteAccessException | WmiNoUpdateAccessException | WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(canvasModel);
            }
        }
    }

    private static void outputResults(PenStructuralBoxModel root, PenCanvasView canvas, WmiCandidateModel candidateModel, PenCharacterSelectionPopup.SelectionListener listener) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // The renderer draws the tree as returned by baseline preprocessing, not the raw root, and
        // reports popup picks to the listener.
        PenStructuralBoxModel preprocessedModel = PenGeometricBaselineConverter.preprocess(root);
        PenBoundingBoxRenderer renderer = new PenBoundingBoxRenderer(preprocessedModel, listener);
        // The boxes of an earlier recognition on this canvas give way to the new ones.
        canvas.removeAllInlineControlsOfClass(PenBoundingBoxRenderer.class);
        canvas.addInlineControl(renderer);
    }
    
    /**
     * Does nothing when candidate is null. Otherwise composite layer 0 is emptied and made
     * visible, and the math container is inserted at the fixed position (10, 10). Each result
     * therefore replaces the last one rather than stacking up.
     */
    public static void showRecognitionResult(PenCanvasModel canvas, PenBoundingBoxModel root, WmiMathModel candidate) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // verify valid arguments
        if (candidate == null) {
            return;
        }
        
        // clear the composite layer and insert the new container
        int layerIndex = 0;
        canvas.clearCompositeLayer(layerIndex);
        canvas.setLayerVisibility(layerIndex, true);
        root.getBounds();
        PenInsertMath.insertMathContainer(canvas, candidate, 10, 10);
    }

    
    /**
     * Places a recognize button in an inline panel above the recognition strokes.
     */
    public static void showRecognizeButton(PenCanvasView canvas) throws WmiNoReadAccessException {
        // get rid of the recognize button's panel first
        for (int i = 0; i < canvas.getInlineControlCount(); i++) {
            PenInlineControl control = canvas.getInlineControl(i);
            if (control instanceof PenInlinePanelControl) {
                canvas.removeInlineControl(control);
                // Only the first inline panel found is removed before a new one is added, so
                // repeated calls leave one panel instead of stacking several.
                break;
            }
        }
        Rectangle position = getBoundsOfRecognitionStrokes(canvas);

        // create and position the recognition button
        PenRecognizeButtonControl button = new PenRecognizeButtonControl();
        PenInlinePanelControl panel = new PenInlinePanelControl(new PenInlineComponentControl[] { button });
        canvas.addInlineControl(panel);
        // The panel sits 70 units above the top of the stroke bounds: strokes whose top is at
        // y=200 put it at y=130, aligned with their left edge.
        panel.setComponentPositionRelativeToView(position.x, position.y - 70);
    }
    
    
    public static void evaluate(PenCanvasView canvas, WmiMathModel candidate) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenDocumentModel document = (PenDocumentModel)canvas.getModel().getDocument();
        Object candidateModel = null; 
        String candidateString = null;
        if (candidateModel instanceof PenTextBoxModel) {
            candidateString = ((PenTextBoxModel)candidateModel).getContents();
        }
        if (candidateString != null) {
            KernelProxy proxy = KernelProxy.getInstance();
            PenStrokeCollectionView strokeView = getStrokesForRecognition(canvas);
            // The candidate text goes to the kernel identified by the document, together with an
            // adapter over the canvas's recognition strokes.
            proxy.evaluate(document.getKernelID(), new PenStrokeCollectionKernelAdapter(strokeView), candidateString);
        }
    }
    
    
    /**
     * For manual runs, prints the box tree as XML, then always prints a timing line. For example,
     * 3 strokes and 1500 ms print "Recognition of 3 strokes took 1.5 seconds."
     */
    private static void outputResults(PenCompositeBoxModel root, int totalStrokes, long elapsedTime, boolean isManual) throws WmiFormatException, WmiNoReadAccessException {
        // format the model
        if (isManual) {
            PenStructuralBoxXMLExportFormatter formatter = new PenStructuralBoxXMLExportFormatter();
            StringWriter writer = new StringWriter();
            formatter.format(writer, root);
            System.out.println(writer.toString());
        }
        
        // get the strokes and elapsed time information
        String strokeMessage = Integer.toString(totalStrokes) + " stroke";
        // Only a count of exactly 1 stays singular, so 0 prints as "0 strokes".
        if (totalStrokes != 1) {
            strokeMessage = strokeMessage + "s";
        }
        System.out.println("Recognition of " + 
                           strokeMessage + 
                           " took " + 
                           ((double)elapsedTime / 1000.0) + " seconds.\n");
    }
}
