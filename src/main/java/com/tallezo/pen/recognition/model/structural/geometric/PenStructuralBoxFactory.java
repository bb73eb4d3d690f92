package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;

import java.awt.Rectangle;

/**
 * Creates structural box objects, each of which extends from PenStructuralBoxModel.
 *
 */
public class PenStructuralBoxFactory {

    private static PenStructuralBoxFactory instance = null;

    
    /**
     * Creates a structural box of the given type, appending the given bounding box
     * as its child if it is not null.
     * 
     * @return
     */
    public PenStructuralBoxModel createBox(WmiMathDocumentModel model, WmiModelTag tag, PenBoundingBoxModel boundingBox) throws WmiNoWriteAccessException {
        PenStructuralBoxModel box = null;
        
        // Character boxes need the subclass so that the baseline and lowercase height come from
        // the best recognized text. Every other tag gets a plain box that only carries the tag.
        if (tag == PenModelTag.CHARACTER_BOX) {
            box = new PenStructuralCharacterBoxModel(model);
        } else {
            box = new PenStructuralBoxModel(model, tag);
        }
        
        // A null bounding box yields a box with no children.
        if (boundingBox != null) {
            box.appendChild(boundingBox);
        }
    
        return box;
    }
    
    /**
     * Creates a PenStructuralBoxModel for the root of the box tree. The type of this box
     * will be PenModelTag.HORIZONTAL_RUN_BOX.
     * 
     * @param model
     * @return
     */
    public PenStructuralBoxModel createRootBox(WmiMathDocumentModel model) {
        // The root box is created with no bounds and no children, unlike a virtual line, which
        // gets explicit bounds.
        return new PenStructuralBoxModel(model, PenModelTag.HORIZONTAL_RUN_BOX);
    }
    
    /**
     * Creates a PenStructuralBoxModel representing a virtual line.  The type of this box
     * will be PenModelTag.VIRTUAL_LINE_BOX.
     * 
     * @param model
     * @param bounds
     * @return
     */
    public PenStructuralBoxModel createVirtualLine(WmiMathDocumentModel model, Rectangle bounds) {
        return new PenStructuralBoxModel(model, PenModelTag.VIRTUAL_LINE_BOX, bounds);
    }
    
    /**
     * Create a new instance of the PenStructuralBoxFactory class.
     * 
     */
    private PenStructuralBoxFactory() {
        // do nothing
    }
    
    /**
     * Returns the single instance of this factory, creating it if necessary.
     * 
     * @return
     */
    public static PenStructuralBoxFactory getInstance() {
        // The factory is created on the first call, and every later call returns that same object.
        if (instance == null) {
            instance = new PenStructuralBoxFactory();
        }
        
        return instance;
    }
}
