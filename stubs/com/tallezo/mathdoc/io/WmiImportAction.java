// Stand-in for the absent document framework (com.tallezo.mathdoc.io): handles one element during an import.
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

public interface WmiImportAction {

    /** Called at the element's start; for XML the context is its org.xml.sax.Attributes. */
    void beginAction(WmiImportParser parser, Object context) throws WmiNoReadAccessException, WmiNoWriteAccessException;

    /** Called at the element's end (after its text content); the context is the element name. */
    void endAction(WmiImportParser parser, Object context) throws WmiNoReadAccessException, WmiNoWriteAccessException;
}
