package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenFloatingContainerModel;

/**
 * Upon XML input, a {@link PenFloatingContainerModel} is constructed and populated with 
 * the corresponding data.
 */
public class PenFloatingContainerImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Creates an empty floating container; the inherited block import fills it from the XML.
		return new PenFloatingContainerModel(doc);
	}

}
