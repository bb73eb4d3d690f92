// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; failure to reach the kernel.
package com.tallezo.client;

public class KernelCommunicationError extends Exception {
}
