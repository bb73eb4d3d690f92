// Stand-in for the absent document framework (com.tallezo.mathdoc): colour conversions to and from the "#RRGGBB" text form.
package com.tallezo.mathdoc.model;

import java.awt.Color;

public class WmiColorAttributeKey {

    /** A Color, or a colour text in any form createColorIndexFromRGBString reads; else null. */
    public static Color toColor(Object value) {
        if (value instanceof Color) {
            return (Color) value;
        }
        if (value instanceof Number) {
            return new Color(((Number) value).intValue());
        }
        if (value instanceof String) {
            return new Color(createColorIndexFromRGBString((String) value));
        }
        return null;
    }

    /** "#RRGGBB" for a colour. */
    public static String createRGBStringFromColor(Color c) {
        return String.format("#%06X", c.getRGB() & 0xFFFFFF);
    }

    /**
     * 0xRRGGBB from "#RRGGBB", "0xRRGGBB", "RRGGBB" (six hex digits), "r,g,b" or a decimal integer;
     * 0 (black) for text it cannot read.
     */
    public static int createColorIndexFromRGBString(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        try {
            if (t.startsWith("#")) {
                return Integer.parseInt(t.substring(1), 16) & 0xFFFFFF;
            }
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return Integer.parseInt(t.substring(2), 16) & 0xFFFFFF;
            }
            if (t.indexOf(',') >= 0) {
                String[] p = t.split(",");
                int r = Integer.parseInt(p[0].trim());
                int g = Integer.parseInt(p[1].trim());
                int b = Integer.parseInt(p[2].trim());
                return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
            }
            if (t.length() == 6 && t.matches("[0-9a-fA-F]{6}")) {
                return Integer.parseInt(t, 16);
            }
            return Integer.parseInt(t) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
