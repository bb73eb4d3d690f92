package com.tallezo.pen.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.recognition.structural.PenStructuralRecognizer;

/**
 * Entry point that turns stroke collections into result lists of math models. All methods are
 * static.
 */
public class PenRecognizer
{
    /**
     * Recognize a collection of stroke models as mathematics
     */
    public static PenRecognitionResultListModel recognizeMath(PenStrokeCollectionModel strokes)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // No region models are passed, so only the strokes themselves are recognized.
        return PenRecognizer.recognizeMath( strokes, null );
    }

    /**
     * Recognize a collection of stroke models as mathematics with an aiding model describing the bounds of the
     * selected region. This region will aid in the recognition of the model, if the model occurs within an existing
     * model, the recognizer should be including the bounds of the model in the recognition of the stroke models.
     */
    public static PenRecognitionResultListModel recognizeMath(PenStrokeCollectionModel strokes, WmiModel[] regionModels)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // Stays null unless recognition yields a PenRegionNode, so callers must handle a null
        // result.
        PenRecognitionResultListModel results = null;

        PenStructuralRecognizer structureRecognizer = PenRecognizerFactory.getStructuralRecognizer();

        // get the tree of recognized children. This will be our expression tree
        PenRecognitionData data = structureRecognizer.recognize( strokes, regionModels );

        // Only a region node carries the expression tree the later stages need. Any other result,
        // including null, skips every stage.
        if ( data instanceof PenRegionNode )
        {
            // The parser runs the later stages (baseline grouping, preparsing, parsing, MathML
            // import) in the strokes' document, which is needed to create MathML model objects.
            results = PenRecognizerFactory.getStructuralParser().parse( data, strokes.getDocument() );
        }

        return results;
    }

    /**
     * Recognize a collection of stroke models as text
     * 
     */
    public static PenRecognitionResultListModel recognizeText(PenStrokeCollectionModel strokes)
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // TODO implement text recognition here
        return null;
    }
}
