package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiBooleanAttributeKey;
import com.tallezo.mathdoc.model.WmiStringAttributeKey;
import com.tallezo.mathdoc.model.WmiUntypedAttributeKey;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasAttributeKeys;

/**
 * This class defines attribute keys used in the pen namespace
 *
 */
public class PenAttributeConstants {

    /**
     * Attribute for the width of the pen
     */
    public static final String PEN_WIDTH = "pen-width"; //$NON-NLS-1$
    /**
     * Attribute for the height of the pen.
     */
    public static final String PEN_HEIGHT = "pen-height"; //$NON-NLS-1$
    /**
     * Attribute for the color of the pen.
     */
    public static final String PEN_COLOR = "pen-color"; //$NON-NLS-1$

    public static final String PEN_OPACITY = "pen-opacity"; //$NON-NLS-1$
    public static final String CANVAS_BACKGROUND_COLOR = "canvas-background-color";
    public static final String CANVAS_GRID_COLOR = "canvas-grid-color";
    public static final String CANVAS_SHOW_HORIZONTAL_GRID = "canvas-show-h-grid";
    public static final String CANVAS_SHOW_VERTICAL_GRID = "canvas-show-v-grid";
    public static final String CANVAS_GRID_HORIZONTAL_SPACING = "canvas-grid-h-space";
    public static final String CANVAS_GRID_VERTICAL_SPACING = "canvas-grid-v-space";
    public static final String CANVAS_OPACITY = "canvas-opacity";

    /**
     * For a training canvas model, this stores the training data string.
     */
    public static final String TRAINING_DATA = "training-data";

    /**
     * For a training canvas model, this stores the training details (data that is not training data, but to give additional information).
     */

    public static final String TRAINING_DATA_DETAILS = "training-details";

    /**
     * For a training canvas model, this stores the name of the style in the canvas
     */
    public static final String STYLE_NAME = "name";

    /**
     * This is both used by the stroke, and for a training canvas.
     */
    public static final String BOUNDS_X = "x"; //$NON-NLS-1$
    /**
     * This is both used by the stroke, and for a training canvas.
     */
    public static final String BOUNDS_Y = "y"; //$NON-NLS-1$
    /**
     * This is both used by the stroke, and for a training canvas.
     */
    public static final String BOUNDS_WIDTH = "width"; //$NON-NLS-1$
    /**
     * This is both used by the stroke, and for a training canvas.
     */
    public static final String BOUNDS_HEIGHT = "height"; //$NON-NLS-1$

    /**
     * for a trainingCanvasModel, this stores whether the model has been recognized
     */
    public static final String RECOGNITION_COMPLETE = "rec-done";

    /**
     * for a trainingCanvasModel, this stores the recognition hint
     */
    public static final String RECOGNITION_HINT = "rec-hint";

    /**
     * The leading underscore makes these names volatile according to isVolatileAttribute.
     */
    public static final String VOL_BOUNDS = "_bounds";
    public static final String VOL_TRAINING_DONE = "_training-done";

    /**
     * This class only holds constants, so it has no instances.
     */
    private PenAttributeConstants() {
    }

    /**
     * These accessors cast the set to TrainingCanvasAttributeSet, so using the key with any other
     * attribute set throws ClassCastException.
     */
    public static final WmiAttributeKey TRAINING_DATA_KEY = new WmiStringAttributeKey(TRAINING_DATA, null) {
        public String getStringValue(WmiAttributeSet attrSet) {
            return ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).getTrainingData();
        }

        public void setStringValue(WmiAttributeSet attrSet, String value) {
            ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).setTrainingData(value);
        }
    };
    public static final WmiAttributeKey TRAINING_DATA_DETAILS_KEY = new WmiStringAttributeKey(TRAINING_DATA_DETAILS, null) {
        public String getStringValue(WmiAttributeSet attrSet) {
            return ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).getTrainingDetails();
        }

        public void setStringValue(WmiAttributeSet attrSet, String value) {
            ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).setTrainingDetails(value);
        }
    };

    // Boolean attribute specifying whether the training canvas has been manually
    // recognized.
    public static final WmiAttributeKey RECOGNITION_COMPLETE_KEY = new WmiBooleanAttributeKey(RECOGNITION_COMPLETE, false) {
        public boolean getBooleanValue(WmiAttributeSet attrSet) {
            return ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).isRecognitionDone();
        }

        public void setBooleanValue(WmiAttributeSet attrSet, boolean value) {
            ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).setRecognitionDone(value);
        }
    };

    /**
     * The hint is passed through as a plain Object with no type conversion.
     */
    public static final WmiAttributeKey RECOGNITION_HINT_KEY = new WmiUntypedAttributeKey(RECOGNITION_HINT, null) {

        public Object getValue(WmiAttributeSet attrSet) {
            return ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).getHint();
        }

        public void setValue(WmiAttributeSet attrSet, Object value) {
            ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).setHint(value);
        }
    };

    // A boolean type attribute, Returns whether training is done for a canvas model
    public static final WmiAttributeKey TRAINING_COMPLETE_KEY = new WmiBooleanAttributeKey(VOL_TRAINING_DONE, false) {

        public boolean getBooleanValue(WmiAttributeSet attrSet) {
            return ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).isTrainingDone();
        }

        public void setBooleanValue(WmiAttributeSet attrSet, boolean value) {
            ((PenTrainingCanvasModel.TrainingCanvasAttributeSet) attrSet).setTrainingDone(value);
        }
    };

    // Structural boxes
    public static final String STRUCTURAL_BOX_DEPTH = "depth";
    /**
     * PenCharacterBoxExportAction writes this attribute with the stroke count of the first text
     * candidate.
     */
    public static final String STRUCTURAL_BOX_CHAR_STROKE_COUNT = "strokes";
    public static final String STRUCTURAL_BOX_TEXT_CONTENTS = "contents";

    // Common values of for pen attribute keys
    public static final String VALUE_AUTO_SIZE = "auto";
    public static final String VALUE_REC_HINT_SUPERSCRIPT = "rec-hint-super";
    public static final String VALUE_REC_HINT_SUBSCRIPT = "rec-hint-sub";


    /**
     * Property key to Attribute key mapping.
     *
     * @param key the property key or attribute key
     * @return the matching attribute key
     */
    public static WmiAttributeKey locateKey(Object key) {

        // Simple cases, key already an attribute key or
        // key is a String and we can do reference comparison.
        if (key instanceof WmiAttributeKey) {
            // The String branches below compare by reference. Equal literals match because Java
            // interns them, but an equal string built at runtime does not unless it is interned.
            return (WmiAttributeKey) key;
        } else if (key == TRAINING_DATA) {
            return TRAINING_DATA_KEY;
        } else if (key == TRAINING_DATA_DETAILS) {
            return TRAINING_DATA_DETAILS_KEY;
        } else if (key == RECOGNITION_COMPLETE) {
            return RECOGNITION_COMPLETE_KEY;
        } else if (key == RECOGNITION_HINT) {
            return RECOGNITION_HINT_KEY;
        } else if (key == VOL_TRAINING_DONE) {
            return TRAINING_COMPLETE_KEY;
        }

        // Not on of the pen keys, so try one of G2D canvas keys,
        // or one of the abstract keys it extends.
        return G2DCanvasAttributeKeys.locateKey(key);
    }


    public static boolean isVolatileAttribute(Object property) {
        boolean volatileAttr = false;

        if (property instanceof String) {
            // A name is volatile only if it is a String starting with "_". Attribute key objects
            // and other types are never volatile.
            if (((String) property).startsWith("_")) {
                volatileAttr = true;
            }
        }

        return volatileAttr;
    }
}
