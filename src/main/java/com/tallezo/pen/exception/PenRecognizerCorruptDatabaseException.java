/*
 * Signals a corrupt recognizer database by reusing the missing-database chain with its own message
 * key and the resource name.
 */
package com.tallezo.pen.exception;

public class PenRecognizerCorruptDatabaseException extends PenRecognizerMissingDatabaseException
{

	private static final String RESOURCE_KEY = "Recognizer.CorruptDatabase";

	/**
	 * Constructor
	 */
	public PenRecognizerCorruptDatabaseException(String missingResName)
	{
		super(RESOURCE_KEY, missingResName);
	}

}
