package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.io.xml.WmiXMLImportParser;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.util.Base64Encoder;

import java.io.IOException;

/**
 * The parser implementation for processing the pen specific sub
 * structure. This parser extends the model generating
 * XML parser with behaviour to handle stroke and math text content.
 *
 */
public class PenXMLImportParser extends WmiXMLImportParser {

    /**
     * Overriding to hook in pen specific import actions.
     */
    protected void hashActions() {
        // Every action class name registered below is looked up in this package, so each named
        // import action must live in com.tallezo.pen.io.xml.
        String importPackage = "com.tallezo.pen.io.xml"; //$NON-NLS-1$

        addAction(PenModelTag.CANVAS, importPackage, "PenCanvasImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.PAGE, importPackage, "PenPageImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.BORDER_CANVAS, importPackage, "PenBorderCanvasImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.TRAINING_CANVAS, importPackage, "PenTrainingCanvasImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.EXPRESSION_INPUT_CANVAS, importPackage, "PenExpressionInputCanvasImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.STROKE_COLLECTION, importPackage, "PenStrokeCollectionImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.STROKE, importPackage, "PenStrokeImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.CANVAS_COMPOSITE_LAYER, importPackage, "PenCompositeLayerImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.FLOATING_CONTAINER, importPackage, "PenFloatingContainerImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.TEXT_CONTAINER, importPackage, "PenTextContainerImportAction"); //$NON-NLS-1$
        // PARAGRAPH and MATH are general mathdoc tags, but this parser sends them to pen-specific
        // actions.
        addAction(WmiModelTag.PARAGRAPH, importPackage, "PenParagraphImportAction"); //$NON-NLS-1$
        addAction(WmiModelTag.MATH, importPackage, "PenMathImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.PENCIL_STYLE, importPackage, "PenPencilStyleImportAction"); //$NON-NLS-1$
        addAction(PenModelTag.HIGHLIGHTER_STYLE, importPackage, "PenHighlighterStyleImportAction"); //$NON-NLS-1$
    }

    /**
     * Helper method for parsing and setting the path on the stroke model.
     *
     * @param msg
     *            The message containing the path.
     * @param stroke
     *            The stroke to set information on.
     */
    private void defineStroke(String msg, WmiModel stroke) throws WmiNoWriteAccessException{
        PenStrokeImportAction.processStroke(stroke, msg);
    }


    /**
     * Helper method for parsing and setting the delegate on the math wrapper
     * model. This method assumes that the math model has no children at this
     * point or else they will be erased.
     *
     * @param msg
     *            The message containing the XML of the math delegate.
     * @param math
     *            The math wrapper model to set the delegate on.
     */
    private void defineMath(String msg, WmiModel math) throws WmiNoWriteAccessException {
        try {
            // Math content arrives Base64-encoded. Decode or read errors are logged and not
            // rethrown, so the math model keeps no children and the import goes on.
            String xmlMath = Base64Encoder.decode(msg);
            // The cast assumes that every MATH-tagged active model is a WmiMathWrapperModel. Any
            // other model type throws ClassCastException here.
            WmiMathWrapperModel mathWrapper = (WmiMathWrapperModel) math;
            mathWrapper.createMathChildren(xmlMath);
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (IOException e) {
            WmiErrorLog.log(e);
        }
    }


    public void defineTextContent(String msg) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiModel activeModel = getActiveModel();
        boolean processed = false;

        // With no active model, the text can only reach the paragraph branch below.
        if (activeModel != null) {
            WmiModelTag tag = activeModel.getTag();
            if (PenModelTag.STROKE.equals(tag)) {
                defineStroke(msg, activeModel);
                processed = true;
            } else if (WmiModelTag.MATH.equals(tag)) {
                defineMath(msg, activeModel);
                processed = true;
            }
        }
        // Text that is not stroke or math content goes to the base handling only inside a
        // paragraph. Anywhere else it is silently dropped.
        if (!processed && hasAncestor(PenModelTag.PARAGRAPH)) {
            // A paragraph will override and process this text if it set the
            // current model itself
            super.defineTextContent(msg);
        }
    }
}
