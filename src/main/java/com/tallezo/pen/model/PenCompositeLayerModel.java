/*
 * A generic composite tagged as a canvas composite layer, whose attributes live in a
 * PenCompositeLayerAttributeSet, so visibility is its only stored attribute.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiGenericCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

public class PenCompositeLayerModel extends WmiGenericCompositeModel {
	
	public PenCompositeLayerModel(WmiMathDocumentModel document) {
		super(document, PenModelTag.CANVAS_COMPOSITE_LAYER);
	}

	protected WmiAttributeSet createCompatibleAttributeSet() {
		return new PenCompositeLayerAttributeSet();
	}
	
}
