/*
 * Starts character training: it loads commands, builds a training controller from symbol and alias
 * resource names, makes that controller and a training document manager active, then shows one
 * window at (100, 100).
 */
package com.tallezo.pen.application;

import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingController;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingDocumentManager;

public class PenCharacterTrainingApp {

	/**
	 * Configuration training controller.
	 */
	public static PenCharacterTrainingController trainingController = null;

	public static void main(final String[] args) {
		PenCommand.loadCommands();

		String symbols = "com.tallezo.pen.recognition.character.resources.character";
		String aliases = "com.tallezo.pen.recognition.character.resources.aliases";
		// Both defaults are replaced only when at least two arguments are given; a single argument
		// is ignored.
		if( args != null && args.length >= 2 ) {
			symbols = args[ 0 ];
			aliases = args[ 1 ];
		}

		trainingController = new PenCharacterTrainingController( symbols, aliases );
		PenTrainingControllerManager.setActiveController( trainingController );
		// This must come before createDocumentWindow, because getInstance returns whichever
		// manager was set here.
		PenDocumentManager.setActiveDocumentManager( new PenCharacterTrainingDocumentManager() );
		PenFrameWindow w = PenDocumentManager.getInstance().createDocumentWindow(true, true);
		w.setLocation( 100, 100 );
		w.setVisible( true );
	}

}
