package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Rectangle;

/**
 * This class is an abstract home for a number of composite models that may
 * contain other PenBoxModels.  Its main purpose is to handle the bounding
 * box management that will be required of this model -- general functions
 * that can be applied to all models in this family.
 */
public abstract class PenCompositeBoxModel extends WmiAbstractArrayCompositeModel implements PenBoundingBoxModel {

	/**
	 * Null means the bounds are dirty; getBounds recomputes them lazily.
	 */
	protected Rectangle bounds = null;
	/**
	 * -1 until updateBounds has produced non-null bounds.
	 */
	protected int baseline = -1;
	protected int lowerCaseHeight = -1;
	
	public PenCompositeBoxModel(WmiMathDocumentModel doc) {
		super(doc);
	}

	/*
	 * replaceChildren - marks the bounds as dirty after making a change in the model
	 */
    public void replaceChildren(WmiModel[] newChildren, int start, int count) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
    	super.replaceChildren(newChildren, start, count);
    	// Invalidated only after the replace succeeds; if super throws, the cached bounds are
    	// kept.
    	invalidateBounds();
    }
	
	/*
	 * isVisible - composite models are always visible
	 */
	public boolean isVisible() throws WmiNoReadAccessException {
		return true;
	}

	/**
	 * updateBounds - calculate the bounds for this composite box
	 * 
	 * @throws WmiNoReadAccessException
	 */
    protected void updateBounds() throws WmiNoReadAccessException {
		
		// Reset first so a composite with no children reports null.
		this.bounds = null;
		
		if (this.getChildCount() > 0) {
			this.bounds = getChildBounds(0);
			if (this.bounds != null) {
				// Copied so this.bounds is never the child's own Rectangle object.
				this.bounds = new Rectangle(this.bounds);
				for(int i=1; i<this.getChildCount(); i++) {
					Rectangle childBounds = this.getChildBounds(i);
					if (childBounds != null) {
						this.bounds = this.bounds.union(childBounds);
					}
				}
				// The baseline is the bottom edge. With y=10 and height=31, baseline=41 and
				// lowerCaseHeight=10+15=25, because the division is integer.
				this.baseline = this.bounds.y + this.bounds.height;
				this.lowerCaseHeight = this.bounds.y + this.bounds.height/2;
			}
		}
	}

	
	/**
	 * getChildBounds - used to loop through child boxes to compute the bounding
	 *    box of this composite.  Each child is tested to find out if it is a
	 *    bounding box itself.  This way the function should work correctly on
	 *    containers of boxes, or containers of strokes and boxes.
	 * 
	 * @param i - the index of the child model to test
	 * @return the bouding rectangle of the child, null if the child is not a box
	 * @throws WmiNoReadAccessException 
	 */
	private Rectangle getChildBounds(int i) throws WmiNoReadAccessException {
		Rectangle bounds = null;
		WmiModel child = this.getChild(i);
		if (child instanceof PenBoundingBoxModel) {
			// Children that are not boxes contribute no bounds.
			bounds = ((PenBoundingBoxModel)child).getBounds();
		}
		return bounds;
	}

	/**
	 * recursive up the component hierarchy to mark the bounds dirty.
	 */
	private void invalidateBounds() {
		this.bounds = null;
		// Climbing stops at the first ancestor whose bounds are already null.
		if (this.parent instanceof PenCompositeBoxModel) {
			if (((PenCompositeBoxModel)this.parent).bounds != null) {
				((PenCompositeBoxModel)this.parent).invalidateBounds();
			}
		}
	}
	
	/**
	 * Returns the bouding box for this composite model – recalculate if necessary
	 * 
	 * @return the bounding rectangle, null if no child has bounds
	 * @throws WmiNoReadAccessException
	 */
	public Rectangle getBounds() throws WmiNoReadAccessException {
		// Recomputed only when the bounds are dirty.
		if (bounds == null) {
			this.updateBounds();
		}
		return bounds;
	}
	
	/**
	 * getBaseline - the baseline method returns the y value of the baseline for
	 *    this composite.  The baseline is the line that the drawn character
	 *    portions of the composite sit on.  For a composite box, this means the
	 *    lowest bottom value of any of the children.
	 * 
	 * @return y coordinate of the baseline
	 */
	public int getBaseline() throws WmiNoReadAccessException {
		// Refreshed only by updateBounds, so call getBounds first; the value is -1 before any
		// computation.
		return this.baseline;
	}
	
	/**
	 * getLowerCaseHeightLine - for a composite box this is the vertical middle
	 *    of its bounds.
	 * 
	 * @return y coordinate of the lower case height line
	 */
	public int getLowerCaseHeightLine() throws WmiNoReadAccessException {
		return lowerCaseHeight;		
	}	
}
