// Stand-in for the absent utility library (com.tallezo.util.encoder): escapes non-ASCII characters as XML character references.
package com.tallezo.util.encoder;

public class UnicodeEscapeEncoder {

    /**
     * Replaces every character above 0x7e with an XML character reference (&amp;#NNNN;),
     * which an XML parser turns back into the character. With escapeControls, control
     * characters other than tab, newline and return are escaped too.
     */
    public static String convertUnicodeToEscapeSequence(String text, boolean escapeControls) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean escape = c > 0x7e
                || (escapeControls && c < 0x20 && c != '\t' && c != '\n' && c != '\r');
            if (escape) {
                if (sb == null) {
                    sb = new StringBuilder(text.length() + 16);
                    sb.append(text, 0, i);
                }
                int code = c;
                if (Character.isHighSurrogate(c) && i + 1 < text.length()
                        && Character.isLowSurrogate(text.charAt(i + 1))) {
                    code = Character.toCodePoint(c, text.charAt(++i));
                }
                sb.append("&#").append(code).append(';');
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? text : sb.toString();
    }
}
