package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.WmiStyleExporter;
import com.tallezo.mathdoc.io.xml.WmiXMLDocumentElementExportAction;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

/**
 * This export action adds pen-specific styles in addition to the actions of the superclass.
 */
public class PenDocumentExportAction extends WmiXMLDocumentElementExportAction
{

	/**
	 * Performs the default behavior, then creates a {@link PenStyleExportFormatter} and writes
	 * the pen style data.
	 * @see WmiXMLDocumentElementExportAction#openModel(com.tallezo.mathdoc.io.WmiExportFormatter, com.tallezo.mathdoc.model.WmiModel)
	 */
	public void openModel(WmiExportFormatter formatter, WmiModel parentModel) throws WmiNoReadAccessException, IOException
	{
		// The superclass output comes first, so the pen style data is written after the default
		// document opening.
		super.openModel(formatter, parentModel);

		/* Write out stroke style data next. */
		WmiStyleExporter styleExporter = new PenStyleExportFormatter();
		// A new exporter is created for each call. It reads the document's pencil and highlighter
		// styles and writes them to the same formatter.
		styleExporter.writeStyles(formatter.getDocument(), formatter);
	}
}
