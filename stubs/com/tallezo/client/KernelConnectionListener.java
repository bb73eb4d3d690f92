// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; told when a connection opens.
package com.tallezo.client;

public interface KernelConnectionListener {

    void processConnection(KernelConnectionEvent event);
}
