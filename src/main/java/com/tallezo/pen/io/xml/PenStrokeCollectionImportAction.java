package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;

/**
 * Upon XML input, an instance of {@link PenStrokeCollectionModel} must be created and
 * populated according to the input tags.
 */
public class PenStrokeCollectionImportAction extends WmiXMLBlockImportAction
{

	/**
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Creates an empty stroke collection; the inherited block import fills it from the XML.
		return new PenStrokeCollectionModel(doc);
	}

}
