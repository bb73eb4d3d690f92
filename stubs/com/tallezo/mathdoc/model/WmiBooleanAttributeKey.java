// Stand-in for the absent document framework (com.tallezo.mathdoc): attribute key for a boolean value.
package com.tallezo.mathdoc.model;

public abstract class WmiBooleanAttributeKey extends WmiAttributeKey {

    protected WmiBooleanAttributeKey(String name, boolean defaultValue) {
        super(name, Boolean.valueOf(defaultValue));
    }

    public abstract boolean getBooleanValue(WmiAttributeSet set);

    public abstract void setBooleanValue(WmiAttributeSet set, boolean value);

    public Object getValue(WmiAttributeSet set) {
        return Boolean.valueOf(getBooleanValue(set));
    }

    public void setValue(WmiAttributeSet set, Object value) {
        if (value instanceof Boolean) {
            setBooleanValue(set, ((Boolean) value).booleanValue());
        } else if (value != null) {
            setBooleanValue(set, Boolean.parseBoolean(value.toString().trim()));
        }
    }
}
