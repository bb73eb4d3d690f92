package com.tallezo.pen.recognition;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiGenericCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.parse.PenParseTree;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.recognition.parser.PenParsingStrategy;
import com.tallezo.pen.recognition.parser.PenPreParsingStrategy;
import com.tallezo.pen.recognition.structural.PenStructuralRecognizer;
import com.tallezo.pen.recognition.structural.baseline.PenStructuralBaselineStrategy;

import java.io.StringReader;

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

            PenRegionNode expressionTreeNode = null;

            expressionTreeNode = (PenRegionNode) data;

            // Recompute bounds from the recognized children before the tree is printed and
            // regrouped.
            expressionTreeNode.updateBounds();

            // Each stage prints its tree to standard output for diagnosis.
            System.out.println( "Geometric grouping:" );
            System.out.println( expressionTreeNode.toString() );

            //group strokes using structural baseline strategy    

            PenRegionNode grouped = PenStructuralBaselineStrategy.groupStrokes( expressionTreeNode );

            // The grouped tree is what every later stage uses, so its bounds are recomputed here
            // as well.
            grouped.updateBounds();

            System.out.println( "Structural grouping:" );
            System.out.println( grouped.toString() );

            //preprocess
            PenPreParsingStrategy.preprocessExpression( grouped );

            System.out.println( "Preparsing:" );
            System.out.println( grouped.toString() );

            // Build parse tree from expressinon tree
            PenParseTree parseTree = new PenParseTree( grouped );
            // The return value is not used. The XML is read only after this call.
            PenParsingStrategy.parseExpression( parseTree );
            System.out.println( "Parsing:" );
            System.out.println( grouped.toString() );
            System.out.println( parseTree.toXMLString() );

            // We need to pass the document in order to create MathML model
            // objects.
            WmiMathDocumentModel document = strokes.getDocument();
            // Exactly one candidate is produced: the XML of the parsed tree.
            results = PenRecognizer.createResults( new String[] { parseTree.toXMLString() }, document );
        }

        return results;
    }

    /** Create document models for specified MathML strings. */
    private static PenRecognitionResultListModel createResults( String[] resultStrings, WmiMathDocumentModel document )
        throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        // Models in the list belong to the given document.
        PenRecognitionResultListModel resultList = new PenRecognitionResultListModel( document );

        WmiMathMLImportParser parser = new WmiMathMLImportParser();

        // Convert the MathML to WMI models.
        for ( int i = 0; i < resultStrings.length; i++ )
        {
            String resultString = resultStrings[i];
            // Every '&' is escaped, including any already in an entity, so "&lt;" becomes
            // "&amp;lt;".
            resultString = resultString.replaceAll( "&", "&amp;" ); // escape ampersands for the MathML parser
            StringReader reader = new StringReader( resultString );
            // Stays null if parsing throws or no MATH model is found.
            WmiMathModel model = null;

            // The container is used to convert the MathML to a WMI expression.
            // A WmiMathMLImportParser expects to parse a whole document, the container can be used to store the top
            // level
            // model of the document for return.
            WmiGenericCompositeModel container = new WmiGenericCompositeModel( document, null );

            try
            {
                // The container starts empty, so offset 0 inserts the parsed content at its start.
                parser.parse( reader, container, 0 );
                // Only the first MATH model is kept. The cast assumes that model is a
                // WmiMathModel.
                model = (WmiMathModel) WmiModelUtil.findFirstDescendantOfTag( container, WmiModelTag.MATH );
            }
            catch ( WmiNoReadAccessException e )
            {
                WmiErrorLog.log( e );
            }
            catch ( WmiModelIndexOutOfBoundsException e )
            {
                WmiErrorLog.log( e );
            }
            catch ( WmiParseException e )
            {
                // Prints both the raw and the escaped string so the effect of the escaping can be
                // compared.
                System.err.println( "*** parse exception dealing with:" );
                System.err.println( resultStrings[i] );
                System.err.println( "===" );
                System.err.println( resultString );
                WmiErrorLog.log( e );
            }
            // One child is added per input string even when model is null, so the list size always
            // equals the input count.
            resultList.addChild( model, 1.0f );
        }

        return resultList;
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
