package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenCompositeLayerModel;

/**
 * Upon import, a {@link PenCompositeLayerModel} is constructed and populated accordingly.
 */
public class PenCompositeLayerImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Creates an empty layer model; the inherited block import fills it from the XML.
		return new PenCompositeLayerModel(doc);
	}

}
