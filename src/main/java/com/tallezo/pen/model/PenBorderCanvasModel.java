/*
 * Canvas model that behaves as PenCanvasModel but reports the BORDER_CANVAS tag.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

public class PenBorderCanvasModel extends PenCanvasModel {


    public PenBorderCanvasModel(WmiMathDocumentModel document) {
        super(document);
    }

    /**
     * @see com.tallezo.mathdoc.model.WmiCompositeModel#getTag()
     */
    public WmiModelTag getTag() {
        // This tag makes PenXMLImportParser send the element to PenBorderCanvasImportAction.
        return PenModelTag.BORDER_CANVAS;
    }


}
