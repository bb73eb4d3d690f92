// Stand-in for the absent document framework (com.tallezo.mathdoc): attribute key for a string value.
package com.tallezo.mathdoc.model;

public abstract class WmiStringAttributeKey extends WmiAttributeKey {

    protected WmiStringAttributeKey(String name, String defaultValue) {
        super(name, defaultValue);
    }

    public abstract String getStringValue(WmiAttributeSet set);

    public abstract void setStringValue(WmiAttributeSet set, String value);

    public Object getValue(WmiAttributeSet set) {
        return getStringValue(set);
    }

    public void setValue(WmiAttributeSet set, Object value) {
        setStringValue(set, value == null ? null : value.toString());
    }
}
