package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenPageModel;

/**
 * Upon XML input, an instance of {@link PenPageModel} must be constructed and
 * populated according to the given data.
 */
public class PenPageImportAction extends PenCanvasImportAction
{

	/**
	 * Constructs an instance of {@link PenPageModel}
	 * @see PenCanvasImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Replaces the plain canvas model; all other canvas import handling is inherited.
		return new PenPageModel(doc);
	}

}
