// Stand-in for the absent utility library (com.tallezo.util): Base64 text encoding plus a backslash escape (slashify).
package com.tallezo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Encoder {

    /** Base64 of the UTF-8 bytes of the text. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reverses {@link #encode} and then {@link #slashify}. Text that is not valid Base64
     * gives null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        return unslashify(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * Escapes the text so that it holds no control characters: a backslash becomes two
     * backslashes and every control character (below 0x20, and 0x7f) a backslash-u escape with
     * four hex digits. Other characters are kept.
     */
    public static String slashify(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20 || c == 0x7f) {
                sb.append("\\u");
                String hex = Integer.toHexString(c);
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reverses {@link #slashify}; other backslash sequences are kept as they are. */
    private static String unslashify(String text) {
        if (text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(i + 1);
                if (n == '\\') {
                    sb.append('\\');
                    i += 2;
                    continue;
                }
                if (n == 'u' && i + 6 <= text.length()) {
                    try {
                        sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                        i += 6;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an escape: keep as is
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
