// Stand-in for the absent document framework (com.tallezo.mathdoc.io.xml): imports one element as one model with its attributes.
package com.tallezo.mathdoc.io.xml;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.io.WmiImportAction;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

import org.xml.sax.Attributes;

/**
 * At the element's start: creates the model, gives it the element's attributes (name, String
 * value), inserts it into the active model and makes it active. At the end: ends it.
 */
public class WmiXMLBlockImportAction implements WmiImportAction {

    /** The model for the element; none by default. */
    public WmiModel createModel(WmiMathDocumentModel doc) {
        return null;
    }

    public void beginAction(WmiImportParser parser, Object context)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiModel model = createModel(parser.getDocument());
        if (model == null) {
            return;
        }
        if (context instanceof Attributes) {
            WmiImportParser.applyAttributes(model, (Attributes) context);
        }
        parser.pushModel(model);
    }

    public void endAction(WmiImportParser parser, Object context) {
        parser.popModel();
    }
}
