package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;

/**
 * An instance of {@link PenTrainingCanvasModel} is constructed on an XML import.
 */
public class PenTrainingCanvasImportAction extends PenBorderCanvasImportAction
{

	/**
	 * Create an instance of {@link PenTrainingCanvasModel} to handle the data.
	 */
    public WmiModel createModel(WmiMathDocumentModel doc)
    {
    	// Replaces the border canvas model from the superclass; all other import handling is
    	// inherited.
    	return new PenTrainingCanvasModel(doc);
    }

}
