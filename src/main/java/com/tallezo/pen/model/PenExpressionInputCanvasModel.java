package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/**
 * PenExpressionInputCanvasModel
 * <p>
 * A bordered canvas used as a container for raw pen input of mathematical
 * expressions. It is wider by default than an ordinary canvas.
 */
public class PenExpressionInputCanvasModel extends PenBorderCanvasModel {
	
	public PenExpressionInputCanvasModel(WmiMathDocumentModel document) {
		super(document);
	}
	
	/**
	 * The height stays at the PenCanvasModel default of 400. This override is already in effect
	 * during the base constructor.
	 */
	protected int getDefaultWidth() {
		return 800;
	}
	
	public WmiModelTag getTag() {
		return PenModelTag.EXPRESSION_INPUT_CANVAS;
	}
}
