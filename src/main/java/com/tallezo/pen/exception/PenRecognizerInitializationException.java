package com.tallezo.pen.exception;

/**
 * This exception is thrown if the recognizer can't initialize itself.
 */
public class PenRecognizerInitializationException extends PenException
{

	/**
	 * Constructor
	 */
	public PenRecognizerInitializationException(String message)
	{
		// The message may be a bundle key, since the resource-load subclasses pass a key here.
		super(message);
	}
}
