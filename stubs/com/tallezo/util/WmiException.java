// Stand-in for the absent utility library (com.tallezo.util): checked exception whose message is a bundle key.
package com.tallezo.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WmiException extends Exception {

    private final String messageKey;
    private final transient ResourceBundle bundle;

    public WmiException(String messageKey, ResourceBundle bundle) {
        super(messageKey);
        this.messageKey = messageKey;
        this.bundle = bundle;
    }

    /** Arguments inserted into the bundle text; none by default. */
    public String[] getMessageArguments() {
        return null;
    }

    /** The bundle text for the key, formatted with the arguments; the key itself when not found. */
    public String getMessage() {
        String text = messageKey;
        if (bundle != null && messageKey != null) {
            try {
                text = bundle.getString(messageKey);
            } catch (MissingResourceException e) {
                text = messageKey;
            }
        }
        Object[] args = getMessageArguments();
        if (text != null && args != null && args.length > 0) {
            try {
                text = MessageFormat.format(text, args);
            } catch (IllegalArgumentException e) {
                // keep the unformatted text
            }
        }
        return text;
    }
}
