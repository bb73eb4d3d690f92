/*
 * Models a drawing canvas as a composite of three layer children (component, highlight and stroke)
 * and stores default size, background and grid attributes on it at construction.
 * createCompositeLayers must run before the layer methods, because getCompositeLayer simply casts
 * the child at the given index. After that, update, clearCompositeLayer and repairCompositeLayer
 * keep a stroke collection in the highlight and stroke layers, so new strokes have a destination.
 * The G2D transform, spatial-state and bounds getters return null and their setters do nothing, so
 * the canvas keeps no 2D placement of its own.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractArrayCompositeModel;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasAttributeSet;
import com.tallezo.mathdoc.model.graphics2d.G2DCanvasModel;
import com.tallezo.mathdoc.model.graphics2d.G2DSpatialState;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class PenCanvasModel extends WmiAbstractArrayCompositeModel implements G2DCanvasModel {

	// Layer indices
	public static final int COMPONENT_LAYER = 0;
	/**
	 * Like COMPONENT_LAYER, these indices are child positions: createCompositeLayers appends the
	 * component, highlight and stroke layers in that order, so they land at 0, 1 and 2.
	 */
	public static final int HILITE_LAYER = 1;
	public static final int STROKE_LAYER = 2;
	/**
	 * These defaults are stored as attributes by the constructor; a subclass such as PenPageModel
	 * overwrites some of them after this constructor returns.
	 */
	public static final Color DEFAULT_BACKGROUND_COLOR = new Color  (240, 240, 240);
	public static final Color DEFAULT_GRID_COLOR       = new Color (150, 150, 200);
	public static final int DEFAULT_GRID_HORIZONTAL_SPACING = 50;
	public static final int DEFAULT_GRID_VERTICAL_SPACING   = 50;
	
	public PenCanvasModel(WmiMathDocumentModel document) {
		super(document);
		try {
			// getDefaultWidth and getDefaultHeight are overridable, and Java dispatches them to a
			// subclass even inside this constructor, so an override must not depend on subclass
			// fields, which are not yet initialized.
			addAttribute("width", new Integer(getDefaultWidth()));
			addAttribute("height", new Integer(getDefaultHeight()));
			addAttribute("canvas-background-color", DEFAULT_BACKGROUND_COLOR);
			addAttribute("canvas-show-h-grid", Boolean.TRUE);
			addAttribute("canvas-show-v-grid", Boolean.TRUE);
			addAttribute("canvas-grid-color", DEFAULT_GRID_COLOR);
			addAttribute("canvas-grid-h-space", new Integer(DEFAULT_GRID_HORIZONTAL_SPACING));
			addAttribute("canvas-grid-v-space", new Integer(DEFAULT_GRID_VERTICAL_SPACING));
		}
		catch (WmiNoWriteAccessException ex) {
			// If write access is refused, the error is only logged, and the canvas keeps the
			// attributes added before the failure.
			WmiErrorLog.log(ex);
		}
	}

	protected int getDefaultWidth() {
		return 400;
	}
	
	protected int getDefaultHeight() {
		return 400;
	}
	
	public WmiModelTag getTag() {
		return PenModelTag.CANVAS;
	}


    public boolean isVisible() throws WmiNoReadAccessException {
        return true;
    }
    
    public AffineTransform get2DTransformForRead() throws WmiNoReadAccessException {
        return null;
    }

    public void set2DTransform(AffineTransform xform) throws WmiNoWriteAccessException {
    }

    public G2DSpatialState getSpatialStateForRead() throws WmiNoReadAccessException {
        return null;
    }

    public void setSpatialState(G2DSpatialState state) throws WmiNoWriteAccessException {
    }

	public Rectangle2D getBounds2D() throws WmiNoReadAccessException {
		return null;
	}

	/**
	 * The canvas attributes set above are held in a G2DCanvasAttributeSet.
	 */
	protected WmiAttributeSet createCompatibleAttributeSet() {
		return new G2DCanvasAttributeSet();
	}

	public WmiModel getChild(int index) throws WmiNoReadAccessException {
		return super.getChild(index);
	}
	
	public boolean isCrossBoundarySubselectable() {
		return false;
	}

	public boolean isSubselectable() {
		return false;
	}

	/**
	 * Assumes the child at index exists and is composite, and appends an empty stroke collection
	 * only when that layer has no children.
	 */
	private void repairCompositeLayer(int index) throws WmiNoReadAccessException, WmiNoWriteAccessException {
		WmiCompositeModel layer = getCompositeLayer(index);
		if (layer.getChildCount()==0) {
			layer.appendChild(new PenStrokeCollectionModel(getDocument()));
		}
	}
	
	public void update(String key) throws WmiNoUpdateAccessException {
		try {
			// The repair runs only with exactly three children, as after createCompositeLayers;
			// with any other count getCompositeLayer is never reached. Any exception is logged,
			// and super.update still runs.
			if (getChildCount() == 3) {
				// Make sure the stroke and highlight layers each hold a stroke collection
				// before the update below.
				repairCompositeLayer(STROKE_LAYER);
				repairCompositeLayer(HILITE_LAYER);
			}
		}
		catch (Exception ex) {
			WmiErrorLog.log(ex);
		}
		super.update(key);
	}
	
	/**
	 * Sets up the three composite layers of a new canvas. The stroke and
	 * highlight layers each start with an empty stroke collection.
	 */
	public void createCompositeLayers() throws WmiNoWriteAccessException {

		// Run this once on an empty canvas: each call appends three more children, and update
		// repairs layers only when the count is exactly three.
		WmiMathDocumentModel doc = getDocument();
		
		WmiCompositeModel strokeLayer    = new PenCompositeLayerModel(doc);
		WmiCompositeModel highlightLayer = new PenCompositeLayerModel(doc);
		WmiCompositeModel componentLayer = new PenCompositeLayerModel(doc);

		PenStrokeCollectionModel strokeCollection = new PenStrokeCollectionModel(doc);
		PenStrokeCollectionModel highlightStrokeCollection = new PenStrokeCollectionModel(doc);
		
		strokeLayer.appendChild(strokeCollection);
		highlightLayer.appendChild(highlightStrokeCollection);

		// The append order sets the indices: component 0, highlight 1, stroke 2.
		appendChild(componentLayer);
		appendChild(highlightLayer);
		appendChild(strokeLayer);		
	}
	
	/**
	 * Layer indices are:
	 * 	0	Component layer: contains strokes grouped into components
	 *  1	Highlight layer: strokes used to render highlighted components
	 *  2   Stroke layer   : temporary collection used for holding strokes.
	 *                       When a new component is created it is added to the 
	 *                       component layer and this stroke collection is reused
	 */
	public WmiCompositeModel getCompositeLayer(int index) throws WmiNoReadAccessException {
		// getChild enforces the index range; a child that is not composite makes the cast throw
		// ClassCastException.
		return (WmiCompositeModel)getChild(index);
	}

	public void clearCompositeLayer(int index) throws WmiNoReadAccessException, WmiNoWriteAccessException {
		WmiCompositeModel layer = getCompositeLayer(index);
		int childCount = layer.getChildCount();
		if (childCount > 0) {
			try {
				// All children go in one call, from 0 to childCount. An out-of-bounds failure is
				// only logged, and the new stroke collection below is still appended.
				layer.removeChildren(0, childCount);
			}
			catch (WmiModelIndexOutOfBoundsException ex) {
				WmiErrorLog.log(ex);
			}
		}
		// Clearing the component layer leaves it empty. Clearing the stroke layer when it holds
		// three collections leaves exactly one new empty collection.
		if (index != COMPONENT_LAYER) {
			// For all layers except the component layer
			// Ensure there is always one stroke collection in layer. Used as destination
			// for next set of strokes.
			layer.appendChild(new PenStrokeCollectionModel(getDocument()));
		}
	}
	
	public void setLayerVisibility(int layerIndex, boolean isVisible) throws WmiNoReadAccessException, WmiNoWriteAccessException {
		WmiCompositeModel layer = getCompositeLayer(layerIndex);
		// For a layer built by createCompositeLayers this reaches PenCompositeLayerAttributeSet,
		// where VISIBLE_KEY sets the layer's visible flag.
		layer.addAttribute(PenCompositeLayerAttributeSet.VISIBLE_KEY, (isVisible ? Boolean.TRUE : Boolean.FALSE));
	}
}
