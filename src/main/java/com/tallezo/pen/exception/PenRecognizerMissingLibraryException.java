/*
 * Signals a recognizer library that failed to load, passing a fixed message key and the resource
 * name upward.
 */
package com.tallezo.pen.exception;

public class PenRecognizerMissingLibraryException extends PenRecognizerResourceLoadException
{

	private static final String RESOURCE_KEY = "Recognizer.MissingLibrary";

	/**
	 * Constructor
	 */
	public PenRecognizerMissingLibraryException(String missingResName)
	{
		super(RESOURCE_KEY, missingResName);
	}

}
