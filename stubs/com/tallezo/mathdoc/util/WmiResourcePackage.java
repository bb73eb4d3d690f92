// Stand-in for the absent document framework (com.tallezo.mathdoc.util): strings from a resource bundle named by a slash path.
package com.tallezo.mathdoc.util;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WmiResourcePackage {

    private static final Map<String, WmiResourcePackage> PACKAGES = new HashMap<>();

    private final ResourceBundle bundle;

    private WmiResourcePackage(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** The package for a slash path such as com/x/resources/Name; a missing bundle gives an empty package. */
    public static synchronized WmiResourcePackage getResourcePackage(String path) {
        String name = path == null ? "" : path.replace('/', '.');
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        WmiResourcePackage p = PACKAGES.get(name);
        if (p == null) {
            ResourceBundle rb = null;
            try {
                rb = ResourceBundle.getBundle(name);
            } catch (MissingResourceException e) {
                rb = null;
            }
            p = new WmiResourcePackage(rb);
            PACKAGES.put(name, p);
        }
        return p;
    }

    /** The string for the key, or the key itself when absent. */
    public String getStringForKey(String key) {
        if (bundle != null && key != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException e) {
                // fall back to the key
            }
        }
        return key;
    }
}
