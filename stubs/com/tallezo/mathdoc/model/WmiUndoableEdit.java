// Stand-in for the absent document framework (com.tallezo.mathdoc): one reversible model change.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;

public interface WmiUndoableEdit {

    void undo() throws WmiNoUpdateAccessException;

    void redo() throws WmiNoUpdateAccessException;
}
