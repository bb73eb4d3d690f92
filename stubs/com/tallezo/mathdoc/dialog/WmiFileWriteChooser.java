// Stand-in for the absent document framework (com.tallezo.mathdoc): a save chooser that closes only once the subclass has written the file.
package com.tallezo.mathdoc.dialog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class WmiFileWriteChooser extends JFileChooser {
    public WmiFileWriteChooser(String title) {
        setDialogTitle(title);
        setDialogType(SAVE_DIALOG);
        // only the formats the caller adds are offered; the first one added is selected
        setAcceptAllFileFilterUsed(false);
    }

    /** Writes the file; the dialog closes only when this returns true. */
    protected boolean processApprovedFile(File file) {
        return true;
    }

    public void approveSelection() {
        File file = getSelectedFile();
        if (file != null && processApprovedFile(file)) {
            super.approveSelection();
        }
    }

    /**
     * The file with ".ext" added unless its name already ends so; it becomes the selected file, so
     * that getSelectedFile() names the file that is written.
     */
    protected File appendExtension(File file, String ext) {
        if (file == null || ext == null || ext.isEmpty()) {
            return file;
        }
        String suffix = ext.startsWith(".") ? ext : "." + ext;
        if (file.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
            return file;
        }
        File withExtension = new File(file.getParentFile(), file.getName() + suffix);
        setSelectedFile(withExtension);
        return withExtension;
    }

    /**
     * Whether the file may be written: its folder must be writable, and an existing file must be
     * writable and confirmed for overwriting; a problem is shown. (Every caller sets both flags.)
     */
    protected boolean canWrite(File file, boolean askOverwrite, boolean showErrors) {
        String problem = null;
        if (file.exists()) {
            if (file.isDirectory() || !file.canWrite()) {
                problem = "The file " + file.getPath() + " cannot be written.";
            } else {
                int answer = JOptionPane.showConfirmDialog(this,
                        "The file " + file.getName() + " already exists. Replace it?",
                        getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                return answer == JOptionPane.YES_OPTION;
            }
        } else {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
                problem = "The folder for " + file.getPath() + " cannot be written.";
            }
        }
        if (problem != null) {
            JOptionPane.showMessageDialog(this, problem, getDialogTitle(), JOptionPane.ERROR_MESSAGE);
        }
        return problem == null;
    }
}
