// Stand-in for the absent document framework (com.tallezo.mathdoc): builds the view for one model tag.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

public interface WmiViewBuilder {

    WmiView createView(WmiModel model, WmiMathDocumentView docView) throws WmiNoReadAccessException;
}
