// Stand-in for the absent document framework (com.tallezo.mathdoc): typed attribute key (compared by identity).
package com.tallezo.mathdoc.model;

import java.awt.Color;

public abstract class WmiAttributeKey {

    private final String name;
    private final Object defaultValue;

    protected WmiAttributeKey(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public abstract Object getValue(WmiAttributeSet set);

    /** Stores the value into the set; a String (as read from a file) is converted to the key's type. */
    public abstract void setValue(WmiAttributeSet set, Object value);

    public boolean getBooleanValue(WmiAttributeSet set) {
        Object v = getValue(set);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof String) {
            return Boolean.parseBoolean(((String) v).trim());
        }
        return defaultValue instanceof Boolean && ((Boolean) defaultValue).booleanValue();
    }

    /** The text written for an attribute value in a file; read back by the typed keys and sets. */
    public static String valueToString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Color) {
            return WmiColorAttributeKey.createRGBStringFromColor((Color) value);
        }
        return value.toString();
    }
}
