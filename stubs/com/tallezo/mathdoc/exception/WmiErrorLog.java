// Stand-in for the absent document framework (com.tallezo.mathdoc): error log that prints and never throws.
package com.tallezo.mathdoc.exception;

public class WmiErrorLog {

    public static void log(Throwable t) {
        try {
            if (t == null) {
                System.err.println("WmiErrorLog: null error");
            } else {
                t.printStackTrace();
            }
        } catch (Throwable ignored) {
            // logging must never fail
        }
    }
}
