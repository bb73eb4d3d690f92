/*
 * Supplies expression input canvases to the shared insertion path: the inherited doCommand asks
 * createCanvas for a model, then places it after the page holding the cursor, or at the document's
 * end.
 */
package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;

/**
 * This class inserts new expression canvases into the list of canvases
 */
public class PenInsertExpressionCanvas extends PenInsertCanvas {
	
	/**
	 * Constructor
	 */
	public PenInsertExpressionCanvas(){
		super("Insert.ExpressionCanvas");
	}
	
	//------------------- DO -----------------------
	
	/**
	 * {@inheritDoc}
	 */
	protected PenCanvasModel createCanvas(WmiMathDocumentModel document) throws WmiNoReadAccessException, WmiNoWriteAccessException{
		// A new model is built on each call, so every insertion adds a separate canvas.
		return new PenExpressionInputCanvasModel(document);
	}
}
