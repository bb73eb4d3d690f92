// Stand-in for the absent document framework (com.tallezo.mathdoc): Edit > Cut (copy, then remove the selected models) as one undoable update.
package com.tallezo.mathdoc.controller.edit;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

public class WmiMathDocumentEditCut extends WmiMathDocumentEditCopy {
    public WmiMathDocumentEditCut(String name) {
        super(name);
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView docView = getDocumentView(e);
        WmiClipboardManager manager = docView != null ? docView.getClipboardManager() : null;
        String undoName = getResource(5);
        if (manager == null || !manager.cut(undoName != null ? undoName : "Cut")) {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
