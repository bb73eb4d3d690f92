package com.tallezo.pen.recognition.model.structural.baseline;

/** Object to mark off regions of symbols in the tree.
 *  Subregion markers always come in pairs to mark off start and end in linked list */
public class PenSubregionMarker {
	
	/**
	 * Callers set and read both ends directly, and nothing here keeps them linked.
	 */
	public PenSymbolNode start;
	public PenSymbolNode end;
	
}
