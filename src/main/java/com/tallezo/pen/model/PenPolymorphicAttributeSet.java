/*
 * Converts string-valued attributes, as read from stored pen or canvas data, into typed values
 * before storing them in a generic attribute set. addAttribute first tries the 2D graphics and
 * canvas key registries, whose key objects set the value themselves. Otherwise a subclass's
 * getClassOfAttribute picks the target type and the string is parsed to Integer, Boolean, Float or
 * Color. By default a value of "auto" stays a string, and copyAttributes builds a fresh instance
 * of the runtime subclass and copies every attribute into it.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiColorAttributeKey;
import com.tallezo.mathdoc.model.WmiGenericAttributeSet;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeKeys;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasAttributeKeys;

import java.awt.Color;

public abstract class PenPolymorphicAttributeSet extends WmiGenericAttributeSet {

    /**
     * Null keys or values are dropped silently, and a key found in either registry is handled by
     * that key object without ever reaching the generic store.
     */
    public void addAttribute(Object key, Object value) {
        if (key != null && value != null) {
            WmiAttributeKey attr = G2DAttributeKeys.locateKey(key);
            if (attr == null) {
                attr = G2DCanvasAttributeKeys.locateKey(key); //Try canvas attribute keys
            }
            if (attr != null) {
                attr.setValue(this, value);
                return;
            } else {
                try {
                    if (key instanceof String && value instanceof String) {
                        // Attributes read from a pen / canvas data portion
                        // set attribute values as strings. However, the
                        // application expects attribute values to be
                        // of appropriate types (for example, Color object).
                        // Hence, do some preliminary type translations here.
                        Class attributeType = null;
                        // With masking on, which is the default, a value of "auto" yields no type
                        // and is therefore stored unchanged as a string.
                        if (shouldMaskAutoSizeAttribute()) {
                            attributeType = getClassOfAttributeMaskAutoSize(key, value);
                        } else {
                            attributeType = getClassOfAttribute(key, value);
                        }
                        if (attributeType != null) {
                            if (attributeType.equals(Integer.class)) {
                                // Integer attributes are parsed as floats and truncated toward
                                // zero, so "2.7" becomes 2 and "-1.5" becomes -1.
                                float floatVal = Float.parseFloat((String)value);
                                value = new Integer((int)floatVal);
                            } else if (attributeType.equals(Boolean.class)) {
                                value = Boolean.valueOf((String)value);
                            } else if (attributeType.equals(Float.class)) {
                                value = Float.valueOf((String)value);
                            } else if (attributeType.equals(Color.class)) {
                                value = new Color(WmiColorAttributeKey.createColorIndexFromRGBString((String)value));
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // value is reassigned only after a successful parse, so for a malformed number
                    // the error is logged and the finally block stores the original string.
                    WmiErrorLog.log(e);
                } finally {
                    // Runs on success and on failure, so every pair not taken by a registry key
                    // ends up stored, converted or not.
                    super.addAttribute(key,value);
                }
            }
        }
    }

    public WmiAttributeSet copyAttributes() {
        WmiAttributeSet attributeSet = null;
        try {
            // Needs an accessible no-argument constructor on the runtime subclass; if
            // instantiation fails the error is logged and null is returned.
            attributeSet = (WmiAttributeSet) this.getClass().newInstance();
            attributeSet.addAttributes(this);
        } catch (Exception e) {
            WmiErrorLog.log(e);
        }
        return attributeSet;
    }

    /**
     * Subclasses return false to have "auto" converted like any other value.
     */
    protected boolean shouldMaskAutoSizeAttribute() {
        return true;
    }

    private Class getClassOfAttributeMaskAutoSize(Object key, Object value) {
        Class attributeClass = null;
        if (!value.equals("auto")) { //$NON-NLS-1$
            attributeClass = getClassOfAttribute(key, value);
        }
        return attributeClass;
    }

    /**
     * Returns the expected value class for a key, or null to leave the string value as it is.
     */
    protected abstract Class getClassOfAttribute(Object key, Object value);
}
