// Stand-in for the absent document framework (com.tallezo.mathdoc): keys of the canvas attributes, with text-to-type conversion.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiColorAttributeKey;
import com.tallezo.mathdoc.model.WmiGenericAttributeSet;

import java.awt.Color;

public class G2DCanvasAttributeKeys {

    public static final WmiAttributeKey BOUNDS_X_KEY = new CanvasKey("x", Integer.class);
    public static final WmiAttributeKey BOUNDS_Y_KEY = new CanvasKey("y", Integer.class);
    public static final WmiAttributeKey BOUNDS_WIDTH_KEY = new CanvasKey("width", Integer.class);
    public static final WmiAttributeKey BOUNDS_HEIGHT_KEY = new CanvasKey("height", Integer.class);
    public static final WmiAttributeKey CANVAS_BACKGROUND_COLOR_KEY = new CanvasKey("canvas-background-color", Color.class);
    public static final WmiAttributeKey CANVAS_GRID_COLOR_KEY = new CanvasKey("canvas-grid-color", Color.class);
    public static final WmiAttributeKey CANVAS_SHOW_HORIZONTAL_GRID_KEY = new CanvasKey("canvas-show-h-grid", Boolean.class);
    public static final WmiAttributeKey CANVAS_SHOW_VERTICAL_GRID_KEY = new CanvasKey("canvas-show-v-grid", Boolean.class);
    public static final WmiAttributeKey CANVAS_GRID_HORIZONTAL_SPACING_KEY = new CanvasKey("canvas-grid-h-space", Integer.class);
    public static final WmiAttributeKey CANVAS_GRID_VERTICAL_SPACING_KEY = new CanvasKey("canvas-grid-v-space", Integer.class);
    public static final WmiAttributeKey CANVAS_OPACITY_KEY = new CanvasKey("canvas-opacity", Float.class);

    static final WmiAttributeKey[] KEYS = {
        BOUNDS_X_KEY, BOUNDS_Y_KEY, BOUNDS_WIDTH_KEY, BOUNDS_HEIGHT_KEY,
        CANVAS_BACKGROUND_COLOR_KEY, CANVAS_GRID_COLOR_KEY,
        CANVAS_SHOW_HORIZONTAL_GRID_KEY, CANVAS_SHOW_VERTICAL_GRID_KEY,
        CANVAS_GRID_HORIZONTAL_SPACING_KEY, CANVAS_GRID_VERTICAL_SPACING_KEY, CANVAS_OPACITY_KEY,
    };

    /** A canvas key (the key itself or by name), else a G2DAttributeKeys key, else null. */
    public static WmiAttributeKey locateKey(Object keyOrName) {
        for (WmiAttributeKey k : KEYS) {
            if (k == keyOrName || k.getName().equals(keyOrName)) {
                return k;
            }
        }
        return G2DAttributeKeys.locateKey(keyOrName);
    }

    /** The value as the type (text read from a file is parsed); unreadable text stays text. */
    static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        try {
            if (type == Integer.class) {
                if (value instanceof Number) {
                    return Integer.valueOf(((Number) value).intValue());
                }
                return Integer.valueOf((int) Float.parseFloat(value.toString().trim()));
            } else if (type == Float.class) {
                if (value instanceof Number) {
                    return Float.valueOf(((Number) value).floatValue());
                }
                return Float.valueOf(value.toString().trim());
            } else if (type == Boolean.class) {
                return Boolean.valueOf(value.toString().trim());
            } else if (type == Color.class) {
                Color c = WmiColorAttributeKey.toColor(value);
                return c != null ? c : value;
            }
        } catch (NumberFormatException e) {
            // keep the text (e.g. "auto")
        }
        return value;
    }

    private static class CanvasKey extends WmiAttributeKey {
        private final Class<?> type;

        CanvasKey(String name, Class<?> type) {
            super(name, null);
            this.type = type;
        }

        public Object getValue(WmiAttributeSet set) {
            if (set instanceof G2DCanvasAttributeSet) {
                return ((G2DCanvasAttributeSet) set).getKeyValue(this);
            }
            return set != null ? set.getAttribute(getName()) : null;
        }

        /** Stores straight into the set (never through addAttribute, which may route back here). */
        public void setValue(WmiAttributeSet set, Object value) {
            Object v = convert(value, type);
            if (set instanceof G2DCanvasAttributeSet) {
                ((G2DCanvasAttributeSet) set).putKeyValue(this, v);
            } else if (set instanceof WmiGenericAttributeSet) {
                ((WmiGenericAttributeSet) set).putValue(getName(), v);
            }
        }
    }
}
