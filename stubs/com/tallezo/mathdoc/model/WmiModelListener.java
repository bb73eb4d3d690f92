// Stand-in for the absent document framework (com.tallezo.mathdoc): told after each document commit or undo/redo.
package com.tallezo.mathdoc.model;

/**
 * Registered with WmiMathDocumentModel.addModelListener. modelUpdated runs on the committing thread
 * after every successful update(name), undo and redo, while the document is still locked.
 */
public interface WmiModelListener {

    /** @param updateName the undo name of the commit (may be null) */
    default void modelUpdated(WmiMathDocumentModel document, String updateName) {
    }
}
