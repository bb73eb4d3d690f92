package com.tallezo.pen.application;

import com.tallezo.client.MapleServerSocket;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.util.commandlineoptions.CommandOptionException;

import javax.swing.SwingUtilities;

/**
 * Entry point for the pen application; the process exits once the last open document is released.
 */
public class PenApplication {

	/**
	 * Sets the application's startup arguments.
	 * @param args startup arguments
	 * @throws CommandOptionException if arguments are invalid
	 */
	private static void setStartupArguments(final String[] args) throws CommandOptionException {
		MapleServerSocket.getCommandOptionParser().process(args);
	}

	/**
	 * Application's main method (starts the application).
	 * @param args arguments
	 */
	public static void main(final String[] args) {
		try {
			setStartupArguments(args);
		} catch (final CommandOptionException e) {
			WmiErrorLog.log(e);
		}

		PenCommand.loadCommands();
		final PenDocumentManager appMgr = PenDocumentManager.getInstance();
		// Registered before the first window is created so every release is seen.
		appMgr.addDocumentListener(new AppExitListener());
		appMgr.createDocumentWindow(true, true);
	}


	private static class AppExitListener implements PenDocumentEventListener {

		@Override
		public void documentCreated(final PenDocumentEvent e) {
			// nothing to do
		}

		@Override
		public void documentReleased(final PenDocumentEvent e) {
			if (PenDocumentManager.getInstance().getDocumentCount() == 0) {
				// Deferred to the event queue so the closing window finishes its own event
				// handling before the process exits.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				});
			}
		}

		@Override
		public void documentRenamed(final PenDocumentEvent e) {
			// nothing to do
		}

	}

}
