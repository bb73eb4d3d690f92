package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.util.WmiFileWriter;
import com.tallezo.pen.application.PenDocumentInfo;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * This is an abstract superclass for commands in the <code>File</code>
 * menu that write to files such as <code>Export</code> and <code>Save</code>
 */
public abstract class PenFileWriteCommand extends PenFileCommand {

    /**
     * Constructs a PenFileWriteCommand object with the appropriate command name.
     * This must be one of the names used in the resource file and will be used
     * in lookups.
     *
     * @param commandName the command name
     */
    public PenFileWriteCommand(String commandName) {
        super(commandName);
    }

    // Abstract methods implemented by concrete subclasses
    protected abstract String getFileChooserTitle();
    
    protected abstract PenFileWriteFilter[] getFileFilters();
    
    protected abstract boolean shouldRenameWindowAndMarkClean();


    /**
     * Saves the given <code>PenDocumentView</code> if it is specified, otherwise
     * the active view if no view is specified.
     *
     * @throws WmiNoReadAccessException if the model is being accessed by a write
     * operation.
     * @throws WmiNoWriteAccessException if the model database cannot be accessed for
     * write.
     */
    public void doCommand(ActionEvent event)
    throws WmiNoReadAccessException,
        WmiNoWriteAccessException
    {
        // The cast requires the event source to be a PenDocumentView or null; any other source
        // throws ClassCastException. A null source falls back to the active view.
        PenDocumentView penDocView = (PenDocumentView)event.getSource(); 
        if (penDocView == null) {
            penDocView = PenDocumentView.getActivePenDocumentView();
        }
        
        // The chooser result is dropped here; callers that need to know whether the user cancelled
        // should call saveDocument directly.
        saveDocument(penDocView);
    }

    
    /**
     * This method is separated out separately from doCommand method so that it 
     * can be called from within our own code.
     * 
     * @param penDocView - The view to be saved
     */
    public int saveDocument(PenDocumentView penDocView) {
        // penDocView must not be null, and its model must be a PenDocumentModel.
        final PenDocumentModel model = (PenDocumentModel)penDocView.getModel();
        
        // Get a file chooser and show it.
        PenFileWriteChooser chooser = new PenFileWriteChooser(model, this.getFileChooserTitle(), this.getFileFilters());
        int result = chooser.showSaveDialog(penDocView);
        // The window title and clean state change only when the user approves and the subclass
        // asks for it. Cancel or error leaves the document's saved state untouched.
        if (result == JFileChooser.APPROVE_OPTION && this.shouldRenameWindowAndMarkClean()) {
            // The command has succeeded, so set the title of the window to
            // the name of the file
            final PenDocumentManager docManager = PenDocumentManager.getInstance();
            docManager.setDocumentWindowTitle(penDocView, new PenDocumentInfo(chooser.getSelectedFile()));
            model.documentSaved();
        }

        // Returns the JFileChooser code (APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION).
        return result;
    }

    
    /**
     * Write the given PenDocumentModel into the given File, using the given WmiExportFormatter
     * 
     * @param saveFile the file to be saved
     * @param model the PenDocumentModel that the file will contain
     * @param exportFormatter the formatter used to write the file
     * @throws WmiNoReadAccessException if the model database cannot be accessed for
     * read.
     */
    public static boolean writeToFile( File saveFile, PenDocumentModel model, WmiExportFormatter exportFormatter ) throws WmiNoReadAccessException
    {
        boolean formatSuccess = false;
        try {
            // Only an error code of 0 counts as success. Any other code, or a logged format or IO
            // exception, returns false. WmiNoReadAccessException is not caught and reaches the
            // caller.
            int errorCode = exportFormatter.format( new WmiFileWriter(saveFile), model);
            if (errorCode == 0) {
                formatSuccess = true;
            }
        } catch (WmiFormatException e) {
            WmiErrorLog.log(e);
        } catch (IOException e) {
            WmiErrorLog.log(e);
        }

        return formatSuccess;
    }
}
