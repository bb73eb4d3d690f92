/*
 * Represents one recognized symbol as a node in its region's doubly linked list, owning seven
 * subregion slots indexed by PenRegionNode labels 0 to 6. Edits go through these slots and links
 * while PenRegionNode keeps its own first and last pointers, which addSymbol updates when
 * appending at the end. bounds comes from the character model's glyph box, and totalbounds grows
 * to include every subregion, recomputed recursively by updateBounds. Baseline, lower-case line
 * and threshold queries derive from these boxes and the character model.
 */
package com.tallezo.pen.recognition.model.structural.baseline;

import com.tallezo.pen.recognition.model.character.PenCharacterModel;

import java.awt.Rectangle;

public class PenSymbolNode extends PenStructuralTreeNode
{
	public static final String FILE_EXTENSION = "symbolnode";

	/**
	 * Slot i holds the region labeled i; null means there is no such subregion.
	 */
	PenRegionNode subregions[] = new PenRegionNode[PenRegionNode.NUM_REGIONS];
	PenSymbolNode next = null;
	PenSymbolNode prev = null;
	PenRegionNode region = null;

	PenCharacterModel character;

	// Used to temporarily hold a link to another symbol node in a tree
	// which is being compared to the current tree
	public PenSymbolNode parselink = null;
	
	public int parseType = 0;
	public double regionConfidence = 0.0; // confidence of region type assignment

	// Lock writing line guesses.  This can be used to avoid
	// modifying the node if we're already pretty sure about the
	// region
	public boolean isRegionLocked = false;

	/**
	 * Bounds are computed at once from the model, so the model must report a box; no subregions
	 * exist yet.
	 */
	public PenSymbolNode(PenCharacterModel model, PenRegionNode parent)
	{
		type = SYMBOL_NODE;
		character = model;
		region = parent;
		updateBounds();
	}

	/**
	 * Copies only the character and glyph box, leaving links, region and subregions empty.
	 * totalbounds starts as the glyph box, so makeCopy recomputes it afterwards.
	 */
	public PenSymbolNode(PenSymbolNode symbol)
	{
		type = SYMBOL_NODE;
		character = symbol.character;
		bounds = (Rectangle) symbol.bounds.clone();
		totalbounds = (Rectangle) symbol.bounds.clone();
	}

	/**
	 * Deep-copies subregions recursively while sharing the character model; the copy has no
	 * neighbors or region until it is inserted.
	 */
	public PenSymbolNode makeCopy()
	{
		PenSymbolNode copy = new PenSymbolNode(this);

		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++)
			if(subregions[i] != null)
				copy.subregions[i] = subregions[i].makeCopy();

		copy.updateBounds();

		return copy;
	}

	public void setRegion(PenRegionNode parent)
	{
		// empty
	}

	/**
	 * Splices next directly after this node regardless of x position. The region's cached last
	 * pointer changes only when next becomes the tail.
	 */
	public void addSymbol(PenSymbolNode next)
	{
		next.next = this.next;
		if(this.next != null)
			this.next.prev = next;
		this.next = next;

		next.prev = this;

		// Update the region
		next.region = region;
		if(region != null && next.next == null)
			region.lastsymbol = next;
	}

	/**
	 * Creates an empty subregion only when the type is in range and the slot is free, so an
	 * existing region is kept.
	 */
	public void addSubregion(int regionType)
	{
		if(regionType < 0 || regionType >= PenRegionNode.NUM_REGIONS)
			return;
		if(subregions[regionType] == null)
			subregions[regionType] = new PenRegionNode(regionType,this);
	}

	/**
	 * Does no range check, so a type outside 0..6 throws ArrayIndexOutOfBoundsException; any
	 * existing region is replaced without changing the new one's parent.
	 */
	public void addSubregion(PenRegionNode subregion, int regionType)
	{
		subregions[regionType] = subregion;
	}
	
	public void removeSubregion(int regionType)
	{
		if(regionType < 0 || regionType >= PenRegionNode.NUM_REGIONS)
			return;
		subregions[regionType] = null;
	}

	/**
	 * Merges the from subregion's symbols onto the end of the to subregion, creating it if needed,
	 * then frees the from slot.
	 */
	public void moveSubregion(int fromtype, int totype)
	{
		if(fromtype < 0 || fromtype >= PenRegionNode.NUM_REGIONS ||
			totype < 0 || totype >= PenRegionNode.NUM_REGIONS)
			return;

		if(subregions[fromtype] == null) return;
		
		if(subregions[totype] == null) {
			subregions[totype] = new PenRegionNode(totype,this);
		}

		subregions[fromtype].transferSymbols(subregions[totype]);				
		subregions[fromtype] = null;
	}
	
	public void addSymbolToSubregion(PenSymbolNode symbol, int regiontype)
	{

		if(regiontype < 0 || regiontype >= PenRegionNode.NUM_REGIONS)
			return;

		if(subregions[regiontype] == null) {
			subregions[regiontype] = new PenRegionNode(regiontype,this);
		}
		
		subregions[regiontype].addSymbol(symbol);
	}

	/**
	 * Clears the subregions, then recurses along next, so the whole line from this node onward is
	 * dismantled, with recursion depth growing with line length.
	 */
	public void clearSymbols() {
		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++) {
			if(subregions[i] != null) {
				subregions[i].clearSymbols();
				subregions[i] = null;
			}
		}
		if(next != null)
			next.clearSymbols();
		region = null;
		prev = null;
		next = null;
	}
	
	public PenSymbolNode getPrev()
	{
		return prev;
	}
	
	public PenSymbolNode getNext()
	{
		return next;
	}

	public PenSymbolNode getFirst()
	{
		PenSymbolNode current=this;
		while(current.prev != null) {
			current = current.prev;
		}
		return current;
	}

	public PenSymbolNode getLast()
	{
		PenSymbolNode current=this;
		while(current.next != null) {
			current = current.next;
		}
		return current;
	}
	
	public PenRegionNode getRegion()
	{
		return region;
	}
	
	public int getNumSubregions()
	{
		int count = 0;

		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++)
			if(subregions[i] != null)
				count++;
		
		return count;
	}
	
	public boolean hasSubregion(int regiontype)
	{
		return (regiontype >= 0 && regiontype < PenRegionNode.NUM_REGIONS) ? (subregions[regiontype] != null)
						: false;
	}

	public boolean[] getSubregionArray()
	{
		boolean r[] = new boolean[PenRegionNode.NUM_REGIONS];
		
		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++)
			r[i] = (subregions[i] != null);

		return r;
	}

	public PenRegionNode getSubregion(int regiontype)
	{
		// Out-of-range types return null, the same as an absent subregion.
		return (regiontype >= 0 && regiontype < PenRegionNode.NUM_REGIONS) ? subregions[regiontype] : null;
	}

	/** Is this the first node in the region */
	public boolean isFirst()
	{
		return (prev == null);
	}

	/** Is this the last node in the region */
	public boolean isLast()
	{
		return (next == null);
	}

	public String getCharacterName()
	{
		return character.getName();
	}

	public PenCharacterModel getCharacter()
	{
		return character;
	}
	
	public double getMinX()
	{
		return bounds.getMinX();
	}
	public double getMaxX()
	{
		return bounds.getMaxX();
	}
	public double getMinY()
	{
		return bounds.getMinY();
	}
	public double getMaxY()
	{
		return bounds.getMaxY();
	}
	public double getXCentroid()
	{
		return bounds.getCenterX();
	}
	public double getYCentroid()
	{
		return bounds.getCenterY();
	}
	public double getWidth()
	{
		return bounds.getWidth();
	}
	public double getHeight()
	{
		return bounds.getHeight();
	}
	
	public double getLowerCaseHeight()
	{
		// Uses getBaseline and getLowerCaseLine, so a fraction bar measures its full stacked
		// height.
		return getBaseline() - getLowerCaseLine();
	}
	
	public double getLowerCaseLine() {
		// Structural type 3 reads totalbounds, which includes the ABOVE and BELOW regions, so
		// updateBounds must run first for the value to be current.
		switch(character.getStructuralType()) {
			// Fraction bar: use the top of the whole stacked structure
			case 3:
				return totalbounds.getMinY();
			default:
				return character.getLowerCaseLine();
		}
	}

	public double getBaseline()
	{
		switch(character.getStructuralType()) {
			// Fraction bar: use the bottom of the whole stacked structure
			case 3:
				return totalbounds.getMaxY();
			default:
				return character.getWritingLine();
		}
	}

	public double getSuperThreshold()
	{
		// Returns the point one quarter of the glyph height up from the bottom. Example: minY 100
		// and maxY 140 give 130.
		double yMin = getMinY();
		double yMax = getMaxY();
		return yMax - (yMax - yMin) * 0.25;
	}

	public double getSubThreshold()
	{
		// Returns the point one quarter of the height down from the top; the same box gives 110.
		double yMin = getMinY();
		double yMax = getMaxY();
		return yMin + (yMax - yMin) * 0.25;
	}
	
	void updateBounds()
	{
		// totalbounds starts at the glyph box and unions each subregion's total box; empty
		// subregions report null and are skipped.
		bounds = (Rectangle) character.getBounds().clone();
		totalbounds = (Rectangle) bounds.clone();
		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++) {
			if(subregions[i] != null) {
				Rectangle childBounds;
				subregions[i].updateBounds();
				childBounds = subregions[i].getTotalBounds();
				if (childBounds != null) {
					totalbounds.add(childBounds);
				}
			}
		}
	}

	public String toString()
	{
		// Output is the name, then each subregion as {LABEL content /LABEL} in slot order, then
		// the rest of the line with no separator, for example x{SUPER 2 /SUPER}y.
		String output = character.getName();
		String regiontype;
		
		for(int i=0;i<PenRegionNode.NUM_REGIONS;i++) {
			if(subregions[i] != null) {
				regiontype = "";
				switch(i) {
				case PenRegionNode.REGION_ABOVE:
					regiontype = "ABOVE";
					break;
				case PenRegionNode.REGION_BELOW:
					regiontype = "BELOW";
					break;
				case PenRegionNode.REGION_SUPER:
					regiontype = "SUPER";
					break;
				case PenRegionNode.REGION_SUB:
					regiontype = "SUB";
					break;
				case PenRegionNode.REGION_TLEFT:
					regiontype = "TLEFT";
					break;
				case PenRegionNode.REGION_BLEFT:
					regiontype = "BLEFT";
					break;
				case PenRegionNode.REGION_CONTAINS:
					regiontype = "CONTAINS";
					break;
				}
	
				output += "{"+regiontype+" " +
					subregions[i].toString() + " /"+
					regiontype+"}";
			}
		}
		if(next != null) {
			output += next.toString();
		}
		return output;
	}

	public String getSerializedFileExtension() {
		return FILE_EXTENSION;
	}

}
