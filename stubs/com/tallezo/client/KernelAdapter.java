// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; receives the replies to an evaluation.
package com.tallezo.client;

public class KernelAdapter {

    public boolean processChar(KernelEvent evt) {
        return false;
    }

    public boolean processRealMath(KernelEvent evt) {
        return false;
    }

    public boolean processText(KernelEvent evt) {
        return false;
    }

    public boolean processWarning(KernelEvent evt) {
        return false;
    }

    public boolean processError(KernelEvent evt) {
        return false;
    }
}
