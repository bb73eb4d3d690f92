package com.tallezo.pen.exception;

public class PenRecognizerCorruptDatabaseException extends PenRecognizerMissingDatabaseException
{

	private static final String RESOURCE_KEY = "Recognizer.CorruptDatabase";

	/**
	 * Constructor
	 */
	public PenRecognizerCorruptDatabaseException(String missingResName)
	{
		// Only the resource name is passed; the message key comes from the missing-database
		// parent.
		super(missingResName);
	}

}
