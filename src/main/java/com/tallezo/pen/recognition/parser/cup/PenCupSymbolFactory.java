/*
 * Turns a token's numeric id into a readable name by reflecting over the int constants of
 * PenCupParserSymbols, and falls back to "sym#" and the id when no constant matches.
 */
package com.tallezo.pen.recognition.parser.cup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java_cup.runtime.Symbol;

/** Names of the token parser's symbols, for messages. */
class PenCupSymbolFactory {

    private PenCupSymbolFactory() {
    }

    /** The PenCupParserSymbols name of the symbol's id, e.g. "PLUS", or "sym#" and the id. */
    static String symbolToString(Symbol s) {
        for (Field f : PenCupParserSymbols.class.getFields()) {
            try {
                // When two constants share a value, the first field that getFields returns wins,
                // and getFields gives no fixed order.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == s.sym) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                // public constants are always readable
            }
        }
        return "sym#" + s.sym;
    }
}
