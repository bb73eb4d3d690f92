// Stand-in for the absent document framework (com.tallezo.mathdoc): keys of the typed 2-D graphic attributes.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiColorAttributeKey;
import com.tallezo.mathdoc.model.WmiGenericAttributeSet;

import java.awt.Color;

/**
 * On a G2DAttributeSet the keys go through its typed getters and setters (never through
 * addAttribute, which may route back to the key); on a generic set they store under their name.
 */
public class G2DAttributeKeys {

    public static final WmiAttributeKey OUTLINE_KEY = new G2DKey("outline") {
        Object get(G2DAttributeSet s) {
            return s.getOutline();
        }

        void set(G2DAttributeSet s, Object v) {
            G2DPaintValue p = toPaint(v);
            if (p != null) {
                s.setOutline(p);
            }
        }
    };

    public static final WmiAttributeKey LINE_THICKNESS_KEY = new G2DKey("line-thickness") {
        Object get(G2DAttributeSet s) {
            return Float.valueOf(s.getLineThickness());
        }

        void set(G2DAttributeSet s, Object v) {
            if (v instanceof Number) {
                s.setLineThickness(((Number) v).floatValue());
            } else if (v != null) {
                try {
                    s.setLineThickness(Float.parseFloat(v.toString().trim()));
                } catch (NumberFormatException e) {
                    // ignore unreadable text
                }
            }
        }
    };

    public static final WmiAttributeKey SPATIAL_STATE_KEY = new G2DKey("spatial-state") {
        Object get(G2DAttributeSet s) {
            return s.getSpatialState();
        }

        void set(G2DAttributeSet s, Object v) {
            if (v == null || v instanceof G2DSpatialState) {
                s.setSpatialState((G2DSpatialState) v);
            }
        }
    };

    private static final WmiAttributeKey[] KEYS = {OUTLINE_KEY, LINE_THICKNESS_KEY, SPATIAL_STATE_KEY};

    /** The key itself or the key of that name; null for anything else. */
    public static WmiAttributeKey locateKey(Object keyOrName) {
        for (WmiAttributeKey k : KEYS) {
            if (k == keyOrName || k.getName().equals(keyOrName)) {
                return k;
            }
        }
        return null;
    }

    static G2DPaintValue toPaint(Object v) {
        if (v instanceof G2DPaintValue) {
            return (G2DPaintValue) v;
        }
        Color c = WmiColorAttributeKey.toColor(v);
        return c != null ? G2DPaintValue.createFlatColorPaintValue(c.getRGB()) : null;
    }

    private abstract static class G2DKey extends WmiAttributeKey {
        G2DKey(String name) {
            super(name, null);
        }

        abstract Object get(G2DAttributeSet s);

        abstract void set(G2DAttributeSet s, Object v);

        public Object getValue(WmiAttributeSet set) {
            if (set instanceof G2DAttributeSet) {
                return get((G2DAttributeSet) set);
            }
            return set != null ? set.getAttribute(getName()) : null;
        }

        public void setValue(WmiAttributeSet set, Object value) {
            if (set instanceof G2DAttributeSet) {
                set((G2DAttributeSet) set, value);
            } else if (set instanceof WmiGenericAttributeSet) {
                ((WmiGenericAttributeSet) set).putValue(getName(), value);
            }
        }
    }
}
