package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Tool controller with only a mouse listener: every click on the tool's target inserts a new page.
 */
public class PenCanvasCreationController implements WmiController
{
    private MouseListener creationListener = null;

    public PenCanvasCreationController()
    {
        super();

        this.creationListener = new PenCanvasCreationMouseListener();
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the listener that should be used
     * when the tool is active.</p>
     * <p/>
     * <p><strong>Arguments:</strong> None</p>
     * <p/>
     * <p><strong>Returns:</strong> The mouse listener that corresponds to the tool.</p>
     * <p/>
     * <p><strong>Exceptions:</strong> None</p>
     */
    public MouseListener getMouseListener()
    {
        return this.creationListener;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the listener that should be used
     * when the tool is active.</p>
     * <p/>
     * <p><strong>Arguments:</strong> None</p>
     * <p/>
     * <p><strong>Returns:</strong> The keyboard listener that corresponds to the tool.</p>
     * <p/>
     * <p><strong>Exceptions:</strong> None</p>
     */
    public KeyListener getKeyListener()
    {
        // Null key, motion and wheel listeners mean the tool reacts to clicks only.
        return null;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the MouseMotionListener that should be used for this tool.</p>
     * <p/>
     * <p><strong>Arguments:</strong> None</p>
     * <p/>
     * <p><strong>Returns:</strong> The MouseMotionListener that corresponds to the tool.</p>
     * <p/>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public MouseMotionListener getMouseMotionListener() {
        return null;
    }

    /**
     * <p><strong>Summary:</strong> Retrieve the MouseWheelListener that should be used for this tool.</p>
     * <p/>
     * <p><strong>Arguments:</strong> None</p>
     * <p/>
     * <p><strong>Returns:</strong> The MouseWheelListener that corresponds to the tool.</p>
     * <p/>
     * <p><strong>Exceptions:</strong> None</p>
     *
     */
    public MouseWheelListener getMouseWheelListener() {
        return null;
    }

    public class PenCanvasCreationMouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent evt)
        {
            // AWT sends one click event per click, so a double click runs Insert.Page twice and
            // adds two pages.
            WmiCommand.invokeCommand("Insert.Page");

            WmiView view =(WmiView) evt.getSource();

        }
    }
}
