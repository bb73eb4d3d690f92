package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerFactory;
import com.tallezo.pen.recognition.database.PenRecognitionData;

/**
 * The <CODE>PenRecognitionController</CODE> class is used to recognize
 * collections of digital ink as text or mathematical expressions.
 *
 */
public class PenRecognitionController {
    /**
     * Instantiates a new <CODE>PenRecognitionController</CODE> with no database
     * set.
     */
    public PenRecognitionController() {
		// With no database path, the default factory recognizer is used when text recognition
		// first needs one.
		this(null);
    }


    /**
     * Instantiates a new <CODE>PenRecognitionController</CODE> with the
     * specified database path.
     * Note, this simply passes the database path to
     * the <CODE>PenCharacterRecognizerFactory</CODE> for instantiating a 
     * <CODE>PenCharacterRecognizer</CODE> when needed.
     *
     * @param dbStr the path of the database
     */
    public PenRecognitionController(String dbStr) {
		this.database = dbStr;
    }


    /**
     * Each call starts its own thread. It is a daemon so unfinished recognition does not keep the
     * JVM alive at exit. Runs on one controller are serialized in RecognitionRunnable.run.
     */
    private void recognizeOnBackgroundThread(PenCompositeBoxModel box, PenRecognitionResultListener prrl, boolean recognizeWmiMath) {
    	RecognitionRunnable recRun = new RecognitionRunnable(box, prrl, recognizeWmiMath);
    	Thread t = new Thread(recRun);
    	t.setName("recognition thread");
    	t.setDaemon(true);
    	t.start();
    }
    
    
    /**
     * This method recognizes the text of a collection of ink on a separate thread.
     * The result is received through the <CODE>PenRecognitionResultListener</CODE>.
     * @param collection the collection of ink which will have its text recognized
     * @param prrl the listener for the recognition results. 
     */
    public void recognizeText(PenStrokeCollectionModel collection,
							  PenRecognitionResultListener prrl) {
    	recognizeOnBackgroundThread(collection, prrl, false);
    }


    /**
     * Recognizes the text of a selection of ink. The return value is immediately
     * returned instead of through the <CODE>PenRecognitionResultListener</CODE>
     * @param collection the selection of ink which will have its text recognized
     * @return returns a WmiCandidateModel with the matching candidate expressions
     */
    public WmiCandidateModel recognizeText(PenStrokeCollectionModel collection)
    	throws WmiNoReadAccessException, WmiNoWriteAccessException {
		// The character recognizer is created once per controller and then reused. An
		// initialization failure is logged and rethrown unchecked; on a background thread that is
		// caught and the listener receives null.
		if (this.charRecognizer == null) {
	    	try {
                if (this.database != null) {
                    this.charRecognizer = PenCharacterRecognizerFactory.getMathCharacterRecognizer(this.database);
                }
                else {
	    		    this.charRecognizer = PenRecognizerFactory.getMathCharacterRecognizer();
                }
	    	}
	    	catch(PenRecognizerInitializationException prie) {
                WmiErrorLog.log(prie);
                throw new RuntimeException("PenRecognizerInitializationException: " + prie.getLocalizedMessage());
	    	}
		}

		return charRecognizer.recognize(collection);
    }
    
    
    /**
     * Recognizes the mathematical notation of a selection of ink. That is,
     * any collection of ink which may semantically specify a Maple mathematical
     * expression will be considered. Note that the result may have ambiguities
     * in the candidate expressions, though there should be a single best matching
     * candidate. The recognition will be done on a separate thread, so the result
     * is received through the <CODE>PenRecognitionResultListener</CODE>.
     * @param collection the selection of ink which will be recognized
     * @param prrl the callback to which the matching candidate expressions are given
     */
    public void recognizeMath(PenCompositeBoxModel collection,
							  PenRecognitionResultListener prrl) {
    	recognizeOnBackgroundThread(collection, prrl, true);
    }
    

    /**
     * This method recognizes the mathematical notation of a selection of ink.
     * That is, any collection of ink which may semantically specify a Maple mathematical
     * expression will be considered. Note that the result may have ambiguities
     * in the candidate expressions, though there should be a single best matching
     * candidate. This method returns the resulting WmiCandidateModel immediately.
     * @param collection the selection of ink which will be recognized
     */
    public WmiCandidateModel recognizeMath(PenCompositeBoxModel collection)
    	throws WmiNoReadAccessException, WmiNoWriteAccessException {
    	return recognizeMath(collection, (WmiModel[]) null);
    }
    


    /**
     * areAllGoodStrokes goes straight to the structural recognizer and may be null, as the
     * one-argument overload passes it. Returns null when the recognizer yields no data. Otherwise
     * the parser builds the candidate in the collection's document.
     */
    public WmiCandidateModel recognizeMath(PenCompositeBoxModel collection, WmiModel[] areAllGoodStrokes)
    	throws WmiNoReadAccessException, WmiNoWriteAccessException {

	    WmiCandidateModel result = null;

	    PenRecognitionData recData =
	    	PenRecognizerFactory.getStructuralRecognizer().recognize(collection, areAllGoodStrokes);
	    
	    if (recData != null) {
			result = PenRecognizerFactory.getStructuralParser().parse(recData, collection.getDocument());
	    }
	    
	    return result;
    }

    /**
     * Carries one recognition request to the background thread and reports it to the listener.
     */
    private class RecognitionRunnable implements Runnable {
    	private PenCompositeBoxModel model;
    	private PenRecognitionResultListener listener;
    	private boolean recognizeMath;
    	
    	public RecognitionRunnable(PenCompositeBoxModel model, PenRecognitionResultListener listener, boolean recognizeMath) {
    		this.model = model;
    		this.listener = listener;
    		this.recognizeMath = recognizeMath;
    	}

		public void run() {
			WmiCandidateModel result = null;
			// Locking the controller stops two background runs from recognizing at once or racing
			// the lazy creation of charRecognizer.
			synchronized (PenRecognitionController.this) {
				// If the write lock is not obtained, recognition is skipped and the listener still
				// receives null.
				if (WmiModelLock.writeLock(model, false)) {
					try {
						if (recognizeMath) {
							result = PenRecognitionController.this.recognizeMath(model);
						} else {
							// The text path only receives stroke collections, because
							// recognizeText(collection, prrl) is its only caller.
							result = PenRecognitionController.this.recognizeText((PenStrokeCollectionModel)model);
						}
					} catch (WmiNoReadAccessException e) {
						WmiErrorLog.log(e);
					} catch (WmiNoWriteAccessException e) {
						WmiErrorLog.log(e);
					} catch (RuntimeException e) {
						// log runtime errors so the listener is still notified
						WmiErrorLog.log(e);
					} finally {
						// Unlocks even when recognition throws, so the model is never left
						// write-locked.
						WmiModelLock.writeUnlock(model);
					}
				}
			}
			// Called once per run on the background thread, outside the lock. Any logged failure
			// or missed lock arrives as a null result.
			this.listener.processRecognitionResult(model, result);
		}
    }
    
    
    private String database;
    private PenCharacterRecognizer charRecognizer = null;
}
