/*
 * Creates one shared instance of each recognition component when the class is first initialized,
 * and the static getters hand out those same instances, so every caller shares one math
 * recognizer, text recognizer, structural recognizer, parser and character database. Only the math
 * character recognizer is guarded: if it fails to initialize, the error is logged and its getter
 * returns null, so callers must check for null.
 */
package com.tallezo.pen.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.recognition.character.PenCharacterDatabase;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerFactory;
import com.tallezo.pen.recognition.parser.PenStructuralParser;
import com.tallezo.pen.recognition.structural.PenStructuralRecognizer;

public class PenRecognizerFactory
{
    private static PenCharacterRecognizer mathCharRecognizer = null;
    private static PenCharacterRecognizer textCharRecognizer = null;

    private static PenStructuralRecognizer structRecognizer = null;
    private static PenStructuralParser parser = null;

    private static PenCharacterDatabase characterDatabase = null;

    /**
     * Runs once, on first use of the class; an unchecked exception from any unguarded construction
     * here would make class initialization fail and leave every getter unusable.
     */
    static
    {
        try
        {
            mathCharRecognizer = PenCharacterRecognizerFactory.getMathCharacterRecognizer();
        }
        catch ( PenRecognizerInitializationException e )
        {
            WmiErrorLog.log( e );
            mathCharRecognizer = null;
        }

        // The text recognizer is the native engine; it reports itself unavailable when used.
        textCharRecognizer = PenCharacterRecognizerFactory.getTextCharacterRecognizer();

        structRecognizer = new PenStructuralRecognizer();

        parser = new PenStructuralParser();

        characterDatabase = new PenCharacterDatabase();
    }

    public static PenCharacterRecognizer getTextCharacterRecognizer()
    {
        return textCharRecognizer;
    }

    public static PenCharacterRecognizer getMathCharacterRecognizer()
    {
        return mathCharRecognizer;
    }

    public static PenStructuralRecognizer getStructuralRecognizer()
    {
        return structRecognizer;
    }

    public static PenStructuralParser getStructuralParser()
    {
        return parser;
    }

    public static PenCharacterDatabase getCharacterDatabase()
    {
        return characterDatabase;
    }
}
