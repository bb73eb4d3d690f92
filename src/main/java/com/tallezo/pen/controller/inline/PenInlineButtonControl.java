package com.tallezo.pen.controller.inline;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Base class for inline buttons.  The button is placed in the canvas in such a way
 * that its position is fixed relative to the canvas view.
 */
public abstract class PenInlineButtonControl extends PenInlineComponentControl implements ActionListener {
    public abstract void actionPerformed(ActionEvent event);
    protected abstract String getButtonName();
    
    // Creates a JButton component with the given name
    public JComponent createComponent() {
        // The button label is getButtonName() as returned.
        JButton result = new JButton(getButtonName()); 
        // The control is its own listener, so clicks reach actionPerformed. Each call creates a
        // new button with one listener.
        result.addActionListener(this);
        return result;
    }
}
