// Stand-in for the absent document framework (com.tallezo.mathdoc): a paint (flat colour with opacity).
package com.tallezo.mathdoc.model.graphics2d;

public class G2DPaintValue {

    /** getType() of a flat colour. */
    public static final int FLAT_COLOR = 1;

    private final int type;
    private final int color;
    private final float opacity;

    private G2DPaintValue(int type, int color, float opacity) {
        this.type = type;
        this.color = color;
        this.opacity = opacity;
    }

    /** A flat colour from an ARGB int; the alpha byte gives the opacity (0 alpha counts as opaque). */
    public static G2DPaintValue createFlatColorPaintValue(int rgb) {
        int alpha = (rgb >>> 24) & 0xFF;
        return new G2DPaintValue(FLAT_COLOR, rgb & 0xFFFFFF, alpha == 0 ? 1f : alpha / 255f);
    }

    public int getType() {
        return type;
    }

    /** 0xRRGGBB. */
    public int getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }
}
