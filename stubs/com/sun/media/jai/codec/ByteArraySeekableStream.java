// Stand-in for the absent imaging codec library (com.sun.media.jai.codec): an input stream over a byte array.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Unlike JAI's ByteArraySeekableStream, this is a plain ByteArrayInputStream without seek or
 * getFilePointer.
 */
public class ByteArraySeekableStream extends ByteArrayInputStream {

    public ByteArraySeekableStream(byte[] src) throws IOException {
        super(src);
    }
}
