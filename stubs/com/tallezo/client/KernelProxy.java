// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; a singleton handing out connection ids.
package com.tallezo.client;

public class KernelProxy {

    private static final KernelProxy INSTANCE = new KernelProxy();

    private int nextConnectionID = 0;

    private KernelProxy() {
    }

    public static KernelProxy getInstance() {
        return INSTANCE;
    }

    /** Returns 0, 1, 2, ... ; the id is used up only when consume is true. */
    public synchronized int getNextConnectionID(boolean consume) {
        int id = nextConnectionID;
        if (consume) {
            nextConnectionID++;
        }
        return id;
    }

    /** No kernel is started; the listener is told that the (empty) connection exists. */
    public void createKernelIfNeeded(KernelConnectionListener listener) throws KernelCommunicationError {
        if (listener != null) {
            listener.processConnection(new KernelConnectionEvent());
        }
    }

    /** There is no kernel to evaluate with: the listener gets an error event "no kernel". */
    public void evaluate(int kernelID, KernelAdapter listener, String command) {
        if (listener != null) {
            listener.processError(new KernelEvent("no kernel"));
        }
    }
}
