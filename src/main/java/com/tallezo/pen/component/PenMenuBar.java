package com.tallezo.pen.component;

import com.tallezo.pen.controller.edit.PenEditMenu;
import com.tallezo.pen.controller.file.PenFileMenu;
import com.tallezo.pen.controller.format.PenFormatMenu;
import com.tallezo.pen.controller.insert.PenInsertMenu;
import com.tallezo.pen.controller.recognition.PenRecognitionMenu;
import com.tallezo.pen.controller.tool.PenToolMenu;
import com.tallezo.pen.controller.training.PenTrainingMenu;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A menu bar that will be added to the top of a 
 * PenFrameWindow object.
 */
public class PenMenuBar extends JMenuBar {

	// The top menu items.

    private JMenu fileMenu = null;
    private JMenu editMenu = null;
    private JMenu insertMenu = null;
    private JMenu formatMenu = null;
    private JMenu recognitionMenu = null;
    private JMenu toolMenu = null;
    private JMenu trainingMenu = null;

    /**
     * Menus appear left to right in the order they are added: File, Edit, Insert, Format,
     * Recognition, Tools and Training.
     */
    public PenMenuBar() {
        
        // Add each menu component individually.
        
        // File
        add(fileMenu = new PenFileMenu());
        
        // Edit
        add(editMenu = new PenEditMenu());
        
        // Insert
        add(insertMenu = new PenInsertMenu());
        
        // Format
        add(formatMenu = new PenFormatMenu());
        
        // Recognition
        add(recognitionMenu = new PenRecognitionMenu());

        // Tools
        add(toolMenu = new PenToolMenu());

        // Training
        add(trainingMenu = new PenTrainingMenu());



    }
    
}
