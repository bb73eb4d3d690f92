package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.io.WmiImportAction;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;

import org.xml.sax.Attributes;

/**
 * Upon import, this class constructs a style from the XML style tag and
 * registers it with the document.
 */
public abstract class PenStrokeStyleImportAction implements WmiImportAction
{

    /**
     * Returns the style family constant.
     * @return The constant representing the style family.
     */
    protected abstract int getStyleFamily();


    /**
     * Takes the XML attributes and maps the relevant ones to the corresponding attribute
     * set.
     * @param name The name of the style, as read from the XML input
     * @param attributes The attributes taken from the XML style tag
     * @param attributeSet The attribute set to update accordingly.
     */
    protected static void processAttributes(String name, Attributes attributes,
           PenStrokeStyleAttributeSet attributeSet)
    {
        // Only the name and the four pen keys are copied; other tag attributes are ignored.
        attributeSet.setStyleName(name);

        /* Fetch all the pen attributes. */
        copyAttribute("pen-color", attributes, attributeSet);
        copyAttribute("pen-height", attributes, attributeSet);
        copyAttribute("pen-width", attributes, attributeSet);
        copyAttribute("pen-opacity", attributes, attributeSet);
    }

    /**
     * Absent attributes are skipped, so the set holds only the keys present on the tag.
     */
    protected static void copyAttribute(String attrName, Attributes attributes,
           PenStrokeStyleAttributeSet attributeSet)
    {
        String value = attributes.getValue(attrName);
        if (value != null)
        {
            attributeSet.addAttribute(attrName, value);
        }
    }


    /**
     * Builds the named style from the tag attributes and sets it on the document.
     * @see WmiImportAction#beginAction(com.tallezo.mathdoc.io.WmiImportParser, java.lang.Object)
     */
    public void beginAction(WmiImportParser importParser, Object context) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // Does nothing unless the context is the SAX attribute list of the style tag.
        if ((importParser == null) || !(context instanceof Attributes))
        {
            return;
        }

        Attributes attributes = (Attributes) context;
        String name = attributes.getValue("name");
        // A style tag with no name registers nothing.
        if (name != null)
        {
            WmiMathDocumentModel doc = importParser.getDocument();
            PenStrokeStyleAttributeSet attributeSet = new PenStrokeStyleAttributeSet();
            processAttributes(name, attributes, attributeSet);
            // The family number decides where the style is stored. It must be 3 or 4 for
            // PenStyleExportFormatter to write it back out.
            doc.setStyle(getStyleFamily(), attributeSet);
        }
    }

    /**
     * Nothing to do when the style tag ends.
     * @see WmiImportAction#endAction(com.tallezo.mathdoc.io.WmiImportParser, java.lang.Object)
     */
    public void endAction(WmiImportParser importParser, Object context)
    {
    }
}
