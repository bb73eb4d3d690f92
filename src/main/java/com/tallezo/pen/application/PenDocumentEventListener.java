/*
 * Callbacks fired when a document window is created, released or renamed.
 */
package com.tallezo.pen.application;

public interface PenDocumentEventListener {

	public void documentCreated( PenDocumentEvent e);

	public void documentReleased( PenDocumentEvent e);

	public void documentRenamed( PenDocumentEvent e);

}
