package com.tallezo.pen.controller.recognition;

import com.tallezo.mathdoc.controller.WmiMenu;

/**
 * Define the recognition menu.
 * 
 */
public class PenRecognitionMenu extends WmiMenu {

	/**
	 * Constructor: Creates a new instance of PenRecognitionMenu
	 */
	public PenRecognitionMenu() {
		// The second argument names the resource bundle that describes this menu.
		super("Recognition", "com.tallezo.pen.controller.recognition.resources.Recognition");
		this.buildMenu();
	}
}
