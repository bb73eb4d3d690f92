package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenCanvasModel;

/**
 * Parsing the XML input for canvas models involves constructing an instance of {@link PenCanvasModel} and 
 * populating it accordingly.
 */
public class PenCanvasImportAction extends WmiXMLBlockImportAction
{
	/**
	 * Construct an instance of {@link PenCanvasModel}
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Page and border canvas subclasses override this to create their own model types; the
		// rest of block import is inherited.
		return new PenCanvasModel(doc);
	}

	
}
