package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

/** 
 * Upon import, a {@link WmiMathWrapperModel} is constructed and populated with 
 * the appropriate information.
 */
public class PenMathImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Pen math content is imported into the generic math wrapper model, not a pen-specific
		// one.
		return new WmiMathWrapperModel(doc);
	}

}
