// Stand-in for the absent document framework (com.tallezo.mathdoc): a node of the document model tree.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

public interface WmiModel {

    WmiModelTag getTag();

    WmiCompositeModel getParent();

    WmiMathDocumentModel getDocument();

    /** The attributes as a reader sees them: the uncommitted ones when there are pending changes. */
    WmiAttributeSet getAttributesForRead() throws WmiNoReadAccessException;

    void addAttribute(Object key, Object value) throws WmiNoWriteAccessException;

    boolean isVisible() throws WmiNoReadAccessException;
}
