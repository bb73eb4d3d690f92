package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockImportAction;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiParagraphModel;

/**
 * Upon XML input for a pen document, instances of {@link WmiParagraphModel} must
 * be constructed and populated accordingly.
 */
public class PenParagraphImportAction extends WmiXMLBlockImportAction
{

	/**
	 * The appropriate model must be constructed. This method initiates the
	 * creation of a {@link WmiParagraphModel}.
	 * @see WmiXMLBlockImportAction#createModel()
	 */
	public WmiModel createModel(WmiMathDocumentModel doc)
	{
		// Pen documents use the standard paragraph model, so only the action is pen-specific;
		// population is inherited.
		return new WmiParagraphModel(doc);
	}

}
