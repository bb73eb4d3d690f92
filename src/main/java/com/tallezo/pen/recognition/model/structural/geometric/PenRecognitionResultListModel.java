package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenAbstractCandidateListModel;
import com.tallezo.pen.model.PenModelTag;

/**
 * Structural box that contains zero or more recognition results.  
 * Ultimately, these children of this box will be displayed to the user 
 * during recognition handwriting to allow the user to select a result
 * for a given region.
 *
 */
public class PenRecognitionResultListModel extends PenAbstractCandidateListModel {

    /**
     * Constructor 
     * 
     * @param owner 
     *          the owning WmiMathDocumentModel
     */
    public PenRecognitionResultListModel(WmiMathDocumentModel owner) {
        super(owner);
    }

	/* (non-Javadoc)
	 * @see com.tallezo.mathdoc.model.WmiAbstractModel#getTag()
	 */
	public WmiModelTag getTag() {
		// The tag alone distinguishes this list from other candidate lists that share the same
		// base class.
		return PenModelTag.RECOGNITION_RESULT_LIST;
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mathdoc.model.WmiAbstractModel#isTree()
	 */
	public boolean isTree() {
		// This model always reports itself as not being a tree, unlike the other structural boxes
		// here.
		return false;
	}
}
