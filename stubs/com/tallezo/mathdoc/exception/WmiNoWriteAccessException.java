// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiNoWriteAccessException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiNoWriteAccessException extends WmiException {

    public WmiNoWriteAccessException(String message) {
        super(message, null);
    }
}
