package com.tallezo.pen.controller.insert;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenFloatingContainerModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;
import java.util.Random;

/**
 * This command pops a text container on the page.
 */
public class PenInsertText extends PenInsertCommand {

	public static final int DEFAULT_X = 75;
	public static final int DEFAULT_Y = 50;
	public static final int DEFAULT_WIDTH = 300;
	public static final int DEFAULT_HEIGHT = 150;

    /**
     * One shared Random picks the sample text for every menu insertion.
     */
    private static final Random random = new Random();
    private static final String[] QUOTES = { 
    	"This is a text block.", 
    	"Sample text.",
    	"This is a floating container with some text."
	};

	public PenInsertText() {
		super("Insert.Text");
	}

	public void doCommand(ActionEvent action) throws WmiNoReadAccessException, WmiNoWriteAccessException {
		try {
			// Get the current document view and model
        	WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
        	WmiMathDocumentModel doc     = (WmiMathDocumentModel)docView.getModel();
        	PenCanvasModel page = getCurrentPage((PenDocumentView)docView);

			// The text goes into layer 0 of the page holding the cursor. nextInt(QUOTES.length)
			// yields 0 to 2, so any of the three samples can be chosen.
			insertTextContainer(page.getCompositeLayer(PenCanvasModel.COMPONENT_LAYER), QUOTES[random.nextInt(QUOTES.length)]);

			// Updating after the append records the new container with this undo message. Update
			// failures are only logged.
			doc.update("insert text");
		} 
		catch (WmiNoUpdateAccessException e) {
			WmiErrorLog.log(e);
		}
	}

    protected int getEnabledFlags(){
    	return 1;
    }

	//------------------- STATIC METHODS -----------------------

	/**
	 * Insert a default text container into the given layer
	 * 
	 * @param layer Layer to insert the text container into
	 * @return Inserted text container
	 */
	public static WmiModel insertTextContainer(WmiCompositeModel layer) throws WmiNoWriteAccessException{
		// Empty text in the default box: position 75,50 and a fixed size of 300 by 150.
		return insertTextContainer(layer, "");
	}

    /**
     * Insert a default text container into the given layer
     * 
     * @param layer Layer to insert the text container into
     * @param text String to insert as text
     * @return Inserted text container
     */
    public static WmiModel insertTextContainer(WmiCompositeModel layer, String text) throws WmiNoWriteAccessException {
    	return insertTextContainer(layer, text, DEFAULT_X, DEFAULT_Y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Insert an empty text container into the given layer at the given coordinates
     * 
     * @param layer Layer to insert the text container into
     * @param x x-coodinate of the container
     * @param y y-coodinate of the container
     * @param width Width of the container
     * @param height Height of the container 
     * @return Inserted text container
     */
    public static WmiModel insertTextContainer(WmiCompositeModel layer, int x, int y, int width, int height)
    	throws WmiNoWriteAccessException{
    	// An empty string still produces a text model, so the container is never empty.
    	return insertTextContainer(layer, "", x, y, width, height);
    }
    
    /**
     * Insert a text container holding the given text into the given layer at the given coordinates
     * 
     * @param layer Layer to insert the text container into
     * @param text String to insert as text
     * @param x x-coodinate of the container
     * @param y y-coodinate of the container
     * @param width Width of the container
     * @param height Height of the container 
     * @return Inserted text container
     */
    public static WmiModel insertTextContainer(WmiCompositeModel layer, String text, int x, int y, int width, int height)
    	throws WmiNoWriteAccessException{
           PenDocumentModel document = (PenDocumentModel)layer.getDocument();
           // Width and height are fixed here, unlike the auto-sized math container. The container
           // is appended last in the layer without a document update, so callers must update.
           PenFloatingContainerModel floatingContainer = PenInsertCommand.createFloatingContainer(document, new WmiTextModel(document,text), x, y, width, height);
           layer.appendChild(floatingContainer);
           return floatingContainer;
    }
}
