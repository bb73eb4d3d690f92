/*
 * Holds one horizontal line of recognized symbols as a doubly linked list of PenSymbolNode, where
 * each symbol can own nested PenRegionNode subregions such as superscripts or fraction parts, so
 * lines form a tree. Regions and symbols edit each other's link fields directly: symbols point
 * back through region, and regions cache first and last symbols, refreshing the tail lazily. Lines
 * are built from candidate models or from LaTeX text, then split, merged, copied and re-bounded
 * bottom-up, and can be rendered back to LaTeX. addSymbol keeps a line in left-edge order, while
 * some other paths append in the order given.
 */
package com.tallezo.pen.recognition.model.structural.baseline;

import com.tallezo.pen.recognition.model.character.PenCharacterModel;
import com.tallezo.pen.recognition.model.character.PenHiddenCharacter;
import com.tallezo.pen.recognition.settings.PenGlobalData;

import java.awt.Rectangle;

public class PenRegionNode extends PenStructuralTreeNode {

	/**
	 * Count of real region slots: labels 0 to 6 index a symbol's subregions array, while
	 * REGION_HORIZONTAL and REGION_UNKNOWN fall outside it.
	 */
	public static final int NUM_REGIONS = 7;

	public static final int REGION_ABOVE = 0;
	public static final int REGION_BELOW = 1;
	public static final int REGION_SUPER = 2;
	public static final int REGION_SUB = 3;
	public static final int REGION_TLEFT = 4;
	public static final int REGION_BLEFT = 5;
	public static final int REGION_CONTAINS = 6;
	public static final int REGION_HORIZONTAL = 7;
	public static final int REGION_UNKNOWN = 8;

	public static final String FILE_EXTENSION = "regionnode";

	/**
	 * Stays REGION_UNKNOWN unless a constructor receives a type in 0..NUM_REGIONS-1.
	 */
	private int label = REGION_UNKNOWN;
	PenSymbolNode firstsymbol;
	PenSymbolNode lastsymbol;
	PenSymbolNode parent = null;
	
	// Baseline of containing regions
	public double lcLine = -1;
	public double baseline = -1;

	/** Constructor for the symbol tree */
	public PenRegionNode(PenCharacterModel candidates[]) {
		type = REGION_NODE;
		PenSymbolNode current = null, next = null;

		// Null entries and models with no candidates are skipped. The rest are appended in array
		// order through PenSymbolNode.addSymbol, so, unlike PenRegionNode.addSymbol, no x-sorting
		// happens here.
		for(int i=0;i<candidates.length;i++) {
			if(candidates[i] != null) {
				if(candidates[i].getNumCandidates() > 0) {
					next = new PenSymbolNode(candidates[i],this);
					if(current == null) {
						firstsymbol = next;
					} else {
						current.addSymbol(next);
					}
					current = next;
				}
			}
		}
		// Stays null when no candidate was kept, leaving the region empty.
		lastsymbol = current;
	}

	/** Constructor for just an empty region */
	public PenRegionNode(PenSymbolNode parent) {
		this.parent = parent;
		type = REGION_NODE;
		firstsymbol = lastsymbol = null;
	}

	/** Constructor for an empty region */
	public PenRegionNode(int regiontype, PenSymbolNode parent) {
		this(parent);
		if(regiontype >= 0 && regiontype < NUM_REGIONS)
			label = regiontype;
	}

	/** Constructor for a region split off from another */
	public PenRegionNode(int regiontype, PenSymbolNode parent,
						 PenSymbolNode startsymbol, PenSymbolNode endsymbol)
	{
		this(regiontype,parent);
		firstsymbol = startsymbol;
		lastsymbol = endsymbol;

		// Relabels every symbol from startsymbol through endsymbol inclusive; endsymbol must be
		// reachable by next links from startsymbol.
		PenSymbolNode current = startsymbol;
		while(current != endsymbol) {
			current.region = this;
			current = current.getNext();
		}
		current.region = this;
	}
	
	/** Copy constructor -- only copies actual region data, doesnt copy structure */
	public PenRegionNode(PenRegionNode region)
	{
		this(region.label, region.parent);
		// The symbol list is shared with the source rather than copied, so both regions point at
		// the same nodes, whose region field still names the source.
		firstsymbol = region.firstsymbol;
		lastsymbol = region.lastsymbol;
		lcLine = region.lcLine;
		baseline = region.baseline;
	}	

	/** Returns a full copy of the region hierarchy; character models are shared */
	public PenRegionNode makeCopy()
	{
		// Symbols are deep-copied one by one and reinserted with addSymbol, which re-sorts them by
		// each copy's min x. parent still points to the original parent symbol, and the boxes are
		// cloned rather than recomputed.
		PenRegionNode copy = new PenRegionNode(label, parent);
		PenSymbolNode current = firstsymbol;
		
		copy.type = type;
		if(bounds == null) {
			copy.bounds = null;
		} else {
			copy.bounds = (Rectangle) bounds.clone();
		} 

		if(totalbounds == null) {
			copy.totalbounds = null;
		} else {
			copy.totalbounds = (Rectangle) totalbounds.clone();
		} 
		
		copy.label = label;
		copy.lcLine = lcLine;
		copy.baseline = baseline;

		while(current != null) {
			copy.addSymbol(current.makeCopy());
			current = current.next;
		}
		
		return copy;
	}

	/** Find the equivalent region in the corresponding image as this region is in its own image */
	public PenRegionNode findEquivalentRegion(PenRegionNode destregion)
	{
		// Walks up from this region, recording per level the region label and the index of the
		// parent symbol within its line, then replays that path downward from destregion. Example:
		// a superscript of the third symbol of the top line records label 2 and index 2, so the
		// method takes the third symbol of destregion and its REGION_SUPER subregion. Any missing
		// symbol or subregion on the way yields null.
		int layer = 0;
		int symbolNumber[] = new int[100];
		int regionNumber[] = new int[100];
		PenSymbolNode where;
		PenRegionNode current = this;
		
		while(current.parent != null) {
			regionNumber[layer] = current.label;
			if(current.parent == null) return null;
			where = current.parent;
			symbolNumber[layer] = 0;
			while(where.prev != null) {
				where = where.prev;
				symbolNumber[layer]++;
			}
			layer++;
			current = current.parent.region;
			if(current == null) return null;
		}

		current = destregion;
		// Entries are read in reverse, as layer-i-1, because they were recorded from the innermost
		// level outward.
		for(int i=0;i<layer;i++) {
			where = current.firstsymbol;
			if(where == null) return null;
			for(int j=0;j<symbolNumber[layer-i-1];j++) {
				where = where.next;
				if(where == null) return null;
			}
			current = where.getSubregion(regionNumber[layer-i-1]);
			if(current == null) return null;
		}
		return current;
	}
	
	/**
	 * Emits each symbol's LaTeX, joined by single spaces and recursing into subregions. Example: a
	 * symbol with LaTeX name x whose SUPER region holds 2, followed by y, gives "x^{2} y".
	 * Iteration ends at lastsymbol rather than at a null next link.
	 */
	public String writeLatexString()
	{
		String output = "";			
		PenSymbolNode current = firstsymbol;
		boolean done = false;
		boolean modsHandled;
		
		if(firstsymbol == null) return output;
		
		while(!done) {	
			modsHandled = true;
			
			// Structural type 3: fraction bar
			if(current.getCharacter().getStructuralType() == 3) {
				boolean hasNum = current.hasSubregion(PenRegionNode.REGION_ABOVE);
				boolean hasDenom = current.hasSubregion(PenRegionNode.REGION_BELOW);
				
				if(hasNum && hasDenom) {
					// Fraction node
					output += "\\frac{"; 
					output += current.getSubregion(PenRegionNode.REGION_ABOVE).writeLatexString();
					output += "}";
					output += "{";
					output += current.getSubregion(PenRegionNode.REGION_BELOW).writeLatexString();
					output += "}";
				} else if(hasNum && !hasDenom) {
					output += "\\underline{"; 
					output += current.getSubregion(PenRegionNode.REGION_ABOVE).writeLatexString();
					output += "}";
				} else if(!hasNum && hasDenom) {
					output += "\\overline{"; 
					output += current.getSubregion(PenRegionNode.REGION_BELOW).writeLatexString();
					output += "}";
				} else 
					modsHandled = false;
			// Structural type 5: square root
			} else if(current.getCharacter().getStructuralType() == 5) {
				if(current.hasSubregion(PenRegionNode.REGION_CONTAINS)) {
					// Square Root
					output += "\\sqrt{"; 
					output += current.getSubregion(PenRegionNode.REGION_CONTAINS).writeLatexString();
					output += "}";
				} else 
					modsHandled = false;
			} else {
				modsHandled = false;
			}

			// In plain output, SUPER takes precedence over ABOVE for the exponent and SUB over
			// BELOW for the index, so a symbol with both SUPER and ABOVE prints only SUPER.
			if(!modsHandled) {
				output += current.getCharacter().getLatexName();
				if(current.hasSubregion(PenRegionNode.REGION_SUPER)) {
					output += "^{"; 
					output += current.getSubregion(PenRegionNode.REGION_SUPER).writeLatexString();
					output += "}";
				} else if(current.hasSubregion(PenRegionNode.REGION_ABOVE)) {
					output += "^{"; 
					output += current.getSubregion(PenRegionNode.REGION_ABOVE).writeLatexString();
					output += "}";
				}
				
				if(current.hasSubregion(PenRegionNode.REGION_SUB)) {
					output += "_{"; 
					output += current.getSubregion(PenRegionNode.REGION_SUB).writeLatexString();
					output += "}";
				} else if(current.hasSubregion(PenRegionNode.REGION_BELOW)) {
					output += "_{"; 
					output += current.getSubregion(PenRegionNode.REGION_BELOW).writeLatexString();
					output += "}";
				}
			}
				
			// The separator is added only between symbols, so the output has no trailing space.
			done = (current == lastsymbol);
			if(!done) {
				output += " ";
			}
			current = current.getNext();
		}	

		return output;
	}

	/**
	 * Replaces the region's content with one hidden-character symbol per token of input, numbered
	 * from 0 in read order.
	 */
	public void readLatexString(String input)
	{
		PenCharacterModel model;
		String name;
		int character;
		PenSymbolNode currentsymbol=null;
		char inchar;
		String latexname;

		// First clear the symbol tree
		clearSymbols();
		
		int pos = 0;
		int length = input.length();
		int symbolidx = 0;
		
		while(pos < length) {
			// Skip over spaces
			inchar = input.charAt(pos);
			while(inchar == ' ' || inchar == '\t') {
				pos++;
				if(pos == length) break;
				inchar = input.charAt(pos);
			}
		
			if(pos == length) break;
			
			if(inchar == '\\') {
				// LaTex command
				int startpos = pos;
				// A command is the backslash plus any ASCII letters that follow. The do-while
				// always consumes the backslash, so "\{" yields a lone "\" token and then "{".
				// Example: "\alpha x" gives the tokens \alpha and x.
				do {
					pos++;
					// Past the end a space is substituted, so the letter test ends the loop
					// without reading beyond input.
					inchar = (pos < length) ? input.charAt(pos) : ' ';
				} while((inchar >= 'a' && inchar <= 'z') || 
					    (inchar >= 'A' && inchar <= 'Z'));
				latexname = input.substring(startpos,pos);
			} else {
				// Other symbol without commands
				latexname = (new Character(inchar)).toString();
				pos++;
			}

			// Map symbol to character model
			character = PenGlobalData.characterDatabase.findLatexCharacter(latexname);
			// Tokens the character database cannot find get the name U.
			if(character < 0) {
				name = "U";
			} else {
				name = PenGlobalData.characterDatabase.getCharacterName(character);
			}
		
			model = new PenHiddenCharacter(name,symbolidx);
			
			// Append symbol
			currentsymbol = new PenSymbolNode(model,this);
			// addSymbol places the node by its min x, so the final order depends on the bounds the
			// hidden character reports, not only on read order.
			addSymbol(currentsymbol);
			symbolidx++;
		}
	}
	
	/**
	 * Inserts next in ascending min-x order by walking back from the tail. The walk stops at the
	 * first symbol whose min x is not greater, so a symbol with an equal min x goes after the
	 * existing one. Example: with min x values 10 and 30, inserting 20 steps back from 30 to 10
	 * and lands between them.
	 */
	public void addSymbol(PenSymbolNode next)
	{
		next.region = this;
		if(isEmpty()) {
			firstsymbol = next;
			lastsymbol = next;
			next.next = null;
			next.prev = null;
		} else {
			PenSymbolNode current = getLastSymbol();
			while(current.getMinX() > next.getMinX()) {
				current = current.getPrev();
				if(current == null) {
					// Inserting at front of line
					next.next = firstsymbol;
					next.prev = null;
					firstsymbol.prev = next;
					firstsymbol = next;
					return;
				}
			}
			
			next.next = current.next;
			current.next = next;
			next.prev = current;
			if(next.next != null) {
				next.next.prev = next;
			} else {
				lastsymbol = next;
			}
		}
	}

	public void removeSymbol(PenSymbolNode target)
	{
		// Ignored when the region is empty or target belongs elsewhere. Otherwise target is
		// unlinked and its links and region are cleared, so it can be added elsewhere.
		if(firstsymbol == null || target.region != this) return;
		if(target == firstsymbol) {
			firstsymbol = target.next;
			if(firstsymbol == null) {
				lastsymbol = null;
			} else {
				firstsymbol.prev = null;
			}
		} else if(target == lastsymbol) {
			lastsymbol = target.prev;
			lastsymbol.next = null;
		} else {
			target.next.prev = target.prev;
			target.prev.next = target.next;
		}
		target.next = null;
		target.prev = null;
		target.region = null;
	}

	public void clearSymbols()
	{
		// Recursion through PenSymbolNode.clearSymbols dismantles every symbol and its subregions
		// before both ends are dropped.
		if(firstsymbol != null) {
			firstsymbol.clearSymbols();
			firstsymbol = null;
		}
		lastsymbol = null;
	}

	/**
	 * Appends this region's symbols after dest's last symbol and empties this region.
	 * dest.lastsymbol is read through getLastSymbol before firstsymbol is cleared, which that call
	 * depends on. The relabel loop starts at dest's old tail, or at the first moved symbol when
	 * dest was empty, and sets region to dest through the end.
	 */
	public void transferSymbols(PenRegionNode dest)
	{
		PenSymbolNode currentsymbol = dest.getLastSymbol();
		
		if(currentsymbol != null) {
			currentsymbol.next = firstsymbol;
			firstsymbol.prev = currentsymbol;
		} else {
			dest.firstsymbol = firstsymbol;
			currentsymbol = firstsymbol;
		}
		dest.lastsymbol = getLastSymbol();

		firstsymbol = lastsymbol = null;
		
		while(currentsymbol != null) {
			currentsymbol.region = dest;
			currentsymbol = currentsymbol.next;
		}
	}

	/** Cuts this region at the given symbol and returns the new tail region */
	public PenRegionNode removeTail(PenSymbolNode cutPoint)
	{
		// Return nothing if the cutpoint is from another region
		if(cutPoint.region != this)
			return null;
			
		// The tail copies label, parent and baselines from this region. Example: cutting line a b
		// c d at b leaves a b here and returns c d, while cutting at the last symbol returns an
		// empty tail.
		PenRegionNode newTail = new PenRegionNode(this);
		newTail.firstsymbol = cutPoint.next;
	
		if(newTail.firstsymbol == null) {
			newTail.lastsymbol = null;
		} else {
			newTail.lastsymbol = getLastSymbol();
			newTail.firstsymbol.prev = null;
			PenSymbolNode current = newTail.firstsymbol;
			while(current != null) {
				current.region = newTail;
				current = current.next;
			}
		}

		// cutPoint becomes this region's last symbol; its next link is cleared only after the tail
		// has taken it.
		lastsymbol = cutPoint;
		cutPoint.next = null;
		
		return newTail;
	}

	public int getNumSymbols()
	{
		// Counts by walking next links, so the cost grows with line length.
		PenSymbolNode current = firstsymbol;
		int count = 0;
		
		while(current != null) {
			count++;
			current = current.getNext();
		}
		
		return count;
	}
	
	public boolean isEmpty()
	{
		return (firstsymbol == null);
	}

	public PenSymbolNode getFirstSymbol()
	{
		return firstsymbol;
	}

	public PenSymbolNode getLastSymbol()
	{
		if(firstsymbol == null) return null;
		
		// Build a pointer back to the last symbol -- this is done lazily so we don't
		// have to update extra links every time a symbol node is inserted or deleted
		lastsymbol = lastsymbol.getLast();
		return lastsymbol;
	}
	
	public PenSymbolNode getParentSymbol()
	{
		return parent;
	}
	
	public int getRegionLabel()
	{
		return label;
	}

	/**
	 * Recomputes each symbol's boxes, recursing into its subregions, then unions them: bounds
	 * covers glyphs only, and totalbounds also covers subregions. An empty region has null boxes,
	 * which PenSymbolNode.updateBounds skips.
	 */
	public void updateBounds()
	{
		// Find bounding boxes
		if(firstsymbol == null) {
			bounds = null;
			totalbounds = null;
		} else {
			firstsymbol.updateBounds();
			bounds = (Rectangle) firstsymbol.getBounds().clone();
			totalbounds = (Rectangle) firstsymbol.getTotalBounds().clone();			
			PenSymbolNode current = firstsymbol.next;
			while(current != null) {
				current.updateBounds();
				bounds.add(current.getBounds());
				totalbounds.add(current.getTotalBounds());				
				current = current.next;
			}
		}
	}
	
	public String toString()
	{
		// Delegates to the first symbol, which prints the rest of the line recursively.
		if(firstsymbol == null) return "";
		
		return firstsymbol.toString();
	}

	public String getSerializedFileExtension() {
		return FILE_EXTENSION;
	}

}
