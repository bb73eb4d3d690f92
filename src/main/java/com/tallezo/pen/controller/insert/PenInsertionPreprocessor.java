package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;

/**
 * This interface defines general behaviour for objects that perform extra processing on models before they are inserted
 * into the document.
 */
public interface PenInsertionPreprocessor{

	/**
	 * Performs some extra processing on the given object
	 * @param model object to process
	 */
	public void preprocess(WmiModel model) throws WmiNoWriteAccessException;
}
