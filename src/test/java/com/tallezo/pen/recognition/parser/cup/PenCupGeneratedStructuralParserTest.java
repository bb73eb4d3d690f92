/*
 * Feeds the generated CUP parser a hand-made token list through a lambda scanner and checks the
 * bracketed text of its result. In that text, juxtaposition prints as *, a superscript run as ^
 * followed by its bracketed contents and a subscript run in square brackets. A vertical run of
 * three horizontal runs with a minus in the middle prints as numerator/denominator. Malformed
 * lists must make parse throw.
 */
package com.tallezo.pen.recognition.parser.cup;

import static com.tallezo.pen.recognition.parser.cup.PenCupParserSymbols.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import java.util.List;

import java_cup.runtime.Symbol;

import org.junit.jupiter.api.Test;

/**
 * The box-token grammar of the CUP parser: its generated tables with its actions class.
 * Identifiers are all "v"; the result prints fully bracketed.
 */
class PenCupGeneratedStructuralParserTest {

    private static String parse(Integer... tokens) throws Exception {
        Iterator<Integer> it = List.of(tokens).iterator();
        // Returns EOF once the list is used up, and again on every later call. Identifiers carry
        // the value "v" and other tokens carry none.
        java_cup.runtime.Scanner scanner = () -> {
            if (!it.hasNext()) {
                return new Symbol(EOF);
            }
            int sym = it.next();
            return new Symbol(sym, sym == IDENTIFIER ? "v" : null);
        };
        // parse returns the start symbol; String.valueOf turns a null value into "null" instead of
        // failing.
        return String.valueOf(new PenCupGeneratedStructuralParser(scanner).parse().value);
    }

    @Test
    void precedenceScriptsAndFractions() throws Exception {
        assertEquals("(v+v)=v", parse(IDENTIFIER, PLUS, IDENTIFIER, EQUALS, IDENTIFIER));
        assertEquals("((v-v)-v)", parse(IDENTIFIER, MINUS, IDENTIFIER, MINUS, IDENTIFIER));
        assertEquals("(v*v+v)", parse(IDENTIFIER, IDENTIFIER, PLUS, IDENTIFIER));
        assertEquals("(v^((v+v))+v)", parse(IDENTIFIER, SUPER_RUN_BEGIN, IDENTIFIER, PLUS, IDENTIFIER, SUPER_RUN_END, PLUS, IDENTIFIER));
        assertEquals("v[v]", parse(IDENTIFIER, SUB_RUN_BEGIN, IDENTIFIER, SUB_RUN_END));
        assertEquals("((v+v))/(v)", parse(VERT_RUN_BEGIN, HORIZ_RUN_BEGIN, IDENTIFIER, PLUS, IDENTIFIER, HORIZ_RUN_END,
                HORIZ_RUN_BEGIN, MINUS, HORIZ_RUN_END, HORIZ_RUN_BEGIN, IDENTIFIER, HORIZ_RUN_END, VERT_RUN_END));
    }

    @Test
    void aMalformedTokenRunEndsTheParseWithAnError() {
        // Two operators with no operand, then a superscript run that is opened but never closed.
        assertThrows(Exception.class, () -> parse(PLUS, PLUS));
        assertThrows(Exception.class, () -> parse(IDENTIFIER, SUPER_RUN_BEGIN, IDENTIFIER));
    }
}
