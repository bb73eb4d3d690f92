// Stand-in for the absent document framework (com.tallezo.mathdoc): font attributes of text (the size, in points).
package com.tallezo.mathdoc.model;

public class WmiFontAttributeSet extends WmiGenericAttributeSet {

    /** Font size in points, an Integer. */
    public static final WmiAttributeKey SIZE_KEY = new SizeKey();

    /** A size read back from a file as text becomes an Integer. */
    public void addAttribute(Object key, Object value) {
        Object name = normalize(key);
        if (SIZE_KEY.getName().equals(name) && value instanceof String) {
            try {
                value = Integer.valueOf((int) Float.parseFloat(((String) value).trim()));
            } catch (NumberFormatException e) {
                // keep the text
            }
        }
        putValue(name, value);
    }

    private static class SizeKey extends WmiAttributeKey {
        SizeKey() {
            super("size", Integer.valueOf(12));
        }

        public Object getValue(WmiAttributeSet set) {
            Object v = set.getAttribute(getName());
            return v != null ? v : getDefaultValue();
        }

        public void setValue(WmiAttributeSet set, Object value) {
            set.addAttribute(getName(), value);
        }
    }
}
