// Stand-in for the absent math kernel connection (com.tallezo.client): plain stand-in, no kernel program runs; one reply, as text and/or a Dag.
package com.tallezo.client;

import com.tallezo.client.dag.Dag;

public class KernelEvent {

    private final String text;
    private final Dag dag;

    public KernelEvent(String text) {
        this(text, null);
    }

    public KernelEvent(String text, Dag dag) {
        this.text = text;
        this.dag = dag;
    }

    public String getText() {
        return text;
    }

    public Dag getDag() {
        return dag;
    }
}
