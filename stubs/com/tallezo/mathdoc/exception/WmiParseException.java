// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiParseException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiParseException extends WmiException {

    public WmiParseException(String message) {
        super(message, null);
    }
}
