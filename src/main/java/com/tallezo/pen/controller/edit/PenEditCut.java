/*
 * Pen's Edit.Cut command keeps the inherited math document cut behaviour, with resources from the
 * Edit bundle.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.controller.edit.WmiMathDocumentEditCut;

public class PenEditCut extends WmiMathDocumentEditCut {

    public PenEditCut() {
        super("Edit.Cut");
    }

    protected String getResourcePath() {
        return PenEditCommand.RESOURCES;
    }
}
