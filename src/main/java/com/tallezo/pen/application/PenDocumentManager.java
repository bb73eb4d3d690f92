package com.tallezo.pen.application;

import com.tallezo.client.KernelCommunicationError;
import com.tallezo.client.KernelProxy;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenViewFactory;
import com.tallezo.pen.controller.file.PenFileSave;
import com.tallezo.pen.controller.insert.PenInsertCanvas;
import com.tallezo.pen.controller.recognition.PenRecognitionGestureListener;
import com.tallezo.pen.io.xml.PenXMLExportFormatter;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.util.ResourceLoader;
import com.tallezo.util.RuntimePlatform;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Tracks open document windows, assigns untitled names and notifies listeners of create, rename
 * and release.
 */
public class PenDocumentManager {

	/**
	 * The standard styles template.
	 */
	public static final String STYLE_TEMPLATE = "com/tallezo/pen/io/resources/StrokeStylesTemplate.mw";



	private static PenDocumentManager instance = null;

	/**
	 * Incremented before use, so the first untitled window gets index 1.
	 */
	private int nextDocumentIndex = 0; /* 1-based index */

	/**
	 * Keyed by document info; its size is the open-document count, including windows created
	 * hidden.
	 */
	private HashMap infoToWindowMap = new HashMap();

	private List listeners = new ArrayList();

	/**
	 * Only visible windows, most recently activated first.
	 */
	private List windowList = new LinkedList();

	/**
	 * Creates a new document window with an untitled name.
	 * 
	 * @param show <code>true</code> means that the window is visible after creation; false
	 * means otherwise.
	 * @param newDocument <code>true</code> means that the style templates are loaded and an
	 * input canvas is inserted into the new document.
	 */
	public PenFrameWindow createDocumentWindow( boolean show, boolean newDocument ){
		return createDocumentWindow( show , newDocument, null );
	}

	/**
	 * When docInfo is null, a new untitled name is generated.
	 */
	public PenFrameWindow createDocumentWindow( boolean show, boolean newDocument, PenDocumentInfo docInfo ){

		PenDocumentModel docModel = new PenDocumentModel();
		if (newDocument) {
			try {
				WmiModelLock.writeLock(docModel, true);
				PenXMLImportParser importer = new PenXMLImportParser();
				loadStyleTemplates(importer, docModel);
			} catch (Exception e) {
				WmiErrorLog.log(e);
			} finally {
				WmiModelLock.writeUnlock(docModel);
			}
		}

		PenViewFactory factory = new PenViewFactory(docModel);
		PenDocumentView docView = new PenDocumentView(docModel, factory);
		if (!isTrainingApp()) {
			// An "=" drawn on a canvas offers the inline Recognize button.
			((PenDrawingContext)docView.getDrawingContext()).addStrokeListener(new PenRecognitionGestureListener());
		}
		PenDocumentView.setActiveDocumentView(docView);
		// Inserting the canvas needs the view, so the frame is built after the view is set active.
		PenFrameWindow fwin = createFrameWindow(docView, newDocument);

		PenDocumentView.setActiveDocumentView(docView);


		// create a kernel for this model
		createKernelConnection(fwin);

		if ( docInfo == null ){
			docInfo = new PenDocumentInfo( getUntitledWindowName() );
		}

		// The creation event below is dispatched instead of a rename event.
		setDocumentWindowTitleNoDispatch( fwin, docInfo );

		// Only call this if the window is to be visible.
		if (show){
			// Hidden windows are still counted in the info map but are not in this list, so
			// closeAllDocumentWindows never reaches them.
			windowList.add(0,fwin);
			fwin.setVisible(true);

			// Defer the layout until the window has been shown.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							WmiMathDocumentView mdv = fwin.getDocumentView();
							mdv.invalidate(1);
							mdv.layoutView();
							fwin.requestFocus();
						}
					}
			);


		}

		dispatchCreationEvent( fwin );

		return fwin;
	}

	/**
	 * Changes the title of the given window.
	 */
	public void setDocumentWindowTitle(PenFrameWindow window, PenDocumentInfo docInfo){
		setDocumentWindowTitleNoDispatch( window, docInfo );
		dispatchRenameEvent( window );
	}


	public void setDocumentWindowTitle( PenDocumentView view, PenDocumentInfo docInfo ){
		setDocumentWindowTitle(getFrameWindow(view), docInfo);
	}

	/**
	 * Closes a <code>PenFrameWindow</code> giving the user a chance to save any
	 * changes.
	 * 
	 * <p>If no document is left open after the window is closed, the
	 * application is exited (except on the Mac).
	 * </p>
	 *
	 * @param window The window to be closed.
	 * @return <code>true</code> if the window was successfully closed
	 */
	public boolean closeDocumentWindow( PenFrameWindow window ){
		PenDocumentModel docModel = window.getDocumentModel(); 
		boolean rv = true;
		boolean savingChanges = false;

		// must ask the user whether or not any changes are to be saved before
		// closing
		if (docModel.documentHasChangedSinceSave()){
			// A failure showing the dialog keeps the window open.
			try {
				Object[] options = {"Save", "Don't Save", "Cancel"};
				int result = JOptionPane.showOptionDialog(window,
						"Save changes?",
						"Save Changes",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[0]);
				switch(result) {
				// The window stays open unless the save below reports success.
				case JOptionPane.YES_OPTION:
					// closed only if the save succeeds
					rv = false; savingChanges = true;
					break;

				case JOptionPane.NO_OPTION:
					rv = true; savingChanges = false;
					break;

				case JOptionPane.CANCEL_OPTION:
				default:
					rv = false; savingChanges = false;
					break;
				}
			} catch (Exception ioe) {
				WmiErrorLog.log(ioe);
				rv = false;
			}
		} else {
			rv = true;
		}

		if (savingChanges) {
			try {
				// The document is read under a read lock while saving; a denied lock leaves the
				// window open.
				WmiModelLock.readLock(docModel, true);
				if (PenFileSave.saveDocument(window.getDocumentView())) {
					rv = true;
				}
			} catch (WmiNoReadAccessException wnra) {
				WmiErrorLog.log(wnra);
			} finally {
				WmiModelLock.readUnlock(docModel);
			}
		}

		if (rv){
			PenDocumentInfo info = window.getDocumentInfo();
			// Removed before the release event so listeners checking getDocumentCount see the new
			// count.
			infoToWindowMap.remove( info );

			windowList.remove( window );

			dispatchReleaseEvent( window );

			// Check for other windows and quit if this was
			// the last one.
			// On the Mac the application remains active when the
			// last document window is closed.
			if (getDocumentCount() == 0 && !RuntimePlatform.isMac()){
				// Deferred so the current event finishes before exit.
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								System.exit(0);
							}
						}
				);
			} else {
				window.setVisible(false);
			}
		}
		return rv;
	}

	public boolean closeDocumentWindow( PenDocumentView view ){
		return closeDocumentWindow( getFrameWindow( view ) );
	}

	/**
	 * Always closes the front window; each successful close removes it from the list, so the loop
	 * ends. Stops at the first window the user keeps open.
	 */
	public boolean closeAllDocumentWindows(){
		boolean closed = true;
		try{

			while ( ! windowList.isEmpty() ){
				PenFrameWindow frame = ((PenFrameWindow)windowList.get(0));
				closed = closeDocumentWindow( frame );
				if ( !closed ){
					return false;   // user cancelled
				}

			}

		}catch(Exception e){
			closed = false;
		}

		return closed;
	}

	/**
	 * Place a window at the front of the list
	 * @param window
	 */
	public void notifyWindowActivated(PenFrameWindow window){
		// Only windows already in the list are moved to the front; unknown windows are ignored.
		if (windowList.remove(window)){
			windowList.add(0,window);
		}
	}

	/**
	 * Returns the number of documents that are open.
	 * @return the number of open documents
	 */
	public int getDocumentCount(){
		// Counts the info map, not the visible window list.
		return infoToWindowMap.size();
	}

	/**
	 * Returns the <code>PenFrameWindow</code> currently associated with the given
	 * <code>PenDocumentInfo</code> object.
	 * 
	 * @return The <code>PenFrameWindow</code> associated with the given
	 * <code>PenDocumentInfo</code> object.
	 */
	public PenFrameWindow getWindow( PenDocumentInfo docInfo ){
		return (PenFrameWindow) infoToWindowMap.get( docInfo );
	}


	/**
	 * Returns true if the current active document manager instance has
	 * the application enabled for training.
	 */
	public boolean isTrainingApp() {
		return false;
	}

	public void addDocumentListener( PenDocumentEventListener l ){
		listeners.add( l );
	}

	public void removeDocumentListener ( PenDocumentEventListener l ){
		listeners.remove( l );
	}

	/**
	 * Returns an iterator over all the windows created by the document manager.  
	 * @return an iterator over all the windows created by the document manager.
	 */
	public Iterator getWindowIterator(){
		return windowList.iterator();
	}

	/**
	* This method creates a <code>PenFrameWindow</code> for the given view and 
	* returns it. For a new document an input canvas is inserted.
	*/
	protected PenFrameWindow createFrameWindow(PenDocumentView docView, boolean newDocument) {
		PenFrameWindow fwin = new PenFrameWindow(docView);
		PenDocumentModel docModel = (PenDocumentModel)docView.getModel();
		if(newDocument) {
			try {
				WmiModelLock.writeLock(docModel, true);
				PenInsertCanvas.insertCanvas(docModel, new PenExpressionInputCanvasModel(docModel), docView);
			} catch (WmiNoWriteAccessException nwa) {
				WmiErrorLog.log(nwa);
			} finally {
				WmiModelLock.writeUnlock(docModel);
			}

			// Marks the freshly built document as saved so closing it unedited does not prompt to
			// save.
			docModel.documentSaved();
			docModel.documentAutosaved();
		}
		return fwin;
	}


	/**
	 * Calls setTitle() on the window but does not dispatch the document manager
	 * {@link PenDocumentEvent}. The calling method is responsible for this.
	 */
	private void setDocumentWindowTitleNoDispatch( PenFrameWindow window, PenDocumentInfo docInfo ){
		String windowTitle = docInfo.getWindowTitle();
		// The display number is one more than the kernel ID, so ID 0 shows as "[Server 1]".
		int kernelId = window.getDocumentModel().getKernelID() + 1 ;
		window.setTitle( windowTitle + " [Server " + kernelId + "] - Maple Pen");


		// update info map
		PenDocumentInfo oldDocInfo = window.getDocumentInfo();

		// remove the old association
		if ( oldDocInfo != null ){
			infoToWindowMap.remove( oldDocInfo );
		}

		// set the current association
		window.setDocumentInfo( docInfo );
		infoToWindowMap.put( docInfo, window );
	}

	private void createKernelConnection(final PenFrameWindow window)
	{
		int kernelID = KernelProxy.getInstance().getNextConnectionID(true);
		window.getDocumentModel().setKernelID(kernelID);

		Runnable starter = new Runnable() {
			public void run() {
				try {
					KernelProxy.getInstance().createKernelIfNeeded(window.getDocumentModel());
				} catch (KernelCommunicationError e) {
					e.printStackTrace();
				}
			}
		};

		// Daemon thread so a kernel that is still starting does not keep the process alive; the
		// kernel is created off the event thread.
		Thread t = new Thread(starter);
		t.setName("kernel starter for " + window.getTitle());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns a synthetic window name based on how many windows have been created.
	 */
	private String getUntitledWindowName(){
		// Gives "Untitled" for the first window, then "Untitled 2", "Untitled 3" and so on.
		String windowName = "Untitled"; 
		this.nextDocumentIndex++;

		if ( this.nextDocumentIndex > 1 ){
			windowName += " " + this.nextDocumentIndex;
		}
		return windowName;

	}


	/**
	 * Fires an event to all registered listeners upon creation of the document.
	 */
	private void dispatchCreationEvent( PenFrameWindow window ){

		PenDocumentEvent e = new PenDocumentEvent( window );
		for ( int i = 0; i < listeners.size(); i++ ){
			((PenDocumentEventListener)listeners.get( i ) ).documentCreated( e );
		}
	}

	private void dispatchReleaseEvent( PenFrameWindow window ){

		PenDocumentEvent e = new PenDocumentEvent( window );
		for ( int i = 0; i < listeners.size(); i++ ){
			((PenDocumentEventListener)listeners.get( i ) ).documentReleased( e );
		}
	}

	private void dispatchRenameEvent( PenFrameWindow window ){

		PenDocumentEvent e = new PenDocumentEvent( window );
		for ( int i = 0; i < listeners.size(); i++ ){
			((PenDocumentEventListener)listeners.get( i ) ).documentRenamed( e );
		}
	}


	/**
	 * Created lazily unless setActiveDocumentManager has already installed a subclass instance.
	 */
	public static PenDocumentManager getInstance(){
		if ( instance == null ){
			instance = new PenDocumentManager();
		}
		return( instance );
	}

	/**
	 * Provides a way to set a different active
	 * document manager to be used by this singleton.
	 */
	public static void setActiveDocumentManager( PenDocumentManager dm ){
		// Replaces the shared instance; windows tracked by the previous manager are no longer
		// counted.
		instance = dm;
	}


	/**
	 * Returns the <code>PenFrameWindow</code> that has the given <code>PenDocumentView</code>
	 * as a descendant.
	 * @param docView The document view whose parent, grand parent etc is a <code>PenFrameWindow</code>.
	 * @return The parent being searched for, or null if there isn't one.
	 */
	public static PenFrameWindow getFrameWindow( PenDocumentView docView ){
		// Null when the view has no frame window ancestor.
		return (PenFrameWindow) SwingUtilities.getAncestorOfClass( PenFrameWindow.class, docView );
	}

	/**
	 * Returns the <code>PenDocumentInfo</code> for the document pointed to by docView
	 * @param docView the document view
	 * @return The <code>PenDocumentInfo</code> for the document pointed to by docView,
	 * or null if there is no <code>PenFrameWindow</code> ancestor of docView or the ancestor
	 * has no document info.
	 */
	public static PenDocumentInfo getDocumentInfo( PenDocumentView docView ){
		PenFrameWindow frameWindow = getFrameWindow( docView );

		PenDocumentInfo info = null;

		if ( frameWindow != null ){
			info = frameWindow.getDocumentInfo();
		}

		return info;
	}


	/**
	 * Used for loading the standard styles template that comes with Maple Pen.
	 * @param importer
	 * @param model
	 * @throws WmiParseException
	 * @throws WmiModelIndexOutOfBoundsException
	 * @throws WmiNoReadAccessException
	 * @throws WmiNoWriteAccessException
	 */
	public static void loadStyleTemplates(WmiImportParser importer, WmiMathDocumentModel model)
	throws WmiParseException, WmiModelIndexOutOfBoundsException, WmiNoReadAccessException, WmiNoWriteAccessException {

		boolean importSucceeded = false;
		InputStreamReader fileReader = null;
		// A missing resource or a failed parse only prints a message; the document is left without
		// the template styles.
		InputStream is = ResourceLoader.getResourceAsStream(STYLE_TEMPLATE);

		if (is != null){
			fileReader = new InputStreamReader(is);
			importSucceeded = importer.parse(fileReader, model, 0);
		}

		if (!importSucceeded){
			System.out.println("Could not load standard styles template.");
		}

	}

	/**
	 * Constructor for use by subclasses.
	 */
	protected PenDocumentManager(){
		// make sure that the deep copy IO handlers are installed
		WmiModelUtil.setDeepCopyIOHandlers(new PenXMLImportParser(), new PenXMLExportFormatter());
	}

}
