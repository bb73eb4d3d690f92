package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenBorderCanvasModel;

/**
 * An instance of {@link PenBorderCanvasModel} is constructed on an XML import
 */
public class PenBorderCanvasImportAction extends PenCanvasImportAction
{


	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Only the created model differs; the rest of canvas import is inherited.
		return new PenBorderCanvasModel(doc);
	}

}
