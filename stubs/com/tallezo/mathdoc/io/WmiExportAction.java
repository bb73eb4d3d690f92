// Stand-in for the absent document framework (com.tallezo.mathdoc.io): writes one model (open and close) for an export formatter.
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

public interface WmiExportAction {

    void openModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException;

    void closeModel(WmiExportFormatter formatter, WmiModel model) throws WmiNoReadAccessException, IOException;

    /** Whether the formatter should write the model's children between open and close. */
    boolean processChildModels();
}
