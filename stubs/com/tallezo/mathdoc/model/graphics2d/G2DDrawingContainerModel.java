// Stand-in for the absent document framework (com.tallezo.mathdoc): a positioned box on a canvas holding paragraphs.
package com.tallezo.mathdoc.model.graphics2d;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCompositeModel;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiGenericAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.graphics.GfxArray;

/**
 * Attributes: "x", "y" (Integer), "width", "height" (Integer, or "auto" for a size that follows
 * the content), and the WIDTH_KEY/HEIGHT_KEY flags (Boolean, true = fixed size).
 */
public class G2DDrawingContainerModel extends WmiAbstractArrayCompositeModel {

    public static final WmiModelTag DRAWING_CONTAINER = new WmiModelTag("Drawing-container") { };

    public G2DDrawingContainerModel(WmiMathDocumentModel document) {
        super(document);
    }

    public WmiModelTag getTag() {
        return DRAWING_CONTAINER;
    }

    protected WmiAttributeSet createCompatibleAttributeSet() {
        return new G2DDrawingContainerAttributeSet();
    }

    /** data = {{x, w}, {y, h}}: point 0 is the position, point 1 the size (0 or a non-fixed flag = "auto"). */
    public void setDataArray(GfxArray data) throws WmiNoWriteAccessException {
        float x = data.getXValueF(0, 0);
        float y = data.getYValueF(0, 0);
        float w = data.getValueCount(0) > 1 ? data.getXValueF(0, 1) : 0f;
        float h = data.getValueCount(0) > 1 ? data.getYValueF(0, 1) : 0f;
        WmiAttributeSet set;
        try {
            set = getAttributesForRead();
        } catch (WmiNoReadAccessException e) {
            set = new WmiGenericAttributeSet();
        }
        addAttribute("x", Integer.valueOf(Math.round(x)));
        addAttribute("y", Integer.valueOf(Math.round(y)));
        addAttribute("width", isFixed(set, G2DDrawingContainerAttributeKeys.WIDTH_KEY) && w > 0
                ? (Object) Integer.valueOf(Math.round(w)) : "auto");
        addAttribute("height", isFixed(set, G2DDrawingContainerAttributeKeys.HEIGHT_KEY) && h > 0
                ? (Object) Integer.valueOf(Math.round(h)) : "auto");
    }

    private static boolean isFixed(WmiAttributeSet set, WmiAttributeKey key) {
        Object v = set != null ? set.getAttribute(key) : null;
        return v == null || Boolean.TRUE.equals(v) || "true".equals(v);
    }

    /** Keys of the fixed-size flags. */
    public static class G2DDrawingContainerAttributeKeys {
        public static final WmiAttributeKey WIDTH_KEY = new FlagKey("fixed-width");
        public static final WmiAttributeKey HEIGHT_KEY = new FlagKey("fixed-height");
    }

    private static class FlagKey extends WmiAttributeKey {
        FlagKey(String name) {
            super(name, Boolean.TRUE);
        }

        public Object getValue(WmiAttributeSet set) {
            return set.getAttribute(getName());
        }

        public void setValue(WmiAttributeSet set, Object value) {
            set.addAttribute(getName(), value);
        }
    }

    /** Turns text read from a file into the typed values. */
    public static class G2DDrawingContainerAttributeSet extends WmiGenericAttributeSet {

        public void addAttribute(Object key, Object value) {
            Object name = normalize(key);
            if (value instanceof String) {
                String s = ((String) value).trim();
                if ("x".equals(name) || "y".equals(name)
                        || (("width".equals(name) || "height".equals(name)) && !"auto".equals(s))) {
                    try {
                        value = Integer.valueOf((int) Float.parseFloat(s));
                    } catch (NumberFormatException e) {
                        // keep the text
                    }
                } else if ("fixed-width".equals(name) || "fixed-height".equals(name)) {
                    value = Boolean.valueOf(s);
                }
            }
            putValue(name, value);
        }
    }
}
