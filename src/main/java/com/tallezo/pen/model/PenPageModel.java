/*
 * A canvas sized like an 8.5 by 11 inch page, converted to pixels by PenGeometryUtil. The
 * superclass constructor first stores the general canvas defaults. This constructor then
 * overwrites five of them: a lighter background, no vertical grid, 40 horizontal grid spacing, and
 * the page width and height.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.util.PenGeometryUtil;

import java.awt.Color;

public class PenPageModel extends PenCanvasModel {

	protected static final int DEFAULT_PAGE_GRID_HORIZONTAL_SPACING =  40;
	protected static final Color DEFAULT_PAGE_BACKGROUND_COLOR       =  new Color  (250, 250, 250);
	/**
	 * The cast truncates any fractional pixel toward zero.
	 */
	protected static final int DEFAULT_PAGE_WIDTH  = (int)PenGeometryUtil.convertUnits(8.5, PenGeometryUtil.UNITS_INCH,  PenGeometryUtil.UNITS_PIXEL);
	protected static final int DEFAULT_PAGE_HEIGHT = (int)PenGeometryUtil.convertUnits(11.0, PenGeometryUtil.UNITS_INCH,  PenGeometryUtil.UNITS_PIXEL);
	
	public PenPageModel(WmiMathDocumentModel document) {
		super(document);
		try {
			addAttribute("canvas-background-color", DEFAULT_PAGE_BACKGROUND_COLOR);
			addAttribute("canvas-show-v-grid", Boolean.FALSE);
			addAttribute("canvas-grid-h-space", new Integer(DEFAULT_PAGE_GRID_HORIZONTAL_SPACING));
			addAttribute("width", new Integer(DEFAULT_PAGE_WIDTH));
			addAttribute("height", new Integer(DEFAULT_PAGE_HEIGHT));
		} catch (WmiNoWriteAccessException e1) {
			// Unlike the superclass, a failure here is printed to standard error rather than
			// logged; attributes added before the failure remain.
			e1.printStackTrace();
		}
	}

	public WmiModelTag getTag() {
		return PenModelTag.PAGE;
	}


}
