// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiModelNoSuchChildException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiModelNoSuchChildException extends WmiException {

    public WmiModelNoSuchChildException(String message) {
        super(message, null);
    }
}
