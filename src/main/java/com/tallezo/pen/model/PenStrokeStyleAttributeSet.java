/*
 * Keeps a pen stroke style (width, height, opacity, colour and style name) in typed fields behind
 * the generic key/value attribute-set interface. Writes by key go through addAttribute, which
 * converts strings or numbers into the matching field. Reads go through getAttribute, which boxes
 * the fields back into objects. getAttributeNames lists the five keys in a fixed order, so a
 * caller can copy every attribute of one set into another with addAttributes.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiColorAttributeKey;
import com.tallezo.mathdoc.model.WmiStyleAttributeSet;

import java.awt.Color;
import java.util.Enumeration;

public class PenStrokeStyleAttributeSet implements WmiStyleAttributeSet, Cloneable {
    /**
     * Bounds the name enumeration and must equal the length of StrokeStyleEnumeration.ENUM.
     */
    private static final int ATTRIBUTE_COUNT = 5;

    private String name = null;
    private float width = 1;
    private float height = 1;
    private float opacity = 1;
    private Color color = Color.BLACK;

    public PenStrokeStyleAttributeSet() {
        this(null);
    }

    public PenStrokeStyleAttributeSet(String styleName) {
        this.setStyleName(styleName);
    }
    
    public Color getColor()
    {
    	return color;
    }
    
    public float getHeight()
    {
    	return height;
    }
    
    public float getOpacity()
    {
    	return opacity;
    }
    
    public float getWidth()
    {
    	return width;
    }

    /**
     * Strings are parsed, and an unparseable one throws NumberFormatException; Numbers are
     * narrowed; null or any other type yields 0.0.
     */
    private float toFloat(Object value) {
        float result = 0.0f;
        if (value instanceof String) {
            result = Float.parseFloat((String) value);
        } else if (value instanceof Number) {
            Number numValue = (Number) value;
            result = numValue.floatValue();
        }
        return result;
    }

    /**
     * Calls key.equals, so a null key throws NullPointerException. Unknown keys are ignored. For
     * pen-color, a value that is neither a Color nor a String leaves the colour unchanged.
     */
    public void addAttribute(Object key, Object value) {
        // Restore the attribute into the appropriate field, so that we can get it later
        if (key.equals("pen-width")) {
            width = toFloat(value);
        } else if (key.equals("pen-height")) {
            height = toFloat(value);
        } else if (key.equals("pen-opacity")) {
            opacity = toFloat(value);
        } else if (key.equals("pen-color")) {
            if (value instanceof Color) {
                color = (Color) value;
            } else if (value instanceof String) {
                color = new Color(WmiColorAttributeKey.createColorIndexFromRGBString((String) value));
            }
                
        } else if (key.equals("name")) {
            if (value instanceof String) {
                name = (String)value;
            }
        }
    }

    /**
     * Object.clone copies the fields, so the copy shares the same Color and name objects. The
     * result is null only if clone throws.
     */
    public WmiAttributeSet copyAttributes() {
        WmiAttributeSet copy = null;
        try {
            copy = (WmiAttributeSet)clone();
        } catch (CloneNotSupportedException exception) {
            WmiErrorLog.log(exception);
        }
        return copy;
    }

    /**
     * Numeric fields come back as new Float objects and pen-color as the stored Color. Any
     * unrecognised key gives null.
     */
    public Object getAttribute(Object key) {
        // Return the attribute from the appropriate field
        Object value = null;
        if (key.equals("pen-width")) {
            value = new Float(width);
        } else if (key.equals("pen-height")) {
            value = new Float(height);
        } else if (key.equals("pen-opacity")) {
            value = new Float(opacity);
        } else if (key.equals("pen-color")) {
            value = color;
        } else if (key.equals("name")) {
            value = name;
        }
        return value;
    }

    /**
     * Only the name key can yield a String, so asking for name parses the style name as a float
     * and can throw NumberFormatException.
     */
    public Number getNumericAttribute(String key) {
        Object value = getAttribute(key);
        Number numValue = null;
        if (value instanceof Number) {
            numValue = (Number)value;
        } else if (value instanceof String) {
            numValue = new Float((String) value);
        }
        return numValue;
    }

    /**
     * Null values are skipped because passing them to addAttribute would reset a numeric field to
     * 0 through toFloat.
     */
    public void addAttributes(WmiAttributeSet attrs) {
        Enumeration mathMLAttributeNames = attrs.getAttributeNames();
        while (mathMLAttributeNames.hasMoreElements()) {
            Object key = mathMLAttributeNames.nextElement();
            Object value = attrs.getAttribute(key);
            if (value != null) {
                this.addAttribute(key, value);
            }
        }
    }

    /**
     * values must be at least as long as keys, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public void addAttributes(Object[] keys, Object[] values) {
        for(int i=0; i<keys.length; i++) {
            this.addAttribute(keys[i], values[i]);
        }
    }

    public int getAttributeCount() {
        return ATTRIBUTE_COUNT;
    }

    public Enumeration getAttributeNames() {
        return new StrokeStyleEnumeration();
    }

    public String getStyleName() {
        return name;
    }

    public void setStyleName(String styleName) {
        this.name = styleName;
    }

    /**
     * Each call to getAttributeNames gets a fresh instance starting at index 0. Calling
     * nextElement after the fifth name throws ArrayIndexOutOfBoundsException rather than
     * NoSuchElementException.
     */
    private static class StrokeStyleEnumeration implements Enumeration {

        private static Object[] ENUM = {
            "pen-width",
            "pen-height",
            "pen-opacity",
            "pen-color",
            "name",
        };

        private int index = 0;

        public boolean hasMoreElements() {
            return (index < ATTRIBUTE_COUNT);
        }

        public Object nextElement() {
            Object rv = ENUM[index];
            index++;
            return rv;
        }
    }
}
