// Stand-in for the absent utility library (com.tallezo.util): a plain Swing file chooser.
package com.tallezo.util;

import java.io.File;

import javax.swing.JFileChooser;

public class MapleFileChooser extends JFileChooser {

    public MapleFileChooser() {
        super();
        // only the filters the caller adds are offered; the first one added is selected
        setAcceptAllFileFilterUsed(false);
    }

    /** True for a Windows shortcut (.lnk) file when running on Windows. */
    public static boolean isWindowsShortcut(File file) {
        return file != null && RuntimePlatform.isWindows()
            && file.getName().toLowerCase().endsWith(".lnk");
    }
}
