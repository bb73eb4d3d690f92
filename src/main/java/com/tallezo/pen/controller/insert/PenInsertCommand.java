package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeKey;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.graphics.GfxArrayFactory;
import com.tallezo.mathdoc.model.graphics2d.G2DDrawingContainerModel;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenFloatingContainerModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.view.PenDocumentView;

import java.util.ArrayList;

/**
 * A base class for all commands that insert stuff into the document
 */
public abstract class PenInsertCommand extends PenCommand {
	/**
	 * Resource bundle path shared by every insert command and by the Insert menu.
	 */
	public static final String RESOURCES = "com.tallezo.pen.controller.insert.resources.Insert";
	
	//A list of strategies to do extra processing on an object before it is inserted
	private ArrayList preprocessors;
		
	public PenInsertCommand(String commandName){
		super(commandName);
		this.preprocessors = new ArrayList();
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getResourcePath(){
		return RESOURCES;
	}
    
    //------------------- PREPROCESSING -----------------------

    /**
     * Add a strategy for pre-processing newly inserted objects
     * 
     * @param strategy Strategy for pre-processing insertions
     */
    public void addPreprocessor(PenInsertionPreprocessor strategy){
    	// Strategies run in the order added. One added twice runs twice.
    	preprocessors.add(strategy);
    }

    /**
     * Remove a pre-processing strategy
     * 
     * @param strategy Strategy to remove
     */
    public void removePreprocessor(PenInsertionPreprocessor strategy){
    	// ArrayList.remove drops only the first equal entry and does nothing if the strategy is
    	// absent.
    	preprocessors.remove(strategy);
    }

    /**
     * Pre-process the newly inserted model using all the strategies
     * 
     * @param newObject newly inserted model 
     */
    protected void firePreprocessing(WmiModel newObject) throws WmiNoWriteAccessException{
    	// Every strategy sees the same model in turn. An exception from one stops the rest and
    	// propagates.
    	for(int i = 0; i < preprocessors.size(); i++){
    		((PenInsertionPreprocessor)preprocessors.get(i)).preprocess(newObject);
    	}
    }

    //------------------- STATIC METHODS -----------------------
    
	/**
	 * Determine the page that the cursor is on
	 * @param view top-level WM view of the document
	 * @return PenCanvasModel that the cursor is on
	 */
	public static PenCanvasModel getCurrentPage(PenDocumentView view) throws WmiNoReadAccessException{
		// A null view, a missing marker or a marker without a view all yield null, meaning there
		// is no current page.
		WmiPositionMarker marker = (view != null ? view.getPositionMarker() : null);
        PenCanvasModel page = null;
        
        if (marker != null && marker.getView() != null){
            WmiModel model = ((WmiView)marker.getView()).getModel();

            // The marker's model is either the canvas itself or something nested in it. In the
            // nested case the nearest PAGE-tagged ancestor is used, or null if there is none.
            if(model instanceof PenCanvasModel){
            	page = (PenCanvasModel)model;
            }
            else{
            	page = (PenCanvasModel)WmiModelUtil.findAncestorOfTag(model, PenModelTag.PAGE);            	
            }
        }
        
        return page;
	}
	
	//------------------- CONTAINER CREATION -----------------------

	/**
	 * Create a floating container with fixed width and height
	 * 
     * @param document Document which the container is being created for
     * @param model Model to be contained
     * @param x Horizontal position of the container
     * @param y Vertical position of the container
     * @param width Width of the container
     * @param height Height of the container 
	 * @return Floating container holding the model
	 */
	public static PenFloatingContainerModel createFloatingContainer(PenDocumentModel document, WmiModel model, int x, int y, int width, int height) 
        throws WmiNoWriteAccessException {
		// Boxing the sizes to Integer marks them as fixed. The private overload tells fixed from
		// automatic by checking for Number.
		return PenInsertCommand.createFloatingContainer(document, model, x, y, new Integer(width), new Integer(height));
	}

	/**
	 * Create a floating container with automatic width and height
	 * 
     * @param document Document which the container is being created for
     * @param model Model to be contained
     * @param x Horizontal position of the container
     * @param y Vertical position of the container
     * @return Floating container holding the model
	 */
	public static PenFloatingContainerModel createFloatingContainerAutoSize(PenDocumentModel document, WmiModel model, int x, int y) 
        throws WmiNoWriteAccessException {
        // Any non-Number marks a dimension as automatic. The "auto" strings are only markers and
        // are never parsed.
        return PenInsertCommand.createFloatingContainer(document, model, x, y, "auto", "auto");
	}
	
	/**
	 * Create a floating container with the given parameters
	 * 
     * @param document Document which the container is being created for
     * @param model Model to be contained
     * @param x Horizontal position of the container
     * @param y Vertical position of the container
     * @param width Width of the container
     * @param height Height of the container 
	 * @return Floating container holding the model
	 */
	private static PenFloatingContainerModel createFloatingContainer(PenDocumentModel document, WmiModel model, int x, int y, Object width, Object height) 
    throws WmiNoWriteAccessException {
		// Create the container
		PenFloatingContainerModel floatingContainer = new PenFloatingContainerModel(document);

		// Insert a paragraph
		WmiParagraphModel paragraph = new WmiParagraphModel(document);

		// Fill the paragraph with the given model
		if (model != null) {
			// A null model is replaced by an empty text model, so the paragraph always has one
			// child.
			paragraph.appendChild(model);
		} else {
			paragraph.appendChild(new WmiTextModel(document, ""));
		}
		floatingContainer.appendChild(paragraph);

		// Set the dimensions of the object
		int w = 0;
		int h = 0;       // Defaults for when width and/or height is 'auto'
		WmiAttributeKey wKey = G2DDrawingContainerModel.G2DDrawingContainerAttributeKeys.WIDTH_KEY;
		WmiAttributeKey hKey = G2DDrawingContainerModel.G2DDrawingContainerAttributeKeys.HEIGHT_KEY;
		// The WIDTH/HEIGHT attributes record whether each size is fixed (TRUE) or automatic
		// (FALSE). Automatic sizes store 0 in the data array.
		if(width instanceof Number){
			w = ((Number)width).intValue();
			floatingContainer.addAttribute(wKey, Boolean.TRUE);
		}
		else{
			floatingContainer.addAttribute(wKey, Boolean.FALSE);			
		}
		if(height instanceof Number){
			h = ((Number)height).intValue();
			floatingContainer.addAttribute(hKey, Boolean.TRUE);			
		}
		else{
			floatingContainer.addAttribute(hKey, Boolean.FALSE);						
		}

		// Store the position and size of the container
		float[][] values = new float[][] { { x, w }, { y, h } };
		// Rows are {x, width} and {y, height}, e.g. an auto-sized container at 75,50 stores
		// {{75,0},{50,0}}.
		floatingContainer.setDataArray(GfxArrayFactory.createSingleStructureArrayF(values, true));
        return floatingContainer;
	}
}
