package com.tallezo.pen.recognition.structural.transform;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;

/**
 * This subclass of PenBoxTransformationPreprocessor removes any virtual
 *     line boxes that were added in order to make it possible to
 *     tag horizontal runs
 * 
 * @see PenBoxTransformationPreprocessor
 * @see PenVerticalRunPreprocessor
 */
public class PenVirtualLineRemovalPreprocessor implements PenBoxTransformationPreprocessor
{
    
    /**
     * Remove virtual line boxes from the box model's parse tree
     */
    public PenStructuralBoxModel transform(PenStructuralBoxModel boxModel)
        throws WmiNoReadAccessException, WmiNoWriteAccessException 
        
    {
        // Null tells the caller to drop this box. The top-level call can therefore return null.
        WmiModelTag tag = boxModel.getTag();
        if ( tag == PenModelTag.VIRTUAL_LINE_BOX ) {
            boxModel = null;            
        }
        else if ( tag != PenModelTag.CHARACTER_BOX ) {
            int childCount = boxModel.getChildCount(); 
            if ( childCount > 0 ) { 
                int childIndex = 0;
                // Loops childCount times but reads at childIndex. childIndex advances only past
                // kept children, since each removal shifts later children left.
                for ( int i = 0; i < childCount; ++i ) {
                    PenStructuralBoxModel child = transform((PenStructuralBoxModel)boxModel.getChild(childIndex));
                    if ( child != null ) {
                        ++childIndex;
                    }
                    else {
                        // Remove the child here, so it no longer shows up
                        // in our tree.  The index is not advanced, since the
                        // next child moves up into this slot.
                        try {
                            boxModel.removeChild(childIndex);
                        }
                        catch ( WmiModelIndexOutOfBoundsException e) {
                            WmiErrorLog.log(e);
                        }
                    }
                }
            }
            // A container left with no children is dropped as well, so emptiness propagates
            // upward. A non-character box that started empty is also dropped.
            if ( boxModel.getChildCount() == 0 ) {
                boxModel = null;
            }
        }
        return boxModel;
    }
}
