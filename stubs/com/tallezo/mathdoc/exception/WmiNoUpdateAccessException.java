// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiNoUpdateAccessException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiNoUpdateAccessException extends WmiException {

    public WmiNoUpdateAccessException(String message) {
        super(message, null);
    }
}
