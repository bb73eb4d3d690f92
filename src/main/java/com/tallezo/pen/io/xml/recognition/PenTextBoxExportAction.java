package com.tallezo.pen.io.xml.recognition;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;

import java.io.IOException;

/**
 * Action to export a text box model to XML, writing its contents as text
 *
 */
public class PenTextBoxExportAction extends PenStructuralBoxXMLExportAction {

    /**
     * Text contents are written inline, so no formatting of child tags
     *
     * @see com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportAction#shouldFormatContents()
     */
    protected boolean shouldFormatContents() {
        // With false, openModel always writes ">" so the text can follow on the same line, and
        // closeModel takes the super path.
        return false;
    }

    public void openModel(WmiExportFormatter exportFormatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        super.openModel(exportFormatter, model);

        if (model instanceof PenTextBoxModel) {
            // Models that are not PenTextBoxModel still get an opening tag, but with no text.
            exportFormatter.writeText(((PenTextBoxModel)model).getContents());
        }
    }

    /**
     * This just ensures that the text does not have a child node
     *
     * @see com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportAction#hasChildren(com.tallezo.mathdoc.model.WmiModel)
     */
    protected boolean hasChildren(WmiModel wmiModel) throws WmiNoReadAccessException {
        // Because this is always false, closeModel never indents the closing tag of a text box.
        return false;
    }
}
