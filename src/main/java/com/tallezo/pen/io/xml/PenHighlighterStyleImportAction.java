package com.tallezo.pen.io.xml;

/**
 * Import action for highlighter styles.
 */
public class PenHighlighterStyleImportAction extends PenStrokeStyleImportAction 
{
	/**
	 * Indicate that we have a highlighter style when this gets set up.
	 * @see PenStrokeStyleImportAction#getStyleFamily()
	 */
	protected int getStyleFamily()
	{
		// Must match family 4 in PenStyleExportFormatter, which writes highlighter style tags.
		return 4;
	}
}
