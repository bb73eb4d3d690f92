// Stand-in for the absent document framework (com.tallezo.mathdoc): names the document type and the type each one falls back to.
package com.tallezo.mathdoc.controller;

public class WmiDocumentType {
    public String getDocumentType() {
        return "worksheet";
    }

    /**
     * The type whose handling applies after the given one; the base type is the last one (null).
     */
    public String getDocumentTagAfter(String docType) {
        return null;
    }
}
