// Stand-in for the absent document framework (com.tallezo.mathdoc.font): finds an installed font able to show given characters.
package com.tallezo.mathdoc.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

public class WmiFontResolver {

    private static final Map<String, String> FAMILY_CACHE = new HashMap<>();
    private static Font[] installed;

    /**
     * The preferred font when it shows every character of s, else an installed font (in the
     * preferred style and size) that does; null when none does.
     */
    public static Font getFontForCharacter(String s, Font preferred) {
        if (s == null || s.isEmpty()) {
            return preferred;
        }
        if (preferred != null && preferred.canDisplayUpTo(s) == -1) {
            return preferred;
        }
        int style = preferred != null ? preferred.getStyle() : Font.PLAIN;
        float size = preferred != null ? preferred.getSize2D() : 12f;
        synchronized (FAMILY_CACHE) {
            String family = FAMILY_CACHE.get(s);
            if (family == null) {
                if (installed == null) {
                    installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
                }
                for (Font f : installed) {
                    if (f.canDisplayUpTo(s) == -1) {
                        family = f.getFontName();
                        break;
                    }
                }
                if (family == null) {
                    return null;
                }
                FAMILY_CACHE.put(s, family);
            }
            return new Font(family, style, 1).deriveFont(size);
        }
    }

    /**
     * The text to draw with the font. Fonts are indexed by Unicode here, so no character needs
     * remapping and the text is returned as it is (for any mode).
     */
    public static String mapCharactersForFont(String s, Font font, int mode) {
        return s;
    }
}
