// Stand-in for the absent utility library (com.tallezo.util): loads classpath resources by slash path.
package com.tallezo.util;

import java.io.InputStream;

public class ResourceLoader {

    /**
     * Opens a classpath resource. A leading '/' is allowed.
     * @return the stream, or null when the resource is absent
     */
    public static InputStream getResourceAsStream(String path) {
        if (path == null) {
            return null;
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ResourceLoader.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(p);
        if (in == null) {
            in = ResourceLoader.class.getClassLoader().getResourceAsStream(p);
        }
        return in;
    }
}
