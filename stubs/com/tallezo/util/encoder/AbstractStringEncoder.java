// Stand-in for the absent utility library (com.tallezo.util.encoder): a text encoder applied to exported text.
package com.tallezo.util.encoder;

public abstract class AbstractStringEncoder {

    public abstract String encode(String text);
}
