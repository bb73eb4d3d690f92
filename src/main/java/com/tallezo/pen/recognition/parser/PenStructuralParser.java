/*
 * Drives the last stage of recognition. A baseline region tree is regrouped by
 * PenStructuralBaselineStrategy, linked by PenPreParsingStrategy and parsed by PenParsingStrategy
 * into a PenParseTree. That tree is rendered to a MathML string and imported as document models.
 * The steps must run in this order: preparsing reads the regrouped subregions, the parse reads the
 * links, and all of them change the same region tree. createResults is static and imports any
 * array of MathML strings, giving one list entry per string at confidence 1.0.
 */
package com.tallezo.pen.recognition.parser;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiGenericCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.parse.PenParseTree;
import com.tallezo.pen.recognition.model.structural.baseline.PenRegionNode;
import com.tallezo.pen.recognition.model.structural.geometric.PenRecognitionResultListModel;
import com.tallezo.pen.recognition.settings.PenGlobalData;
import com.tallezo.pen.recognition.structural.baseline.PenStructuralBaselineStrategy;

import java.io.StringReader;

/**
 * Turns the baseline tree of a recognized expression into math models: baseline grouping,
 * preparsing, parsing into a parse tree, MathML, and import of the MathML into the document.
 */
public class PenStructuralParser {

    public PenStructuralParser() {
    }

    /**
     * Parses data, which must be a PenRegionNode (anything else gives an empty list), and returns
     * a result list whose best candidate is the math model of the expression. The region tree is
     * regrouped and linked in place. When PenGlobalData.useParser is off, or the parse fails, the
     * symbols are written out unparsed.
     */
    public PenRecognitionResultListModel parse(PenRecognitionData data, WmiMathDocumentModel document)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        if (!(data instanceof PenRegionNode)) {
            return new PenRecognitionResultListModel(document);
        }
        PenRegionNode expressionTreeNode = (PenRegionNode) data;

        // Recompute bounds from the recognized children before the tree is printed and
        // regrouped.
        expressionTreeNode.updateBounds();

        // Each stage prints its tree to standard output for diagnosis.
        System.out.println("Geometric grouping:");
        System.out.println(expressionTreeNode.toString());

        // groupStrokes refines the region in place and returns it, so grouped and
        // expressionTreeNode are the same tree; bounds are recomputed because symbols may have
        // moved into subregions.
        PenRegionNode grouped = PenStructuralBaselineStrategy.groupStrokes(expressionTreeNode);
        grouped.updateBounds();

        System.out.println("Structural grouping:");
        System.out.println(grouped.toString());

        // Preparsing needs the final subregions, and it clears and rewrites every parselink in the
        // tree.
        PenPreParsingStrategy.preprocessExpression(grouped);

        System.out.println("Preparsing:");
        System.out.println(grouped.toString());

        // A new tree holds one unparsed node over the whole region, so with useParser off its XML
        // is the raw row of symbols.
        PenParseTree parseTree = new PenParseTree(grouped);
        if (PenGlobalData.useParser) {
            try {
                PenParsingStrategy.parseExpression(parseTree);
            } catch (RuntimeException e) {
                // The parser gave up on this input; write the symbols out unparsed.
                WmiErrorLog.log(e);
                // Rebuilding from grouped gives the same unparsed tree as the useParser-off path
                // and drops whatever the parse had written into the old tree; the preparse links
                // in grouped stay.
                parseTree = new PenParseTree(grouped);
            }
        }
        String xml = parseTree.toXMLString();
        System.out.println("Parsing:");
        System.out.println(xml);

        // Exactly one candidate is produced: the XML of the parsed tree.
        return createResults(new String[] {xml}, document);
    }

    /** Create document models for specified MathML strings. */
    public static PenRecognitionResultListModel createResults(String[] resultStrings, WmiMathDocumentModel document)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Models in the list belong to the given document.
        PenRecognitionResultListModel resultList = new PenRecognitionResultListModel(document);

        // One import parser serves every string, while each string gets its own reader and
        // container.
        WmiMathMLImportParser parser = new WmiMathMLImportParser();

        // Convert the MathML to WMI models.
        for (int i = 0; i < resultStrings.length; i++) {
            String resultString = resultStrings[i];
            // Every '&' is escaped, including any already in an entity, so "&lt;" becomes
            // "&amp;lt;".
            resultString = resultString.replaceAll("&", "&amp;"); // escape ampersands for the MathML parser
            StringReader reader = new StringReader(resultString);
            // Stays null if parsing throws or no MATH model is found.
            WmiMathModel model = null;

            // The container is used to convert the MathML to a WMI expression.
            // A WmiMathMLImportParser expects to parse a whole document, the container can be used to store the top
            // level model of the document for return.
            WmiGenericCompositeModel container = new WmiGenericCompositeModel(document, null);

            try {
                // The container starts empty, so offset 0 inserts the parsed content at its start.
                parser.parse(reader, container, 0);
                // Only the first MATH model is kept. The cast assumes that model is a
                // WmiMathModel.
                model = (WmiMathModel) WmiModelUtil.findFirstDescendantOfTag(container, WmiModelTag.MATH);
            } catch (WmiNoReadAccessException e) {
                // Read-access and index errors are only logged; the loop goes on with model still
                // null.
                WmiErrorLog.log(e);
            } catch (WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            } catch (WmiParseException e) {
                // Prints both the raw and the escaped string so the effect of the escaping can be
                // compared.
                System.err.println("*** parse exception dealing with:");
                System.err.println(resultStrings[i]);
                System.err.println("===");
                System.err.println(resultString);
                WmiErrorLog.log(e);
            }
            // One child is added per input string even when model is null, so the list size always
            // equals the input count.
            resultList.addChild(model, 1.0f);
        }

        return resultList;
    }
}
