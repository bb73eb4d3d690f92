/*
 * Pen's Edit.Paste command keeps the inherited math document paste behaviour but takes its
 * resources from the Edit bundle.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.controller.edit.WmiMathDocumentEditPaste;

public class PenEditPaste extends WmiMathDocumentEditPaste {

    public PenEditPaste() {
        super("Edit.Paste");
    }

    protected String getResourcePath() {
        return PenEditCommand.RESOURCES;
    }

}
