/*
 * Document view for pen documents. At construction it wires a pen drawing context, a pen selection
 * builder and a stroke listener into the shared document view. It then routes caret, selection and
 * marker access through a hierarchical position marker. Setting a marker pushes it onto that
 * hierarchy and setting null pops the innermost one, while getPositionMarker() reports the
 * innermost marker rather than the container.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiDocumentType;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingContext;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiRowView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.pen.controller.PenClipboardManager;
import com.tallezo.pen.controller.PenDocumentType;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenViewFactory;

import java.awt.Color;

public class PenDocumentView extends WmiMathDocumentView {

	public static final PenDocumentType DOCUMENT_TYPE = new PenDocumentType();
    private PenDocumentStrokeListener documentStrokeListener = null;
    private PenDrawingContext context = null;
	
	public PenDocumentView(WmiMathDocumentModel model, PenViewFactory vf) {
		super(model, vf);
        // The context is created first because the view factory and the stroke listener registered
        // below both use this same instance.
        this.context = new PenDrawingContext(this);
        vf.setDrawingContext(this.context);
        createListeners();
        
        // supply the correct selection builder...
        PenViewFactory factory = (PenViewFactory)this.getViewFactory();
        // Replaces the factory's selection builder with a pen one; the cast relies on the factory
        // being the PenViewFactory passed to the constructor.
        factory.setSelectionBuilder(new PenSelectionBuilder(this));
        
        // add the listener for document strokes...
        this.documentStrokeListener = new PenDocumentStrokeListener(this);
        // The listener added here is removed in release(), so the two calls must stay paired.
        this.context.addStrokeListener(this.documentStrokeListener);
    	
    	// override the position markers that were used in the super model.
        super.setPositionMarker(new PenHierarchalPositionMarker(this));
        
        // override default color.
		setColor(Color.GRAY, 0);
	}

	
	public WmiDocumentType getDocumentType() {
		return DOCUMENT_TYPE;
	}
	
	protected WmiRowView createRootView(WmiModel model, String alignment) {
		return new PenCenteredRowView(model, this, alignment);
	}


    /*
     * Don't force the root view to match the viewport's width, ever...
     * 
     * (non-Javadoc)
     * @see com.tallezo.mathdoc.view.WmiMathDocumentView#revalidateLayout()
     */
    protected void revalidateLayout() throws WmiNoReadAccessException {
    }  
    
    public void release() {
    	// Detach the stroke listener before the superclass releases the view, so the context stops
    	// notifying it.
    	this.context.removeStrokeListener(this.documentStrokeListener);
    	super.release();
    }
    
    /**
     * Return the {@link WmiClipboardManager} for this view.
     * 
     * @return {@link PenClipboardManager}
     */
    public WmiClipboardManager getClipboardManager() {
        // Created lazily on first request and reused afterwards.
        if(this.clipboardManager == null) {
            this.clipboardManager = new PenClipboardManager(this);
        }
        
        return this.clipboardManager;
    }
    
    public G2DDrawingContext getDrawingContext() {
        return this.context;
    }
    
    public WmiPositionMarker getPositionMarker() {
        // Returns the innermost marker, not the hierarchy; use getHierarchalPositionMarker() to
        // reach the container.
        return getHierarchalPositionMarker().getInnermostMarker();
    }
    
    public PenHierarchalPositionMarker getHierarchalPositionMarker() {
        // Reads the superclass slot directly, which the constructor filled with the hierarchy; the
        // overridden getPositionMarker() would return the innermost marker and break this cast.
        return (PenHierarchalPositionMarker) super.getPositionMarker();
    }
    
    
    public void setPositionMarker(WmiPositionMarker marker) {
        // A non-null marker becomes the new innermost one in the hierarchy, while null pops the
        // current innermost marker.
        if(marker != null) {
            try {
                getHierarchalPositionMarker().addMarker(marker);
            }
            catch(StackOverflowError soe) {
                // debug
                soe.printStackTrace();
                System.out.println(marker);
            }
        }
        else {
            getHierarchalPositionMarker().popMarker();
        }
    }
    
    
    public WmiCaret getCaret() {
        WmiPositionMarker marker = getHierarchalPositionMarker().getInnermostMarker();
        
        // Null whenever the innermost marker is not a caret, such as a resizer.
        return (marker instanceof WmiCaret) ? (WmiCaret)marker : null;
    }
    
    
    public WmiSelection getSelection() {
        return getHierarchalPositionMarker().getSelection();
    }
    
    public void setSelection(WmiSelection sel) {
        getHierarchalPositionMarker().setSelection(sel);
    }

    
    /**
	 * Gets the active document view as a pen document view.
	 */
	public static PenDocumentView getActivePenDocumentView(){
		// The cast throws ClassCastException if the active document view is not a pen view.
		return (PenDocumentView) getActiveDocumentView();
	}
}
