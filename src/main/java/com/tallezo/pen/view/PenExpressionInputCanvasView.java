/*
 * Canvas view with a border for expression input; it only forwards construction and view updates
 * to PenBorderCanvasView.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

/**
 * Bordered canvas view used for expression input.
 *
 */
public class PenExpressionInputCanvasView extends PenBorderCanvasView {

	public PenExpressionInputCanvasView(WmiModel model,
			WmiMathDocumentView parentView) {
		super(model, parentView);
	}
	
	public void updateView() throws WmiNoReadAccessException{
		super.updateView();
	}

}
