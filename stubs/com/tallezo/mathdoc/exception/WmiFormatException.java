// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiFormatException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiFormatException extends WmiException {

    public WmiFormatException(String message) {
        super(message, null);
    }
}
