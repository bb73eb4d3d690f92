/*
 * Defines fixed integer codes that name each kind of token a parser reads, from end of input and
 * error through brackets, run markers, large operators and operators to numbers, identifiers and
 * function names.
 */
package com.tallezo.pen.recognition.parser.cup;

public class PenCupParserSymbols {

    /**
     * Codes 0 and 1 are kept for end of input and error, so token kinds start at 2.
     */
    public final static int EOF = 0;
    public final static int error = 1;
    public final static int OPEN_ROUND_BRACKET = 2;
    public final static int CLOSE_ROUND_BRACKET = 3;
    /**
     * Each run kind has a begin and end code that are consecutive, with the begin code even and
     * the end code odd, from 4 through 13.
     */
    public final static int HORIZ_RUN_BEGIN = 4;
    public final static int HORIZ_RUN_END = 5;
    public final static int VERT_RUN_BEGIN = 6;
    public final static int VERT_RUN_END = 7;
    public final static int SQRT_RUN_BEGIN = 8;
    public final static int SQRT_RUN_END = 9;
    public final static int SUPER_RUN_BEGIN = 10;
    public final static int SUPER_RUN_END = 11;
    public final static int SUB_RUN_BEGIN = 12;
    public final static int SUB_RUN_END = 13;
    public final static int SUM_LARGE_OP = 14;
    public final static int PRODUCT_LARGE_OP = 15;
    public final static int INTEGRAL_LARGE_OP = 16;
    public final static int PLUS = 17;
    public final static int MINUS = 18;
    public final static int EQUALS = 19;
    public final static int NUMBER = 20;
    public final static int IDENTIFIER = 21;
    public final static int FUNCTION_NAME = 22;
}
