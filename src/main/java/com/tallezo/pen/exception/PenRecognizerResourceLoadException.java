/*
 * Records which recognizer resource failed to load and returns its name as the sole message
 * argument for the keyed message.
 */
package com.tallezo.pen.exception;

public class PenRecognizerResourceLoadException extends
		PenRecognizerInitializationException
{

	private static final String RESOURCE_KEY = "Recognizer.ResourceLoad";
	private String missingResName = null;
	
	/**
	 * Constructor
	 */
	public PenRecognizerResourceLoadException(String missingResName)
	{
		this(RESOURCE_KEY, missingResName);
	}
	
	/**
	 * Constructor
	 */
	public PenRecognizerResourceLoadException(String messageKey, String missingResName)
	{
		// The key is passed up as the message string, and the name is kept for
		// getMessageArguments.
		super(messageKey);
		this.missingResName = missingResName;
	}
	
	public String[] getMessageArguments()
	{
		return new String[]{this.missingResName};
	}

}
