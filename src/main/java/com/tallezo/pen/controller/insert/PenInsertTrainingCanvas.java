/*
 * Inserts new training canvas models through the inherited doCommand, which creates the canvas,
 * runs registered preprocessors on it, places it after the cursor's page or at the document end,
 * then moves the cursor into it.
 */
package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;

/**
 * This class inserts new training canvases into the list of canvases
 */
public class PenInsertTrainingCanvas extends PenInsertCanvas {
	
	/**
	 * Constructor
	 */
	public PenInsertTrainingCanvas(){
		super("Insert.TrainingCanvas");
	}
	
	//------------------- DO -----------------------
	
	/**
	 * {@inheritDoc}
	 */
	protected PenCanvasModel createCanvas(WmiMathDocumentModel document) throws WmiNoReadAccessException, WmiNoWriteAccessException{
		return new PenTrainingCanvasModel(document);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	protected int getEnabledFlags(){
		// Differs from the page, math and text commands, which all return 1.
		return 2;
	}
}
