/*
 * Pen's Edit.Copy command keeps the inherited math document copy behaviour but reads its resources
 * from the Edit bundle.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.controller.edit.WmiMathDocumentEditCopy;

public class PenEditCopy extends WmiMathDocumentEditCopy {

    public PenEditCopy() {
        super("Edit.Copy");
    }

    protected String getResourcePath() {
        return PenEditCommand.RESOURCES;
    }
}
