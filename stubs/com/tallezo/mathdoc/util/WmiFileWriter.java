// Stand-in for the absent document framework (com.tallezo.mathdoc.util): a buffered UTF-8 writer to a file.
package com.tallezo.mathdoc.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class WmiFileWriter extends Writer {

    private final Writer out;

    public WmiFileWriter(File file) throws IOException {
        if (file == null) {
            throw new IOException("No file");
        }
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
    }

    public void write(char[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
