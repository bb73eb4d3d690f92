/*
 * Carries the frame window that a document create, release or rename notification concerns.
 */
package com.tallezo.pen.application;

import com.tallezo.pen.component.PenFrameWindow;

public class PenDocumentEvent {

	private PenFrameWindow window = null;

	public PenDocumentEvent( PenFrameWindow window ){
		this.window = window;
	}

	public PenFrameWindow getWindow() {
		return this.window;
	}
}
