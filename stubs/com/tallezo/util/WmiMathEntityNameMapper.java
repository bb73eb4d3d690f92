// Stand-in for the absent utility library (com.tallezo.util): maps standard character entity names to characters and back.
package com.tallezo.util;

import java.util.HashMap;
import java.util.Map;

public class WmiMathEntityNameMapper {

    private static final Map<String, Character> NAME_TO_CHAR = new HashMap<>();
    private static final Map<Character, String> CHAR_TO_NAME = new HashMap<>();

    static {
        String[] greek = { "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota",
            "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigmaf", "sigma", "tau",
            "upsilon", "phi", "chi", "psi", "omega" };
        for (int i = 0; i < greek.length; i++) {
            add(greek[i], (char) (0x03b1 + i));
            if (!greek[i].equals("sigmaf")) {
                String upper = Character.toUpperCase(greek[i].charAt(0)) + greek[i].substring(1);
                add(upper, (char) (0x0391 + i));
            }
        }
        add("times", '\u00d7');
        add("divide", '\u00f7');
        add("plusmn", '\u00b1');
        add("minus", '\u2212');
        add("mnplus", '\u2213');
        add("middot", '\u00b7');
        add("sdot", '\u22c5');
        add("le", '\u2264');
        add("ge", '\u2265');
        add("ne", '\u2260');
        add("equiv", '\u2261');
        add("asymp", '\u2248');
        add("sim", '\u223c');
        add("prop", '\u221d');
        add("infin", '\u221e');
        add("int", '\u222b');
        add("sum", '\u2211');
        add("prod", '\u220f');
        add("radic", '\u221a');
        add("part", '\u2202');
        add("nabla", '\u2207');
        add("forall", '\u2200');
        add("exist", '\u2203');
        add("isin", '\u2208');
        add("notin", '\u2209');
        add("cap", '\u2229');
        add("cup", '\u222a');
        add("sub", '\u2282');
        add("sup", '\u2283');
        add("and", '\u2227');
        add("or", '\u2228');
        add("not", '\u00ac');
        add("larr", '\u2190');
        add("rarr", '\u2192');
        add("uarr", '\u2191');
        add("darr", '\u2193');
        add("harr", '\u2194');
        add("rArr", '\u21d2');
        add("hArr", '\u21d4');
        add("deg", '\u00b0');
        add("prime", '\u2032');
        add("hellip", '\u2026');
        add("empty", '\u2205');
        add("ang", '\u2220');
        add("perp", '\u22a5');
        add("lceil", '\u2308');
        add("rceil", '\u2309');
        add("lfloor", '\u230a');
        add("rfloor", '\u230b');
        add("lang", '\u2329');
        add("rang", '\u232a');
        add("InvisibleTimes", '\u2062');
        add("DifferentialD", '\u2146');
        // ASCII entities: known by name, but ASCII characters have no entity name
        NAME_TO_CHAR.put("lt", '<');
        NAME_TO_CHAR.put("gt", '>');
        NAME_TO_CHAR.put("amp", '&');
        NAME_TO_CHAR.put("quot", '"');
        NAME_TO_CHAR.put("apos", '\'');
        NAME_TO_CHAR.put("plus", '+');
        NAME_TO_CHAR.put("equals", '=');
    }

    private static void add(String name, char c) {
        NAME_TO_CHAR.put(name, c);
        CHAR_TO_NAME.putIfAbsent(c, name);
    }

    /** The bare entity name of the character, or null when it has none (ASCII included). */
    public static String getEntityName(char c) {
        return CHAR_TO_NAME.get(c);
    }

    /** The character for a bare entity name (or #NNN / #xHHH); 0 when unknown. */
    public static char getUnicodeCharacter(String name) {
        Character c = lookup(name);
        return c == null ? (char) 0 : c.charValue();
    }

    /** The character for a bare entity name as a string, or null when unknown. */
    public static String getUnicodeCharacterAsString(String name) {
        Character c = lookup(name);
        return c == null ? null : String.valueOf(c.charValue());
    }

    private static Character lookup(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Character c = NAME_TO_CHAR.get(name);
        if (c == null && name.charAt(0) == '#' && name.length() > 1) {
            try {
                boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
                int code = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                if (code >= 0 && code <= 0xffff) {
                    c = (char) code;
                }
            } catch (NumberFormatException e) {
                c = null;
            }
        }
        return c;
    }
}
