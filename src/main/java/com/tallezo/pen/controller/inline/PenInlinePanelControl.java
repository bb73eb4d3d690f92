package com.tallezo.pen.controller.inline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This component is used to hold a list of inline controls and display them in 
 * a horizontal row.
 */
public class PenInlinePanelControl extends PenInlineComponentControl {
    // All the controls that reside inside this panel
    private PenInlineComponentControl[] controls = null;
    
    // Horizontal padding between controls (in pixels)
    private int padding = 5;
    
    
    /**
     * Builds a PenInlinePanelControl with the given list of controls.
     * @param controls the list of inline controls to be displayed
     */
    public PenInlinePanelControl(PenInlineComponentControl[] controls) {
        // The array is stored, not copied, and must be non-null before createComponent.
        this.controls = controls;
    }

    
    /**
     * {@inheritDoc}
     */
    public JComponent createComponent() {
        // Initialize the panel.
        JPanel contentPanel = new JPanel();
        // Not opaque, so the background colour is not painted.
        contentPanel.setOpaque(false);
        contentPanel.setBackground(Color.BLUE);
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        // Each child is at least its minimum width plus this many pixels. The value is read once
        // here; later setPadding calls affect only layout's width sum.
        constraints.ipadx = this.padding;
        
        // Create and add the controls to the panel.
        for (int i = 0; i < this.controls.length; i++) {
            // setParent must come before the child's createComponent so the child shares this
            // panel's views. Children are never attached themselves.
            this.controls[i].setParent(this);
            contentPanel.add(this.controls[i].createComponent(), constraints);
            // One column per control, all in row 0.
            constraints.gridx++;
        }
        
        return contentPanel;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void layout(Rectangle bounds) {
        int width = 0;
        int height = 0;
        int i;
        
        // Needs this.component, which exists only after a successful attach.
        for (i = 0; i < this.component.getComponentCount(); i++) {
            Dimension prefSize = ((JComponent)this.component.getComponent(i)).getPreferredSize();
            // Example: children 60x20 and 80x24 with padding 5 give a 150x24 panel.
            width += prefSize.width + this.padding;
            height = Math.max(height, prefSize.height);
        }
        
        this.component.setSize(width, height);
        // Invalidate then validate lays the children out within the new size.
        this.component.invalidate();
        this.component.validate();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void setComponentPositionRelativeToView(int x, int y) {
        // Overridden only to make the method public.
        super.setComponentPositionRelativeToView(x, y);
    }
    
    
    /**
     * Set the amount of horizontal padding (i.e. space) between the controls in the panel.
     * 
     * @param padding - padding in pixels
     */
    public void setPadding(int padding) {
        // Does not change the constraints of an existing panel.
        this.padding = padding;
    }
}
