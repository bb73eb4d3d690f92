/*
 * Holds a single boolean, layer visibility, under the shared VISIBLE_KEY instance. addAttribute
 * and getAttribute act only when the key is that exact object, compared by identity; they then
 * call the key's setValue or getValue, which reach the visible field through setBooleanValue and
 * getBooleanValue. Any other key is ignored on write and reads back as null. The name enumeration
 * yields "visible" once, which matches getAttributeCount returning 1.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiBooleanAttributeKey;

import java.util.Enumeration;

public class PenCompositeLayerAttributeSet implements WmiAttributeSet {

	public static final String VISIBLE_STRING = "visible";
    /**
     * Keys are compared with ==, so callers must pass this instance and not another key with the
     * same name.
     */
    public static final WmiAttributeKey VISIBLE_KEY = new VisibleKey();
    /**
     * Starts true, the same default the key passes to its superclass.
     */
    private boolean visible = true;

    /**
     * Yields one element: the first nextElement returns VISIBLE_STRING, and later calls return
     * null instead of throwing NoSuchElementException.
     */
    private static class CompositeLayerKeyEnum implements Enumeration {
        private boolean hasMore;

        public CompositeLayerKeyEnum() {
            this.hasMore = true;
        }

        public boolean hasMoreElements() {
            return this.hasMore;
        }

        public Object nextElement() {
            Object retVal = null;
            if (this.hasMore) {
                retVal = PenCompositeLayerAttributeSet.VISIBLE_STRING;
                this.hasMore = false;
            }

            return retVal;
        }
    }
    
    public static class VisibleKey extends WmiBooleanAttributeKey {
        
        /**
         * The private constructor makes VISIBLE_KEY the only instance of this key.
         */
        private VisibleKey() {
            super(PenCompositeLayerAttributeSet.VISIBLE_STRING, true);
        }

        /**
         * Any set that is not a PenCompositeLayerAttributeSet, including null, reads as false.
         */
        public boolean getBooleanValue(WmiAttributeSet attributeSet) {
            boolean retVal = false;
            if (attributeSet instanceof PenCompositeLayerAttributeSet) {
            	retVal = ((PenCompositeLayerAttributeSet)attributeSet).isVisible();
            }
            
            return retVal;
        }

        /**
         * A set of any other type is left unchanged.
         */
        public void setBooleanValue(WmiAttributeSet attributeSet, boolean value) {
            if (attributeSet instanceof PenCompositeLayerAttributeSet) {
            	((PenCompositeLayerAttributeSet)attributeSet).setVisible(value);
            }
        }
    }

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void addAttribute(Object key, Object value) {
        if (key == PenCompositeLayerAttributeSet.VISIBLE_KEY) {
        	PenCompositeLayerAttributeSet.VISIBLE_KEY.setValue(this, value);
        }
	}

    public void addAttributes(WmiAttributeSet attributes) {
        // Copies only from another layer set; any other attribute set is ignored.
        if (attributes instanceof PenCompositeLayerAttributeSet) {
        	this.visible = PenCompositeLayerAttributeSet.VISIBLE_KEY.getBooleanValue(attributes);
        }
    }

    public void addAttributes(Object[] keys, Object[] values) {
        // keys and values are paired by index, so values must be at least as long as keys, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int ia = 0; ia < keys.length; ia++) {
            this.addAttribute(keys[ia], values[ia]);
        }
    }

    public WmiAttributeSet copyAttributes() {
        // The copy holds its own boolean, so a later setVisible on either set does not affect the
        // other.
        PenCompositeLayerAttributeSet attributes = new PenCompositeLayerAttributeSet();
        attributes.visible = this.visible;

        return attributes;
    }

    public Object getAttribute(Object key) {
        Object retVal = null;
        if (key == PenCompositeLayerAttributeSet.VISIBLE_KEY) {
            retVal = PenCompositeLayerAttributeSet.VISIBLE_KEY.getValue(this);
        }

        return retVal;
    }

    public int getAttributeCount() {
        return 1;
    }

    public Enumeration getAttributeNames() {
        return new PenCompositeLayerAttributeSet.CompositeLayerKeyEnum();
    }

}
