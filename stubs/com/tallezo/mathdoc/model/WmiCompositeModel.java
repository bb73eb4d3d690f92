// Stand-in for the absent document framework (com.tallezo.mathdoc): a model with ordered children.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

public interface WmiCompositeModel extends WmiModel {

    int getChildCount() throws WmiNoReadAccessException;

    WmiModel getChild(int index) throws WmiNoReadAccessException;

    /** -1 when the model is not a child. */
    int indexOf(WmiModel child) throws WmiNoReadAccessException;

    void appendChild(WmiModel child) throws WmiNoWriteAccessException;

    void addChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    void removeChild(WmiModel child) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    void removeChild(int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    void removeChildren(int start, int count) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    void replaceChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    void replaceChildren(WmiModel[] replacements, int start, int count)
            throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException;

    /** Commits the pending changes (on a document: of the whole document) under an undo name. */
    void update(String name) throws WmiNoUpdateAccessException;
}
