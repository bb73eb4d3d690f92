// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; a connection handle (never opened here).
package com.tallezo.client;

public class KernelConnection {
}
