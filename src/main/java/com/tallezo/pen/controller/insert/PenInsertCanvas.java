package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;

/**
 * This class defines general insertion behaviour for an arbitrary canvas.
 */
public abstract class PenInsertCanvas extends PenInsertCommand {
	
	protected PenInsertCanvas(String commandName){
		super(commandName);
	}

	
	/**
	 * Insert a canvas into the list of canvases
	 */
	public void doCommand(ActionEvent action) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // The event source must be a WmiView. Its model's document gets the new canvas, and its
        // document view is used to place the cursor and scroll.
        WmiView model = (WmiView)action.getSource();        
        WmiMathDocumentModel document = model.getModel().getDocument();
        
        // Subclasses choose the canvas type. Passing this command to the shared helper applies its
        // preprocessors and undo message.
        PenCanvasModel child = createCanvas(document);

        WmiMathDocumentView docView = model.getDocumentView();
        insertCanvas(document, child, docView, this);
	}
	
	/**
	 * Returns the canvas to be inserted
	 * 
	 * @return Canvas to be inserted
	 */
	protected abstract PenCanvasModel createCanvas(WmiMathDocumentModel document) throws WmiNoReadAccessException, WmiNoWriteAccessException;

	//------------------- RETURN -----------------------

	/**
	 * {@inheritDoc}
	 */
	public boolean isBackgroundTask(){
		return true;
	}
     
     
    //------------------- STATIC METHODS -----------------------

    /**
     * Insert the given canvas into the given document.
     * 
     * @param document Document into which the canvas is to be inserted 
     * @param child Canvas to be inserted into the document
     * @param view View of the document into which the CanvasModel is being inserted
     */
    public static void insertCanvas(WmiCompositeModel document, PenCanvasModel child, WmiMathDocumentView view) throws WmiNoWriteAccessException{
    	// With no command, no preprocessing runs and the document is updated with a null undo
    	// message.
    	insertCanvas(document, child, view, null);
    }
     
	/**
	 * Insert the given canvas into the given document, after the current page if there is one.
	 * 
	 * @param model Document into which the canvas is to be inserted 
	 * @param child Canvas to be inserted into the document
	 * @param view View of the document into which the CanvasModel is being inserted
	 * @param command Command that is being used to do the insertion (can be <code>null</code>)
	 */
	public static void insertCanvas(WmiCompositeModel model, PenCanvasModel child, WmiMathDocumentView view, PenInsertCanvas command) throws WmiNoWriteAccessException{
		try {
	        // The document to update comes from the child canvas. The model parameter is only the
	        // fallback parent when there is no current page.
	        WmiMathDocumentModel document = child.getDocument();
	        
	        // Make sure it has the layers it needs before it gets inserted
	        child.createCompositeLayers();

	        // Do any preprocessing.
			if(command != null){
				command.firePreprocessing(child);
			}
								
	        // Try and find a pre-existing page
	        PenCanvasModel page = getCurrentPage((PenDocumentView)view);
	        
	        // If there is a page, add the new canvas after that page
	        if(page != null){
	        	WmiCompositeModel parent = page.getParent();
	        	// The canvas goes right after the current page under the same parent, e.g. a page
	        	// at index 2 puts the new canvas at index 3.
	        	int index = parent.indexOf(page);
	        	parent.addChild(child, index + 1);
	        }
	        // Otherwise add it to the end of the document
	        else{
	        	model.appendChild(child);
	        }

			// Update the document, using the command's undo message if there is one
	        String undo_msg = null;
	        if (command != null){
	            undo_msg = command.getResource(5);
	        }
			// The update happens after the add, so the view for the new canvas is looked up only
			// once the change has been applied.
			document.update(undo_msg);
				
			// Place the cursor in the new canvas and scroll to it
        	PenCanvasView childView = (PenCanvasView)WmiViewUtil.modelToView(view, child, 0);
        	// If no view is found for the new canvas, the cursor and scroll position are left as
        	// they were.
        	if (childView != null){
        	    childView.setPositionMarker(0);
        	    view.repaint();
        		view.setScrollPositionToView(childView);
        	}
	        
		} catch (WmiNoReadAccessException e){
			// Read, update and index failures are logged and swallowed. Only a write-access
			// failure reaches the caller.
			WmiErrorLog.log(e);
			
		} catch (WmiNoWriteAccessException e){
			// Pass it on to the caller
			throw e;
			
		} catch (WmiNoUpdateAccessException e){
			WmiErrorLog.log(e);
			
		} catch (WmiModelIndexOutOfBoundsException e){
			WmiErrorLog.log(e);
		}
	}
}
