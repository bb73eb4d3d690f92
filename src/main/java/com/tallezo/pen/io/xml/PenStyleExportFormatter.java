package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.WmiStyleExporter;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiStyleAttributeSet;
import com.tallezo.pen.model.PenModelTag;

import java.io.IOException;

/**
 * This exporter outputs pen style data.
 */
public class PenStyleExportFormatter extends WmiStyleExporter
{

	/* Style families 3 (pencil) and 4 (highlighter). */
	public static final int[] STYLE_FAMILIES_FOR_EXPORT = { 3, 4 };

	/* List the tags for each of the style keys to look for, for each style family. */
	public static final String[] LITERAL_STROKE_KEYS = { "pen-color", "pen-height", "pen-width", "pen-opacity" };

	/**
	 * Returns a set of constants, each representing a different style family that 
	 * can be exported.
	 * @see WmiStyleExporter#getExportableStyleFamilies()
	 */
	protected int[] getExportableStyleFamilies()
	{
		// Only families 3 and 4 are exported; the pencil and highlighter import actions return the
		// same numbers.
		return STYLE_FAMILIES_FOR_EXPORT;
	}

	/**
	 * Returns the key for each of the keys that might be assigned to a style. A rough sketch,
	 * this method maps style families to sets of other constants (specific for those style families themselves).
	 * @see WmiStyleExporter#getRelevantKeysForStyleFamily(int)
	 */
	protected String[] getRelevantKeysForStyleFamily(int styleFamily)
	{
		// Any other family gets null, meaning no keys to export for it.
		String[] keysForExport = null;

		switch (styleFamily)
		{
		case 3:
		case 4:
			// These are the same four keys that PenStrokeStyleImportAction copies, so a round trip
			// keeps them.
			keysForExport = LITERAL_STROKE_KEYS;
			break;
		}

		return keysForExport;
	}

	/**
	 * Start writing to the style table tag. Each of the styles exported in the next step
	 * is a variant of this tag.
	 * @throws IOException
	 * @see WmiStyleExporter#beginStyleDefinitions(com.tallezo.mathdoc.io.WmiExportFormatter)
	 */
	protected void beginStyleDefinitions(WmiExportFormatter out) throws IOException
	{
		// All pen styles sit in one style table, opened here before any style and closed after the
		// last one.
		out.writeBinary("<" + PenModelTag.STYLE_TABLE + ">");
	}

	/**
	 * End the style table tag now that all the style data has been written.
	 * @see WmiStyleExporter#endStyleDefinitions(com.tallezo.mathdoc.io.WmiExportFormatter)
	 */
	protected void endStyleDefinitions(WmiExportFormatter out) throws IOException
	{
		out.writeBinary("</" + PenModelTag.STYLE_TABLE + ">");
	}

	/**
	 * Depending on the style type, begin the correct style tag.
	 * @param out The formatter to write the content to
	 * @param styleName The name of the style
	 * @param styleFamily The style family, as defined by the style tag constants
	 */
   protected void beginStyle(WmiExportFormatter out, String styleName, int styleFamily) throws IOException
   {
      out.writeBinary("<");
      // Only families 3 and 4 write a tag name, matching getExportableStyleFamilies.
      switch (styleFamily)
      {
         case 3:
            out.writeBinary(PenModelTag.PENCIL_STYLE.toString());
            break;

         case 4:
            out.writeBinary(PenModelTag.HIGHLIGHTER_STYLE.toString());
            break;
      }


      out.writeBinary(" name");
      out.writeBinary("=\"");
      // The name is written with writeText, while the markup around it uses writeBinary.
      out.writeText(styleName);
      out.writeBinary("\"");
   }

	/**
	 * Upon closing out the current style, close the corresponding tag as well.
	 */
   protected void endStyle(WmiExportFormatter out, String styleName, int styleFamily) throws IOException
   {
      // Closes the tag as empty; the style is carried only in attributes of the opening tag.
      out.writeBinary("/>");
   }

	/**
	 * Unused; no graphics styles are exported here.
	 */
	protected void exportGraphicsStyles(WmiMathDocumentModel doc, WmiStyleAttributeSet attrSet, WmiExportFormatter out)
			throws WmiNoReadAccessException, IOException
	{
		// we're not doing this here
	}
}
