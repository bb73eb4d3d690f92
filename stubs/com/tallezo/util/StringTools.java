// Stand-in for the absent utility library (com.tallezo.util): resource bundle lookup by dotted name.
package com.tallezo.util;

import java.util.ResourceBundle;

public class StringTools {

    /**
     * Loads the bundle with the given dotted base name.
     * @throws java.util.MissingResourceException when the bundle is absent
     */
    public static ResourceBundle getResourceBundle(String dottedName) {
        return ResourceBundle.getBundle(dottedName);
    }
}
