/*
 * Provides the canvas model used for pen character training. Its attribute set extends the 2D
 * canvas attributes with training data, training details, a training-done flag, a recognition-done
 * flag and a recognition hint. Reads and writes by name first try PenAttributeConstants.locateKey
 * and otherwise fall back to the canvas set. Before delegating to the parent, update checks
 * whether the training data is "?" or empty. If so, it rebuilds the data from the active character
 * training controller's database, using the entry whose description equals the training details.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasAttributeKeys;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasAttributeSet;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingController;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.util.Enumeration;

public class PenTrainingCanvasModel extends PenBorderCanvasModel {

    public PenTrainingCanvasModel(WmiMathDocumentModel doc) {
        super(doc);
    }

    /**
     * Makes getAttributes return a TrainingCanvasAttributeSet, which update relies on when it
     * casts.
     */
    protected WmiAttributeSet createCompatibleAttributeSet() {
        return new TrainingCanvasAttributeSet();
    }

    public WmiModelTag getTag() {
        return PenModelTag.TRAINING_CANVAS;
    }

    /**
     * The three training values and the recognition values live in plain fields, reached either
     * through the getters and setters or through the WmiAttributeKey objects that locateKey
     * returns.
     */
    public static class TrainingCanvasAttributeSet extends G2DCanvasAttributeSet {

        /**
         * Fifteen keys: eleven standard canvas keys followed by four pen keys. They fix both the
         * attribute count and the order of every KeyEnumeration.
         */
        public static final WmiAttributeKey[] ALL_KEYS = {
            G2DCanvasAttributeKeys.BOUNDS_X_KEY,
            G2DCanvasAttributeKeys.BOUNDS_Y_KEY,
            G2DCanvasAttributeKeys.BOUNDS_WIDTH_KEY,
            G2DCanvasAttributeKeys.BOUNDS_HEIGHT_KEY,
            G2DCanvasAttributeKeys.CANVAS_BACKGROUND_COLOR_KEY,
            G2DCanvasAttributeKeys.CANVAS_GRID_COLOR_KEY,
            G2DCanvasAttributeKeys.CANVAS_SHOW_HORIZONTAL_GRID_KEY,
            G2DCanvasAttributeKeys.CANVAS_SHOW_VERTICAL_GRID_KEY,
            G2DCanvasAttributeKeys.CANVAS_GRID_HORIZONTAL_SPACING_KEY,
            G2DCanvasAttributeKeys.CANVAS_GRID_VERTICAL_SPACING_KEY,
            G2DCanvasAttributeKeys.CANVAS_OPACITY_KEY,
            PenAttributeConstants.TRAINING_DATA_KEY,
            PenAttributeConstants.TRAINING_DATA_DETAILS_KEY,
            PenAttributeConstants.RECOGNITION_COMPLETE_KEY,
            PenAttributeConstants.RECOGNITION_HINT_KEY,
        };
        
        private String trainingData;
		private String trainingDetails;
		private boolean recognitionDone;
		private Object hint;
		/**
		 * Not listed in ALL_KEYS, so a copy made by key enumeration alone does not carry it;
		 * addAttributes copies it directly.
		 */
		private boolean trainingDone;

        /**
         * The training data, details and done flag are copied directly (the done flag is not among
         * ALL_KEYS). The recognition flag and the hint are copied only through super.addAttributes.
         */
        public void addAttributes(WmiAttributeSet attrs) {
            super.addAttributes(attrs);
            
            if(attrs instanceof TrainingCanvasAttributeSet){
    			TrainingCanvasAttributeSet a = (TrainingCanvasAttributeSet)attrs;	
            	this.trainingData = a.trainingData;
            	this.trainingDetails = a.trainingDetails;
            	this.trainingDone = a.trainingDone;
            }
        }

        /**
         * Always 15, matching ALL_KEYS.
         */
        public int getAttributeCount() {
            return ALL_KEYS.length;
        }

        public Enumeration getAttributeNames() {
            return new KeyEnumeration();
        }

        /**
         * Yields the same sequence as getAttributeNames without needing an instance.
         */
        public static Enumeration getKeyEnumeration() {
            return new KeyEnumeration();
        }

        /**
         * Names that locateKey cannot resolve (e.g. the recognition results) are kept by the
         * canvas attribute set.
         */
        public void addAttribute(Object name, Object value) {
            WmiAttributeKey buttonKey = PenAttributeConstants.locateKey(name);
            if (buttonKey != null) {
                buttonKey.setValue(this, value);
            } else {
                super.addAttribute(name, value);
            }
        }

        /**
         * Names that locateKey cannot resolve are read from the canvas attribute set.
         */
        public Object getAttribute(Object name) {
            Object value = null;
            WmiAttributeKey buttonKey = PenAttributeConstants.locateKey(name);
            if (buttonKey != null) {
                value = buttonKey.getValue(this);
            } else {
                value = super.getAttribute(name);
            }
            return value;
        }

		public Object getHint() {
			return hint;
		}

		public void setHint(Object o) {
			hint=o;
		}

		public boolean isRecognitionDone() {
			return recognitionDone;
		}

		public void setRecognitionDone(boolean done) {
			recognitionDone = done;
		}

		public String getTrainingData() {
			return trainingData;
		}

		public void setTrainingData(String data) {
			trainingData=data;
		}

		public String getTrainingDetails() {
			return trainingDetails;
		}

		public void setTrainingDetails(String details) {
			trainingDetails=details;
		}

		public boolean isTrainingDone() {
			return trainingDone;
		}

		public void setTrainingDone(boolean done) {
			trainingDone = done;
		}

        /**
         * Starts at the first key for each new instance. nextElement past the last key throws
         * ArrayIndexOutOfBoundsException.
         */
        private static class KeyEnumeration implements Enumeration {

            int i = 0;

            public boolean hasMoreElements() {
                    return (i < ALL_KEYS.length);
            }

            public Object nextElement() {
                    return ALL_KEYS[i++];
            }
        }
    }

	/**
	 * Any repair runs before super.update, so the parent sees the rewritten training data.
	 */
	public void update(String key) throws WmiNoUpdateAccessException {
		try{
			TrainingCanvasAttributeSet trainingAttributes = (TrainingCanvasAttributeSet) getAttributes();  
			
			String trainingData = trainingAttributes.getTrainingData();
			String trainingDetails = trainingAttributes.getTrainingDetails();
			
			// Corrupt training data: restore it from the character database entry matching the description
			if(trainingData!=null && (trainingData.equals("?") || trainingData.length() == 0)){
				System.out.println("warning: found corrupt character with description: "+trainingDetails);
				
				// Assumes the active training controller is a character training controller; any
				// other type throws ClassCastException, which is not caught here.
				PenCharacterTrainingController c = (PenCharacterTrainingController)PenTrainingControllerManager.getActiveController();
				PenCharacterDatabase characterDatabase = c.getCharacterDatabase(); 

				// Scans the entries in order and uses only the first whose description equals the
				// details. If none matches, the data stays as it was.
				for(int i=0; i<characterDatabase.getNumCharacters(); i++){
					if(characterDatabase.getCharacterDescription(i).equals(trainingDetails)){
						String name = characterDatabase.getCharacterXMLName(i);
						System.out.println("xml name: "+name);

						// Drops the first and last characters of the XML name, so "&alpha;"
						// becomes "alpha". A name shorter than two characters throws
						// StringIndexOutOfBoundsException.
						String unicode = WmiMathEntityNameMapper.getUnicodeCharacterAsString(name.substring(1, name.length()-1));
						// Prints the code of the first character, or 0 when the lookup returned
						// null.
						System.out.println("unicode: "+unicode+" "+(unicode != null ? ((int)unicode.charAt(0)) : 0));
						if(unicode == null || unicode.length() == 0)
							System.out.println();

						if(unicode != null && (unicode.equals(">") || unicode.equals("<")))
							System.out.println();
							
						// May store null when the entity name is unknown. The key is resolved
						// through this model's addAttribute.
						addAttribute("training-data", unicode);
						break;
					}
				}
			}
		}catch(WmiNoReadAccessException e){
			WmiErrorLog.log(e);
		} catch (WmiNoWriteAccessException e) {
			WmiErrorLog.log(e);
		} 
		
		super.update(key);
	}

	
}
