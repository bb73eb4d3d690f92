// Stand-in for the absent document framework (com.tallezo.mathdoc.io.xml): writes the document's root element.
package com.tallezo.mathdoc.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

/** The root element: the document's tag and attributes, each followed by a line break. */
public class WmiXMLDocumentElementExportAction extends WmiXMLBlockExportAction {

    public void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (formatter == null || model == null) {
            return;
        }
        formatter.openCompositeModel(model.getTag());
        formatter.writeBinary("<" + getTagText(model));
        if (getAttributes(model) != null && getAttributes(model).getAttributeCount() > 0) {
            processAttributes(getAttributes(model), formatter);
        }
        formatter.writeBinary(">\n");
    }

    public void closeModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException {
        if (formatter == null || model == null) {
            return;
        }
        formatter.writeBinary("\n");
        super.closeModel(formatter, model);
        formatter.writeBinary("\n");
    }
}
