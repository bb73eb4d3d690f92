package com.tallezo.pen.io.xml;

/**
 * Import action for pencil styles.
 */
public class PenPencilStyleImportAction extends PenStrokeStyleImportAction
{
	/**
	 * Indicate that we have a pencil style when this gets set up.
	 * @see PenStrokeStyleImportAction#getStyleFamily()
	 */
	protected int getStyleFamily()
	{
		// Must match family 3 in PenStyleExportFormatter, which writes pencil style tags.
		return 3;
	}
}
