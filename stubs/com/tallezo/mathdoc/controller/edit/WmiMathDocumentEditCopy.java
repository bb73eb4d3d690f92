// Stand-in for the absent document framework (com.tallezo.mathdoc): Edit > Copy through the document view's clipboard manager.
package com.tallezo.mathdoc.controller.edit;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

public class WmiMathDocumentEditCopy extends WmiCommand {
    public WmiMathDocumentEditCopy(String name) {
        super(name);
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView docView = getDocumentView(e);
        WmiClipboardManager manager = docView != null ? docView.getClipboardManager() : null;
        if (manager == null || !manager.copy()) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Enabled while the view's document has a selection. */
    public boolean isEnabled(WmiView view) {
        WmiMathDocumentView docView = view != null ? view.getDocumentView() : null;
        return docView != null && docView.getSelection() != null;
    }
}
