package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.application.PenDocumentInfo;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.io.xml.PenXMLExportFormatter;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class PenFileSave extends PenFileCommand
{

    public PenFileSave()
    {
        super("File.Save");
    }

    /**
     * Saves the document in the model to the file name provided by the Document Manager. If no
     * filename is provided, the document is saved with Save As.
     * 
     * @see com.tallezo.mathdoc.controller.WmiCommand#doCommand(java.awt.event.ActionEvent)
     */
    public void doCommand(ActionEvent ev) throws WmiNoReadAccessException, WmiNoWriteAccessException 
    {
        PenDocumentView documentView = null;

        // A PenDocumentView event source is saved directly. Any other source falls back to the
        // active document view.
        if (ev.getSource() instanceof PenDocumentView)
        {
            documentView = (PenDocumentView) ev.getSource();
        }
        else
        {
            documentView = PenDocumentView.getActivePenDocumentView();
        }

        PenFileSave.saveDocument(documentView);
    }

    /**
     * Saves the document shown in the given view, either to its known file or via Save As.
     * 
     * @param doc
     *            the document view whose model is to be saved.
     * @return True if the model was saved. False otherwise.
     * @throws com.tallezo.mathdoc.exception.WmiNoReadAccessException
     */
    static public boolean saveDocument(PenDocumentView doc) throws WmiNoReadAccessException
    {

        boolean saved = false;

        PenDocumentInfo info = PenDocumentManager.getDocumentInfo(doc);
        // With no file name the Save As dialog is shown, and only APPROVE_OPTION counts as saved.
        if (info.getFileName() == null)
        {
            // this window doesn't have a filename

            PenFileSaveAs saveCommand = (PenFileSaveAs) WmiCommand.getCommandInstance("File.SaveAs");

            int resp = saveCommand.saveDocument(doc);

            if (resp == JFileChooser.APPROVE_OPTION)
            {
                saved = true;
            }
        }
        else
        {
            try
            {

                File target = new File(info.getFileName());

                PenDocumentModel model = (PenDocumentModel) doc.getModel();

                // Writes with the XML formatter straight to the stored file name, without showing
                // a dialog.
                boolean result = PenFileSaveAs.writeToFile(target, model, new PenXMLExportFormatter());
                if (result)
                {
                    // mark the model as !dirty
                    saved = true;
                    // This runs only after a successful write. A false result returns false and
                    // leaves the model's saved state unchanged.
                    model.documentSaved();
                }
            }
            catch (WmiNoReadAccessException ex)
            {
                WmiErrorLog.log(ex);
            }

        }

        return saved;

    }
}
