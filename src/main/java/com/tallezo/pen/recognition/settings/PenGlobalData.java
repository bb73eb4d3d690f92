package com.tallezo.pen.recognition.settings;

import com.tallezo.pen.recognition.character.PenCharacterDatabase;

/**
 * This class holds data needed by all the machinery used in pen recognition/parsing.
 */
public class PenGlobalData {

    // Set to false if you don't want to use the Parser.
    public static boolean useParser;

    // Set to true to use the structural recognition mechanism to determine confidence values for
    // candidate characters
    public static boolean useStructuralCharacterConfidence;

    // enables/disables the bracket matching at parse time, to select between grouping a list of characters
    // and a multiplication of characters
    public static boolean useBracketMatching;

    // If set to true, integral recognition and parsing will be turned on, and the machinery to handle
    // integrals is turned on.
    public static boolean useIntegrals;

    // If set to true, functions will be recognized, as well as small characters which _might_ be functions.
    public static boolean useFunctions;

    // If set to true, numbers will be recognized, and digits will be scored, parsed, as well as handled for various
    // Parsegraph related settings.
    public static boolean useNumbers;

    // If set to true equivalent low range operators are matched during pen parsing.
    public static boolean useRangeOperators;

    /**
     * Every feature starts enabled. These are public mutable flags read at each use, for example
     * by getStructuralWeighting, so a change takes effect on the next call.
     */
    static
    {
        useParser = true;
        useStructuralCharacterConfidence = true;
        useBracketMatching = true;
        useIntegrals = true;
        useFunctions = true;
        useNumbers = true;
        useRangeOperators = true;
    }

    /**
     * Static initializers run in textual order, so all flags above are already set when this
     * single shared database is constructed.
     */
    public static PenCharacterDatabase characterDatabase = new PenCharacterDatabase();
    
    
}
