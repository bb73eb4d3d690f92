package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiDocumentType;

public class WmiPenDocumentType extends WmiDocumentType {
    public static final String DOCUMENT_TYPE = "pen";

    /**
     * Overrides the functionality in WmiDocumentType so that the pen document type maps to the
     * base document type.
     * 
     * @param docType the document type we are looking for
     * @return the document tag that follows the given type
     */
    public String getDocumentTagAfter(String docType)
    {
        if (DOCUMENT_TYPE.equals(docType)) {
            // Uses super.getDocumentType() so the result is the base type rather than "pen" again.
            // Any other docType goes to the inherited lookup.
            return super.getDocumentType();
        }
        return super.getDocumentTagAfter(docType);
    }

    /**
     * Returns the string that signifies this particular document type
     * 
     * @return string representing the document type
     */
    public String getDocumentType()
    {
        return DOCUMENT_TYPE;
    }
}
