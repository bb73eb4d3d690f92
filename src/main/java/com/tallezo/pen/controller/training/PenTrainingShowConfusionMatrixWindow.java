/*
 * Opens one confusion matrix window for the active character training controller, or brings the
 * open one to the front when it already exists. The window reference is shared by doCommand and
 * the window listener, and both guard it with this command object's monitor. Closing the window
 * sets the reference back to null, so the next invocation builds a new window from the controller
 * active at that time.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingController;
import com.tallezo.pen.recognition.character.training.PenCharacterTrainingViewFactory;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class PenTrainingShowConfusionMatrixWindow extends PenTrainingCommand {
    /**
     * Null while no window is open; otherwise holds the window that repeat invocations bring to
     * the front.
     */
    private JFrame window = null;

    public PenTrainingShowConfusionMatrixWindow() {
        super("Training.ShowConfusionMatrixWindow");
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        synchronized(this) {
            if (this.window == null) {
                // The active controller must be a PenCharacterTrainingController, or this cast
                // throws ClassCastException.
                PenCharacterTrainingController controller = (PenCharacterTrainingController)PenTrainingControllerManager.getActiveController();
                PenCharacterTrainingViewFactory factory = new PenCharacterTrainingViewFactory(controller);
                this.window = factory.buildConfusionMatrixWindow();
                this.window.addWindowListener(new ConfusionMatrixWindowListener());
                this.window.show();
            } else {
                this.window.toFront();
            }
        }
    }

    private class ConfusionMatrixWindowListener extends WindowAdapter {
        private ConfusionMatrixWindowListener() {
        }

        /**
         * Runs after the window has been disposed; it clears the reference in case windowClosing
         * did not run first.
         */
        public void windowClosed(WindowEvent e) {
            synchronized(PenTrainingShowConfusionMatrixWindow.this) {
                PenTrainingShowConfusionMatrixWindow.this.window = null;
            }
        }

        /**
         * Runs as soon as the user asks to close the window, so a command issued during the close
         * builds a new window instead of raising the old one.
         */
        public void windowClosing(WindowEvent e) {
            synchronized(PenTrainingShowConfusionMatrixWindow.this) {
                PenTrainingShowConfusionMatrixWindow.this.window = null;
            }
        }
    }
}
