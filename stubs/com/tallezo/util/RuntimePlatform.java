// Stand-in for the absent utility library (com.tallezo.util): tells the host operating system from os.name.
package com.tallezo.util;

import java.util.Locale;

public class RuntimePlatform {

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }
}
