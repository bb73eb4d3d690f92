package com.tallezo.pen.exception;

/**
 * This class represents a failure by the recognizer to load the math database.
 */
public class PenRecognizerMissingDatabaseException extends PenRecognizerResourceLoadException
{

	private static final String RESOURCE_KEY = "Recognizer.MissingDatabase";
	
	/**
	 * Constructor
	 */
	public PenRecognizerMissingDatabaseException(String missingResName)
	{
		// Always uses the missing-database key; the resource name becomes the single message
		// argument.
		super(RESOURCE_KEY, missingResName);
	}

	/**
	 * For subclasses with their own message key.
	 */
	protected PenRecognizerMissingDatabaseException(String messageKey, String missingResName)
	{
		super(messageKey, missingResName);
	}

}
