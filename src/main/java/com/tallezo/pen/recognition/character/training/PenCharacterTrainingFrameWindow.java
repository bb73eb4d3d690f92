package com.tallezo.pen.recognition.character.training;

import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenMenuBar;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Component;

import javax.swing.JMenuBar;

/**
 * This <CODE> PenFrameWindow </CODE> subclass shows the token result panel
 * of the active training controller at its bottom
 */
public class PenCharacterTrainingFrameWindow extends PenFrameWindow
{
    /**
     * Creates a new <CODE> PenCharacterTrainingFrameWindow </CODE> for a given <CODE> PenDocumentView </CODE>.
     *
     * @param view the <CODE> PenDocumentView </CODE> shown in this <CODE> PenFrameWindow </CODE>
     */
    public PenCharacterTrainingFrameWindow(PenDocumentView view)
    {
        super(view);
    }
    
    /**
     * Creates a <CODE> PenMenuBar </CODE>
     * 
     * @return an instance of <CODE> PenMenuBar </CODE>
     */
    protected JMenuBar createMenuBar()
    {
        // Training windows use the standard pen menu bar.
        return new PenMenuBar();
    }

    protected Component createBottom()
    {
        // The active controller must be a PenCharacterTrainingController, or this cast throws
        // ClassCastException.
        PenCharacterTrainingController controller =
            (PenCharacterTrainingController)PenTrainingControllerManager.getActiveController();

        // The bottom panel is built for the controller active when the window is created.
        PenCharacterTrainingViewFactory f = new PenCharacterTrainingViewFactory(controller);
        return f.buildTokenResultPanel();
    }
}
