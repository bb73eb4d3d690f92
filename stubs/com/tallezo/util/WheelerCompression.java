// Stand-in for the absent utility library (com.tallezo.util): deflate compression to and from a one-char-per-byte string.
package com.tallezo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class WheelerCompression {

    /**
     * Compresses the whole stream. The result holds one char (0..255) per compressed byte.
     */
    public static String compress(InputStream in) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            raw.write(buf, 0, n);
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Reverses {@link #compress}. Data that is not compressed this way gives an empty result
     * (reported on standard error).
     */
    public static ByteArrayOutputStream decompress(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data == null || data.isEmpty()) {
            return out;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            System.err.println("WheelerCompression: data is not compressed: " + e.getMessage());
            out.reset();
        } finally {
            inflater.end();
        }
        return out;
    }
}
