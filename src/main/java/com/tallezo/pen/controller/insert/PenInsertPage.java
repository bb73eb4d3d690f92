/*
 * Inserts new page models through the inherited doCommand, which creates the page, runs any
 * registered preprocessors on it, and adds it after the page holding the cursor or appends it to
 * the document.
 */
package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenPageModel;

/**
 * This class inserts new pages into the list of canvases
 */
public class PenInsertPage extends PenInsertCanvas{

	public PenInsertPage(){
		super("Insert.Page");
	}

	//------------------- DO -----------------------

	/**
	 * {@inheritDoc}
	 */
	protected PenCanvasModel createCanvas(WmiMathDocumentModel document) throws WmiNoReadAccessException, WmiNoWriteAccessException{
		return new PenPageModel(document);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected int getEnabledFlags(){
		// Same enable flag value as the math and text insert commands.
		return 1;
	}
}
