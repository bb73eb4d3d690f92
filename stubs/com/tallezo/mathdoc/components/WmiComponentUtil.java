// Stand-in for the absent document framework (com.tallezo.mathdoc): loads icons from class-path resources.
package com.tallezo.mathdoc.components;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class WmiComponentUtil {
    /** The icon at that resource path, or a blank placeholder when it is missing. */
    public static ImageIcon getImageIcon(String resourcePath) {
        ImageIcon icon = loadIcon(resourcePath);
        return icon != null ? icon : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /** The icon at that resource path (with or without a leading '/'), or null. */
    public static ImageIcon loadIcon(String resourcePath) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            return null;
        }
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        URL url = WmiComponentUtil.class.getClassLoader().getResource(path);
        return url != null ? new ImageIcon(url) : null;
    }
}
