/*
 * File chooser for writing a Pen document model. It registers each given write filter, and once a
 * file is approved it picks the selected filter, adds that filter's extension to the file name,
 * checks that the file can be written, and writes the model under a read lock with that filter's
 * export formatter.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.dialog.WmiFileWriteChooser;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.model.PenDocumentModel;

import java.io.File;

/**
 * This class extends the <code>WmiFileWriteChooser</code> class to customise for Pen.
 * 
 */
public class PenFileWriteChooser extends WmiFileWriteChooser
{
	private PenDocumentModel doc = null;
	private PenFileWriteFilter[] formats = null;

	public PenFileWriteChooser(PenDocumentModel theDoc, String title, PenFileWriteFilter[] theFormats)
	{
		super(title);
		this.doc = theDoc;
		this.formats = theFormats;

		for (int i=0; i<theFormats.length; i++) {
		    PenFileWriteFilter filter = theFormats[i];
		    this.addChoosableFileFilter(filter);
		}
	}
	
	protected boolean processApprovedFile(File target)
	{
		File outputFile = target;
		// Any other filter, such as accept-all, falls back to the first format.
		PenFileWriteFilter filter = this.getFileFilter() instanceof PenFileWriteFilter
			? (PenFileWriteFilter)this.getFileFilter()
			: this.formats[0];

		String extension = filter.getExtension();
		outputFile = appendExtension(target, extension);
		        
		// When the file cannot be written, the method returns false without locking or touching
		// the model.
		boolean write = canWrite(outputFile, true, true);
		
		if (write) 
		{
			try
			{
				WmiModelLock.readLock(this.doc, true);
				
				boolean result = PenFileWriteCommand.writeToFile(outputFile, this.doc, filter.getExportFormatter());    		        
				if (result)
				{
					return true;
				}
				return false;
			}
			catch (Exception ex)
			{
				WmiErrorLog.log(ex);
				return false;
			}
			finally
			{
				// Runs on the success, failure and exception paths alike, so the read lock taken
				// above is always released.
				WmiModelLock.readUnlock(this.doc);
			}
		}
		else
		{
			return false;
		}
	}
}
