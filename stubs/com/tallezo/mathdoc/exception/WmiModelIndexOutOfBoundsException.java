// Stand-in for the absent document framework (com.tallezo.mathdoc): checked exception WmiModelIndexOutOfBoundsException.
package com.tallezo.mathdoc.exception;

import com.tallezo.util.WmiException;

public class WmiModelIndexOutOfBoundsException extends WmiException {

    public WmiModelIndexOutOfBoundsException(String message) {
        super(message, null);
    }
}
