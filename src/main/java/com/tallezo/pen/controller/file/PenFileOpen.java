/*
 * Opens a Pen document chosen in a file dialog: the chooser lists the read filters, the approved
 * file gets a new document window, and its contents are parsed into that window's model under a
 * write lock. readFromFile wraps the file in a reader and delegates to readFromReader, which takes
 * the lock, runs the parser and turns parse and access failures into a false result. On success, a
 * runnable queued on the event thread resets the first canvas's position marker to zero.
 */
package com.tallezo.pen.controller.file;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenDocumentInfo;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.util.MapleFileChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class PenFileOpen extends PenFileCommand
{
	/**
	 * Holds one filter, for .mpn files parsed by the XML import parser; it is also the fallback
	 * when the dialog closes with another filter selected.
	 */
	private final static PenFileReadFilter[] FILTERS = {
		new PenFileReadFilter("mpn", "Maple Pen Document", new PenXMLImportParser())
	};

	/**
	 * Runs once on the event thread after a successful open, and keeps the frame's document view
	 * only until then.
	 */
	private static class PositionMarkerAdvancer implements Runnable {
		private PenDocumentView docView = null;

		public PositionMarkerAdvancer(PenFrameWindow frame) {
		    this.docView = frame.getDocumentView();
		}
		
		public void run() {
            // Searches the view tree for the first canvas view; a document without one is left
            // unchanged.
            PenCanvasView canvas = (PenCanvasView)WmiViewUtil.findFirstDescendantOfClass(this.docView, PenCanvasView.class); 
            if (canvas != null) {
                canvas.setPositionMarker(0);
            }
            // Clearing the field means the queued runnable no longer refers to the view once it
            // has run.
            docView = null;
		}
		
	}
	
	/**
	 * The constructor sets the command name.
	 */
	public PenFileOpen()
	{
		super("File.Open");
	}

	/**
	 * Processes the open command.
	 * @throws WmiNoWriteAccessException
	 * @throws WmiNoReadAccessException
	 */
	public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException
	{
		MapleFileChooser fc = new MapleFileChooser();
		for (int i=0; i<FILTERS.length; i++) {
		    fc.addChoosableFileFilter(FILTERS[i]);
		}

        Component parent = null;

        // The dialog's parent is the event source when that is a component, else the active Pen
        // document view, which may be null.
        if (e.getSource() instanceof Component) {
            parent = (Component) e.getSource();
        } else {
            PenDocumentView activeDocView = PenDocumentView.getActivePenDocumentView();
            parent = activeDocView;
        }
        
		int response = fc.showOpenDialog(parent);
		// Cancelling the dialog, or an error, ends the command with no further effect.
		if (response == JFileChooser.APPROVE_OPTION) {
		    File file = fc.getSelectedFile();
		    // The parser comes from the filter selected when the dialog closed. Any other filter,
		    // such as accept-all, falls back to the first read filter's parser.
		    WmiImportParser parser = fc.getFileFilter() instanceof PenFileReadFilter
		        ? ((PenFileReadFilter)fc.getFileFilter()).getImportParser()
		        : FILTERS[0].getImportParser();
		    
			PenFrameWindow frame = null;
			PenDocumentManager manager = PenDocumentManager.getInstance();
			// The window exists before the file is read, so a failed read still leaves it open;
			// only the marker reset is skipped.
			frame = manager.createDocumentWindow(true, false, new PenDocumentInfo(file));
		    
			if (readFromFile(file, frame.getDocumentModel(), parser)) {
			    // reset the position marker of the first canvas once the event queue has caught up
			    SwingUtilities.invokeLater(new PositionMarkerAdvancer(frame));
			}
		}
	}

    /**
     * This method reads a given Maple Pen document into the provided Maple Pen Document object
     * model.  The model is write locked for the duration of the parse.
     * 
     * @throws WmiNoWriteAccessException
     * @throws WmiNoReadAccessException
     */
    public static boolean readFromFile(File file, PenDocumentModel fileModel, WmiImportParser parser) 
    	throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        Reader fileReader = null;
        boolean parsed = false;
        
        // A null file skips reading and returns false.
        if (file != null) {
	        try {
	        	fileReader = new FileReader(file);
	        	parsed = PenFileOpen.readFromReader(fileReader, fileModel, parser);
	        }
	        catch (IOException ioEx) { 
	        	// Reader errors, including a missing file, are printed and yield false instead of
	        	// propagating.
	        	System.err.println("IO error reading file: " + file);
	        	ioEx.printStackTrace();
	        }
    	}

        return parsed;
    }
    
    public static boolean readFromReader(Reader reader, PenDocumentModel fileModel, WmiImportParser parser)
    	throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        boolean parsed = false;
        
        // Nothing is parsed and false is returned when the reader or parser is null or the write
        // lock is not granted; the finally below unlocks only a lock taken here.
        if (reader != null && parser != null && WmiModelLock.writeLock(fileModel, true)) {
		    try {
            	// parse
                if (parser.parse(reader, fileModel, 0)) {
	                // made it through without any exceptions being thrown
                    parsed = true;
                } else {
                    // parse failed but no exceptions thrown
                    parsed = false;
                    System.out.println("Parse failed.");
                }
            } catch (WmiParseException ex) {
                // A parse exception and the three access or index exceptions all end in false, and
                // the finally still unlocks before either kind of return.
                System.out.println(ex.toString());
                parsed = false;
            } catch (WmiNoReadAccessException ex) {
                System.out.println(ex.toString());
                return false;
            } catch (WmiNoWriteAccessException ex) {
                System.out.println(ex.toString());
                return false;
            } catch (WmiModelIndexOutOfBoundsException ex) {
                System.out.println(ex.toString());
                return false;
            } finally {
            	WmiModelLock.writeUnlock(fileModel);
            }
        }
		
		return parsed;
    }
}
