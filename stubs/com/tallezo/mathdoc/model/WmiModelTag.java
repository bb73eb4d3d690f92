// Stand-in for the absent document framework (com.tallezo.mathdoc): named model tag with a name-to-tag registry.
package com.tallezo.mathdoc.model;

import java.util.HashMap;
import java.util.Map;

public class WmiModelTag {

    private static final Map<String, WmiModelTag> REGISTRY = new HashMap<>();

    public static final WmiModelTag DOCUMENT = new WmiModelTag("Document");
    public static final WmiModelTag PARAGRAPH = new WmiModelTag("Paragraph");
    public static final WmiModelTag TEXT = new WmiModelTag("Text");
    public static final WmiModelTag MATH = new WmiModelTag("Math");

    private final String name;

    protected WmiModelTag(String name) {
        this.name = name;
        synchronized (REGISTRY) {
            if (name != null && !REGISTRY.containsKey(name)) {
                REGISTRY.put(name, this);
            }
        }
    }

    /** The tag registered under this (element) name, or null. */
    public static WmiModelTag forName(String name) {
        synchronized (REGISTRY) {
            return name == null ? null : REGISTRY.get(name);
        }
    }

    public String toString() {
        return name;
    }
}
