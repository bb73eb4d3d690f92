package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLExportFormatter;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.util.encoder.UnicodeEscapeEncoder;

/**
 * This class possesses the actions necessary to export data specific to
 * the Pen plug-in to XML. The actions for this formatter are defined here.
 */
public class PenXMLExportFormatter extends WmiXMLExportFormatter
{

	/**
	 * Return <code>false</code> since pen data cannot ignore hidden models
	 * @see WmiXMLExportFormatter#ignoreHiddenModels()
	 */
	public boolean ignoreHiddenModels()
	{
		// Hidden models are written out like any other.
		return false;
	}

	/**
	 * Pen data allows setting of encoders.
	 * @see WmiXMLExportFormatter#canSetEncoder()
	 */
	public boolean canSetEncoder()
	{
		return true;
	}
	
	/**
	 * Intercept the text prior to passing the string to an encoder and convert
	 * Unicode characters to escape sequences.
	 * @see WmiXMLExportFormatter#transformForTextOutput(java.lang.String)
	 */
	protected String transformForTextOutput(String text)
	{
		// Escaping applies to the superclass result, so both transforms run on every text write.
		return UnicodeEscapeEncoder.convertUnicodeToEscapeSequence(super.transformForTextOutput(text), false);
	}
	
	/**
	 * Maps the given exporters to the corresponding model types. All the others
	 * are provided by the superclass.
	 * @see WmiXMLExportFormatter#hashActions()
	 */
	protected void hashActions()
	{
		// Default actions are registered first; the pen entries follow, including one for the
		// DOCUMENT tag.
		super.hashActions();

		// handlers for the various model types
		this.addAction(PenModelTag.CANVAS, 					new PenCanvasExportAction());
		this.addAction(PenModelTag.PAGE, 					new PenPageExportAction());
		this.addAction(PenModelTag.BORDER_CANVAS, 			new PenBorderCanvasExportAction());
		this.addAction(PenModelTag.TRAINING_CANVAS, 		new PenTrainingCanvasExportAction());
		this.addAction(PenModelTag.EXPRESSION_INPUT_CANVAS, new PenBorderCanvasExportAction());
		this.addAction(PenModelTag.STROKE_COLLECTION, 		new PenStrokeCollectionExportAction());
		// Stroke export writes its own tag text and compressed packet data.
		this.addAction(PenModelTag.STROKE, 					new PenStrokeExportAction());
		this.addAction(PenModelTag.CANVAS_COMPOSITE_LAYER, 	new PenCompositeLayerExportAction());
		this.addAction(PenModelTag.FLOATING_CONTAINER, 		new PenFloatingContainerExportAction());
		this.addAction(PenModelTag.TEXT_CONTAINER, 			new PenTextContainerExportAction());
		// The pen document action adds the pen style table after the default document output.
		this.addAction(WmiModelTag.DOCUMENT, 				new PenDocumentExportAction());
	}
	
}
