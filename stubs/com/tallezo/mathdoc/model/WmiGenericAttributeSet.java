// Stand-in for the absent document framework (com.tallezo.mathdoc): attribute set backed by an ordered map of name to value.
package com.tallezo.mathdoc.model;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keys given as WmiAttributeKey objects are stored under the key's name. A null value removes. */
public class WmiGenericAttributeSet implements WmiAttributeSet {

    private final Map<Object, Object> values = new LinkedHashMap<>();

    protected static Object normalize(Object key) {
        return key instanceof WmiAttributeKey ? ((WmiAttributeKey) key).getName() : key;
    }

    /** Stores a value as is, bypassing any conversion done by an overriding addAttribute. */
    public void putValue(Object key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(normalize(key));
        } else {
            values.put(normalize(key), value);
        }
    }

    public void addAttribute(Object key, Object value) {
        putValue(key, value);
    }

    /** Copies through this.addAttribute, so that a subclass converts the values. */
    public void addAttributes(WmiAttributeSet attributes) {
        if (attributes == null) {
            return;
        }
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name != null) {
                addAttribute(name, attributes.getAttribute(name));
            }
        }
    }

    public WmiAttributeSet copyAttributes() {
        WmiGenericAttributeSet copy;
        try {
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            copy = new WmiGenericAttributeSet();
        }
        copy.values.putAll(values);
        return copy;
    }

    public Object getAttribute(Object key) {
        return key == null ? null : values.get(normalize(key));
    }

    public int getAttributeCount() {
        return values.size();
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(new java.util.ArrayList<>(values.keySet()));
    }
}
