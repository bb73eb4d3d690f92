package com.tallezo.pen.exception;

import com.tallezo.util.StringTools;
import com.tallezo.util.WmiException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a wrapper for {@link WmiException}. The main purpose for this class is to 
 * provide a bundle from the Pen plug-in's resource bundle.
 */
public class PenException extends WmiException
{
	
	/**
	 * Resource bundle base name shared by every Pen exception message.
	 */
	private static final String RESOURCES = "com.tallezo.pen.exception.resources.Exception";
    private static ResourceBundle bundle = null;
    static
    {
		try
		{
			// Loaded once per class. If the bundle is missing, the exception is ignored and bundle
			// stays null for every instance.
			bundle = StringTools.getResourceBundle(RESOURCES);
		}
		catch (MissingResourceException e)
		{
			
		}
    }
    
	/**
	 * Constructor
	 */
	public PenException(String message)
	{
		// Every Pen exception passes its message together with the same class-wide bundle.
		super(message, bundle);
	}

}
