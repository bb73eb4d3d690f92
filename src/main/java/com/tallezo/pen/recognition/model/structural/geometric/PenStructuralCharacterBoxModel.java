package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.util.WmiException;

/**
 * Special PenStructuralBoxModel for character boxes that adds some needed behaviour for character boxes.
 *
 */
class PenStructuralCharacterBoxModel extends PenStructuralBoxModel {

    /**
     * Create a new instance of the PenStructuralCharacterBoxModel class.
     * 
     * @param owner
     */
    public PenStructuralCharacterBoxModel(WmiMathDocumentModel owner) {
        super(owner, PenModelTag.CHARACTER_BOX);
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenCompositeBoxModel#getBaseline()
     */
    public int getBaseline() throws WmiNoReadAccessException {
        // The parent's value is kept as the default whenever no best text box can be found.
        int baseline = super.getBaseline();
        
        PenTextBoxModel bestTextBox = getBestTextBox();
        if (bestTextBox != null) {
            baseline = bestTextBox.getBaseline();
        }
        
        return baseline;
    }

    
    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenCompositeBoxModel#getLowerCaseHeightLine()
     */
    public int getLowerCaseHeightLine() throws WmiNoReadAccessException {
        int lowerCaseHeight = super.getLowerCaseHeightLine();
        
        PenTextBoxModel bestTextBox = getBestTextBox();
        if (bestTextBox != null) {
            lowerCaseHeight = bestTextBox.getLowerCaseHeightLine();
        }
        
        return lowerCaseHeight;
    }
    
    /**
     * Returns the best text box child of this character box model. 
     * 
     * @return
     */
    private PenTextBoxModel getBestTextBox() throws WmiNoReadAccessException {
        PenTextCandidateBoxModel textCandidateBox = null;
        PenTextBoxModel bestTextBox = null;
        try {
            // This assumes the first child is the text candidate box. Any other kind of first
            // child throws ClassCastException, which makes this method return null so the callers
            // fall back to the parent's values.
            textCandidateBox = (PenTextCandidateBoxModel)this.getChild(0);
            bestTextBox = (PenTextBoxModel)textCandidateBox.getBestCandidate();
        } catch (ClassCastException e) {
            /* ignore this, since it is an acceptable, if unlikely, exception.
             * We simply return null to indicate failure
             */
        }
        
        return bestTextBox;
    }

    /**
     * Character boxes are special.  toString() returns a String containing the recognized text,
     * rather than the contents of the toString() method from PenStructuralBoxModel.
     */
    public String toString() {
        // If there is no best text box, the result is an empty string rather than the parent's
        // text.
        StringBuffer textValue = new StringBuffer();

        if (WmiModelLock.readLock(this, false)) {
            try {
                PenTextBoxModel bestTextBox = getBestTextBox();
                if (bestTextBox != null) {
                    textValue.append(bestTextBox.getContents());
                }
            } catch (WmiException e) {
                System.out.println("exception in PenStructuralBox.toString()");
                e.printStackTrace();
                textValue = new StringBuffer();
                textValue.append(super.toString());
                textValue.append(" (XML output failed: " + e + ")");
            } finally {
                // The unlock is in finally so the read lock is released even if reading the
                // contents throws.
                WmiModelLock.readUnlock(this);
            }
        } else {
            textValue = new StringBuffer();
            textValue.append(super.toString());
            textValue.append(" (XML output failed: could not acquire read lock)");
        }

        return textValue.toString();
    }
}
