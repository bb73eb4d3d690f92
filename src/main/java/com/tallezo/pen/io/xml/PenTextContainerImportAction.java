package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiGenericCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenModelTag;

/**
 * Upon XML input, a {@link WmiGenericCompositeModel} tagged as a text container must be
 * created and populated according to the input tags.
 */
public class PenTextContainerImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// There is no dedicated text-container model. A generic composite carries the
		// TEXT_CONTAINER tag, which the exporter's TEXT_CONTAINER mapping uses.
		return new WmiGenericCompositeModel(doc, PenModelTag.TEXT_CONTAINER);
	}

}
