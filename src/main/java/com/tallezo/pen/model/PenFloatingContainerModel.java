/*
 * A G2D drawing container that differs from its base only by reporting the FLOATING_CONTAINER tag.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.graphics2d.G2DDrawingContainerModel;

public class PenFloatingContainerModel extends G2DDrawingContainerModel {
	
	public PenFloatingContainerModel(WmiMathDocumentModel document) {
		super(document);
	}

	public WmiModelTag getTag() {
		return PenModelTag.FLOATING_CONTAINER;
	}
}
