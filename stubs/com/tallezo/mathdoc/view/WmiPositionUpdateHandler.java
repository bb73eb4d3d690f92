// Stand-in for the absent document framework (com.tallezo.mathdoc): a deferred marker/selection update run once after the next document update.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

public interface WmiPositionUpdateHandler {

    void updatePosition() throws WmiNoReadAccessException;
}
