package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.io.xml.WmiXMLBlockExportAction;

/**
 * During export, a {@link PenCanvasModel} will perform the actions necessary
 * to write its contents to a file.
 */
public class PenCanvasExportAction extends WmiXMLBlockExportAction
{
	/**
	 * These keys are written for canvases and also for page, border and training canvases, which
	 * inherit this list.
	 */
	private static final String[] ATTRIBUTES =
	{
		"canvas-background-color",
		"canvas-grid-color",
		"canvas-grid-h-space",
		"canvas-grid-v-space",
		"height",
		"canvas-show-h-grid",
		"canvas-show-v-grid",
		"width",
		"training-data",
		"training-details"
	};
 
	/**
	 * Returns the attribute keys written out for a canvas.
	 */
	protected String[] getRelevantAttributeKeys()
	{
		// Returns the shared static array itself, so callers must not modify it.
		return ATTRIBUTES;
	}
}
