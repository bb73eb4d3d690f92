package com.tallezo.pen.component;

import javax.swing.JFrame;

/**
 * PenRecognitionWindow class defines the handwriting recognition window.
 */
public class PenRecognitionWindow extends JFrame {
    
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static PenRecognitionWindow instance = null;

    /**
     * Default constructor 
     */
    protected PenRecognitionWindow() {
        super("Handwriting Input");
    }

    /**
     * Every window built here adds the same shared recognition panel. A Swing component has one
     * parent, so a later window takes the panel from an earlier one.
     */
    private static PenRecognitionWindow createRecognitionWindow(){
        PenRecognitionWindow rw = new PenRecognitionWindow();

        // Add the shared recognition panel
        rw.getContentPane().add(PenRecognitionPanel.getInstance());

        return rw;
    }

    /**
     * This method retrieves the shared instance of this
     * class, constructing it if needed.
     * 
     * @return The PenRecognitionWindow object.
     */
    public static PenRecognitionWindow getInstance(){
        if(instance == null){
            instance = createRecognitionWindow();    
        }
        return instance;
    }


    /**
     * Creates and displays a standalone recognition window.
     * @param args The command-line arguments.
     */
    public static void main(String[] args) {
        // Builds a separate window, not the shared instance.
        PenRecognitionWindow rw = createRecognitionWindow();
        rw.pack();
        rw.setLocation(100, 100);
        rw.setVisible(true);
    }
    
}
