// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; a connection change notice.
package com.tallezo.client;

public class KernelConnectionEvent {
}
