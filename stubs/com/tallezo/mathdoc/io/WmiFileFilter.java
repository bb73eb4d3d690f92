// Stand-in for the absent document framework (com.tallezo.mathdoc.io): file chooser filter by file name extension.
package com.tallezo.mathdoc.io;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

public class WmiFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    public WmiFileFilter(String[] extensions, String description) {
        this.extensions = extensions == null ? new String[0] : extensions.clone();
        StringBuilder sb = new StringBuilder(description == null ? "" : description);
        if (this.extensions.length > 0) {
            sb.append(" (");
            for (int i = 0; i < this.extensions.length; i++) {
                sb.append(i == 0 ? "*." : ", *.").append(this.extensions[i]);
            }
            sb.append(')');
        }
        this.description = sb.toString();
    }

    public boolean accept(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
