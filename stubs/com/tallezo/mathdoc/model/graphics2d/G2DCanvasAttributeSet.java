// Stand-in for the absent document framework (com.tallezo.mathdoc): attributes of a canvas (bounds, colours, grid, opacity).
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Canvas keys hold typed values; any other attribute is kept as given under its name. */
public class G2DCanvasAttributeSet implements WmiAttributeSet {

    private final Map<WmiAttributeKey, Object> values = new HashMap<>();
    private final Map<Object, Object> others = new LinkedHashMap<>();

    Object getKeyValue(WmiAttributeKey key) {
        return values.get(key);
    }

    void putKeyValue(WmiAttributeKey key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    private static WmiAttributeKey canvasKey(Object keyOrName) {
        for (WmiAttributeKey k : G2DCanvasAttributeKeys.KEYS) {
            if (k == keyOrName || k.getName().equals(keyOrName)) {
                return k;
            }
        }
        return null;
    }

    public void addAttribute(Object key, Object value) {
        if (key == null) {
            return;
        }
        WmiAttributeKey k = canvasKey(key);
        if (k != null) {
            k.setValue(this, value);
        } else {
            Object name = key instanceof WmiAttributeKey ? ((WmiAttributeKey) key).getName() : key;
            if (value == null) {
                others.remove(name);
            } else {
                others.put(name, value);
            }
        }
    }

    /** Copies every canvas key and the other attributes. */
    public void addAttributes(WmiAttributeSet attributes) {
        if (attributes == null) {
            return;
        }
        if (attributes instanceof G2DCanvasAttributeSet) {
            G2DCanvasAttributeSet c = (G2DCanvasAttributeSet) attributes;
            values.putAll(c.values);
            others.putAll(c.others);
            return;
        }
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (name != null && value != null) {
                addAttribute(name, value);
            }
        }
    }

    public WmiAttributeSet copyAttributes() {
        G2DCanvasAttributeSet copy;
        try {
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            copy = new G2DCanvasAttributeSet();
        }
        copy.addAttributes(this);
        return copy;
    }

    public Object getAttribute(Object key) {
        if (key == null) {
            return null;
        }
        WmiAttributeKey k = canvasKey(key);
        if (k != null) {
            return values.get(k);
        }
        return others.get(key instanceof WmiAttributeKey ? ((WmiAttributeKey) key).getName() : key);
    }

    public int getAttributeCount() {
        return values.size() + others.size();
    }

    /** The names of the canvas keys that are set, then the other names. */
    public Enumeration getAttributeNames() {
        List<Object> names = new ArrayList<>();
        for (WmiAttributeKey k : G2DCanvasAttributeKeys.KEYS) {
            if (values.containsKey(k)) {
                names.add(k.getName());
            }
        }
        names.addAll(others.keySet());
        return Collections.enumeration(names);
    }
}
