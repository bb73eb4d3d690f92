package com.tallezo.pen.recognition.model.structural.baseline;

import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Rectangle;

/**
 * Shared base for region and symbol nodes. type holds REGION_NODE or SYMBOL_NODE and is set by
 * each constructor.
 */
public abstract class PenStructuralTreeNode implements PenRecognitionData {
	protected int type;

	// Bounding boxes for region containing the node.  Think margins/padding/border
	// boxes from CSS
	Rectangle bounds;	   // just the glyph
	Rectangle totalbounds; // node+subscripts+superscripts

	public static final int REGION_NODE = 1;
	public static final int SYMBOL_NODE = 2;
	
	public PenStructuralTreeNode()
	{
	}

	public int getType()
	{
		return type;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}
	
	public Rectangle getTotalBounds()
	{
		return totalbounds;
	}
	
	/**
	 * Recomputes bounds and totalbounds. For symbols this recurses into the subregions.
	 */
	abstract void updateBounds();
}
