// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiNoReadAccessException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiNoReadAccessException extends WmiException {

    public WmiNoReadAccessException(String message) {
        super(message, null);
    }
}
