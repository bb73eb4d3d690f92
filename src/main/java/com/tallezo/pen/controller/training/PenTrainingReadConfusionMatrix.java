/*
 * Template for commands that load recognition data from a file. doCommand shows an open dialog
 * filtered to the subclass's extension and calls the subclass's loadFromFile. It gives the result
 * to the active training controller, or, when there is none, to the math character recognizer if
 * that recognizer is trainable. Subclasses only choose the format through the three abstract
 * hooks.
 */
package com.tallezo.pen.controller.training;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.io.WmiFileFilter;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.util.MapleFileChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * This class contains the functionality common to opening a confusion matrix from disk directly
 * (without converting it), or opening it from a format that needs to be converted to Java objects
 * (XML).
 */
public abstract class PenTrainingReadConfusionMatrix extends PenTrainingCommand {
    public PenTrainingReadConfusionMatrix(String command)
    {
        super(command);
    }

    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException
    {
        MapleFileChooser fileChooser = new MapleFileChooser();
        String extension = getExtension();
        String description = getDescription();

        // The filter accepts a single extension, labelled with the subclass's description.
        fileChooser.addChoosableFileFilter(new WmiFileFilter((new String[] { extension}), description));
        // The event source is cast to Component to parent the dialog, so a non-component source
        // throws ClassCastException.
        int result = fileChooser.showOpenDialog((Component)evt.getSource());

        // Cancelling or closing the dialog ends the command without loading anything.
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null) {
                try {
                    // The loaded data can be null, for example from the native loader, and is
                    // handed on without any check.
                    PenRecognitionData confusionMatrix = loadFromFile(file);

                    // An active controller takes priority, and in that case the recognizer is left
                    // untouched.
                    PenTrainingController trainingController = PenTrainingControllerManager.getActiveController();
                    if (trainingController != null) {
                        trainingController.setRecognitionData(confusionMatrix);
                    } else {
                        PenCharacterRecognizer recognizer = PenRecognizerFactory.getMathCharacterRecognizer();
                        // When the recognizer is not trainable, the loaded data is dropped without
                        // any message.
                        if (recognizer.isTrainable()) {
                            recognizer.setDatabase(confusionMatrix);
                        }
                    }
                } catch (PenRecognizerInitializationException e) {
                    System.err.println("Initialization exception.");
                    WmiErrorLog.log(e);
                }
            }
        }
    }

    /**
     * Subclasses parse the chosen file into recognition data or throw an initialization exception.
     */
    protected abstract PenRecognitionData loadFromFile(File file) throws PenRecognizerInitializationException;

    protected abstract String getExtension();

    protected abstract String getDescription();
}
