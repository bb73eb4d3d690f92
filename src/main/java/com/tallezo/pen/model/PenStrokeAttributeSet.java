/*
 * Holds a pen stroke's drawing attributes and exposes them through the 2D graphics attribute
 * interface. String values for the four pen keys are typed through the static class map. Line
 * thickness and outline are read from and written to the pen-width, pen-height, pen-color and
 * pen-opacity entries, and the getters fall back to 1 and black when these are absent. Fill, line
 * style and transform are not stored, and the spatial state is kept in a plain field outside the
 * attribute map.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeSet;
import com.tallezo.mathdoc.model.graphics2d.G2DPaintValue;
import com.tallezo.mathdoc.model.graphics2d.G2DSpatialState;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

public class PenStrokeAttributeSet extends PenPolymorphicAttributeSet implements G2DAttributeSet {

    /**
     * Shared by all instances; a key missing from this map gets no type conversion in the
     * superclass.
     */
    private static HashMap classMap = new HashMap();

    static {
        classMap.put("pen-width", Integer.class);  //$NON-NLS-1$
        classMap.put("pen-height", Integer.class);  //$NON-NLS-1$
        classMap.put("pen-color", Color.class);  //$NON-NLS-1$
        classMap.put("pen-opacity", Float.class);  //$NON-NLS-1$
    }

    private G2DSpatialState spatial;


    protected Class getClassOfAttribute(Object attributeName, Object value) {
        return (Class) classMap.get(attributeName);
    }

    /**
     * An attribute-key object reads its own value from this set, while any other key is looked up
     * in the generic map.
     */
    public Object getAttribute(Object key) {
        Object value = null;
        if (key instanceof WmiAttributeKey) {
            value = ((WmiAttributeKey) key).getValue(this);
        } else {
            value = super.getAttribute(key);
        }
        return value;
    }

    public float getLineThickness() {
        Object val = this.getAttribute("pen-width"); //$NON-NLS-1$
        if (val == null) {
            val = new Integer(1);
        }
        return ((Number) val).floatValue();
    }

    public G2DPaintValue getFill() {
        return null;
    }

    public G2DPaintValue getOutline() {
        Color color = (Color) this.getAttribute("pen-color"); //$NON-NLS-1$
        if (color == null) {
            color = Color.BLACK;
        }
        return G2DPaintValue.createFlatColorPaintValue(color.getRGB());
    }

    public G2DSpatialState getSpatialState() {
        return spatial;
    }

    public int getLineStyle() {
        return 0;
    }

    public void setFill(G2DPaintValue fill) {
    }

    public void setLineThickness(float thickness) {
        // Truncates the thickness, so 2.9 becomes 2, and gives width and height the same value.
        Integer value = new Integer((int) thickness);
        addAttribute("pen-width", value); //$NON-NLS-1$
        addAttribute("pen-height", value); //$NON-NLS-1$
    }

    public void setOutline(G2DPaintValue outline) {
        int color = outline.getColor();
        // new Color(int) keeps only the RGB part with full alpha; opacity is stored separately as
        // a Float.
        addAttribute("pen-color", new Color(color)); //$NON-NLS-1$
        addAttribute("pen-opacity", new Float(outline.getOpacity())); //$NON-NLS-1$
    }

    public void setLineStyle(int lineStyle) {
    }

    public void setSpatialState(G2DSpatialState spatial) {
        this.spatial = spatial;
    }

    public AffineTransform getTransform() {
        return null;
    }

    public void setTransform(AffineTransform t) {
    }
}
