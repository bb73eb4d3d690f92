/*
 * Provides the XML import step for an expression input canvas, keeping the inherited border canvas
 * import behaviour and changing only the model that createModel returns.
 */
package com.tallezo.pen.io.xml;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;

/**
 * An instance of {@link PenExpressionInputCanvasModel} is constructed on an XML import.
 */
public class PenExpressionInputCanvasImportAction extends PenBorderCanvasImportAction
{

    public WmiModel createModel(WmiMathDocumentModel doc)
    {
        return new PenExpressionInputCanvasModel(doc);
    }

}
