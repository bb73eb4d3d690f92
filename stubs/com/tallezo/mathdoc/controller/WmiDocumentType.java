// Stand-in for the absent document framework (com.tallezo.mathdoc): names the document type and the type each one falls back to.
package com.tallezo.mathdoc.controller;

public class WmiDocumentType {
    public static final String BASE_DOCUMENT_TYPE = "worksheet";

    public String getDocumentType() {
        return BASE_DOCUMENT_TYPE;
    }

    /**
     * The type whose handling applies after the given one; the base type is the last one (null).
     */
    public String getDocumentTagAfter(String docType) {
        return null;
    }
}
