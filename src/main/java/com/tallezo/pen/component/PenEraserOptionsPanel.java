package com.tallezo.pen.component;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenToolContext;
import com.tallezo.pen.controller.pentool.PenEraserTool;
import com.tallezo.util.RuntimePlatform;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Toolbar panel for choosing the eraser mode and size.
 */
public class PenEraserOptionsPanel extends JPanel implements G2DToolUpdateListener {

    /**
     * Null until setDrawingContext runs. update() returns early while it is null.
     */
    private PenDrawingContext settings = null;

    // The settings the instance actually changes
    private PenToolContext tc = null;

    // Components that affect a specific aspect 
    // of the pen settings
    private JComboBox modeComboBox = null;
    private JSpinner spinner = null;

    private SpinnerNumberModel spinnerModel = null;
    /**
     * The spinner starts at 12 and steps by 4 between a minimum of 2 and a maximum of 32 on
     * Windows or 128 elsewhere. Stepping down from 12 gives 8 and then 4. The next step, 0, is
     * below 2, so the arrows stop at 4.
     */
    private static final int SPINNER_INITIAL = 12;
    private static final int SPINNER_STEP = 4;

    /**
     * The context is attached first so tc exists before the components are built. update() then
     * loads the components from the tool context.
     */
    public PenEraserOptionsPanel(PenDrawingContext settings) {
        super(new GridBagLayout());
        setDrawingContext(settings);
        addComponents();
        update();
    }

    /**
     * Attaches the panel to a drawing context, moving the tool
     * update listener from the previous one.
     */
    public void setDrawingContext(PenDrawingContext settings) {
        // Attaching the same context again does nothing. The new context must be non-null because
        // its tool context is read unconditionally.
        if (settings != this.settings) {
            if (this.settings != null) {
                // Detach from the old tool context before switching, so it stops calling this
                // panel.
                tc.removeToolUpdateListener(this);
            }

            this.settings = settings;

            tc = (PenToolContext) this.settings.getToolContext();
            tc.addToolUpdateListener(this);
        }
    }

    private void addComponents() {

        // Create all components
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        // Combo box
        modeComboBox = new JComboBox(new String[] { "Block", "Stroke" });
        modeComboBox.addPopupMenuListener(new EraserPanelDropDownListener());
        // Selections made while the popup is closed (for example with the keyboard) are written
        // at once. Selections made while it is open are written when it hides.
        modeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && !modeComboBox.isPopupVisible()) {
                    writeToEraserTypeSettings();
                }
            }
        });
        modeComboBox.setToolTipText("Choose an eraser style");
        
        add(modeComboBox, c);
        c.gridx++;

        // Separator
        add(PenComponentConstants.createHorizontalToolbarSeparator(), c);
        c.gridx++;

        // Width settings
        spinnerModel = new SpinnerNumberModel(SPINNER_INITIAL, 2, 
            RuntimePlatform.isWindows() ? 32 
                                        : 128, SPINNER_STEP);
        spinner = new JSpinner(spinnerModel);
        spinner.addChangeListener(new EraserPanelChangeListener());
        add(spinner, c);
        c.gridx++;

        add( new JLabel(" pt"), c );
    }

	/**
	 * Refreshes the components from the tool context.
	 */
	public void update() {
		// Guards against calls that arrive before addComponents has created the spinner model.
		if (settings == null || spinnerModel == null)
			return;
			
		// The values from the settings object should always
		// take precedence over those in the toolbar
                int pointSize = tc.getEraserSize();
		// If the value differs, the spinner's change listener fires and writes the same size back
		// to the tool context.
		spinnerModel.setValue(new Integer(pointSize));		
        
		// Mode 1 selects index 1 and mode 2 selects index 0, the reverse of
		// writeToEraserTypeSettings. Any other mode leaves the selection unchanged.
		int eraserMode = tc.getEraserMode();
		switch(eraserMode){
			case PenEraserTool.STROKE_ERASER_MODE : // Stroke
                modeComboBox.setSelectedIndex(1);
				break;
			case PenEraserTool.BLOCK_ERASER_MODE : // Block
                modeComboBox.setSelectedIndex(0);
				break;
		}

	}

    
    /**
     * This method resets the eraser mode to the value of the combo box.
     */
    private void writeToEraserTypeSettings() {

        // These indices follow the order of the combo box items, "Block" then "Stroke". Reordering
        // the items means changing this mapping too.
        switch (modeComboBox.getSelectedIndex()) {
            case 0 : // Block
            	tc.setEraserMode(PenEraserTool.BLOCK_ERASER_MODE);
                break;
            case 1 : // Stroke
            	tc.setEraserMode(PenEraserTool.STROKE_ERASER_MODE);
                break;
        }

    }
    
    
    /**
     * This method resets the instance settings to the value of the spinner.
     */
    private void writeToSizeSettings() {

        // The model keeps the value within its bounds, so the size written is always between 2 and
        // the platform maximum.
        tc.setEraserSize(spinnerModel.getNumber().intValue());

    }

    /**
     * Free up resources used by the panel
     */ 
    public void release() {
        // This must be called when the panel is discarded, or the tool context keeps a reference
        // to it.
        tc.removeToolUpdateListener(this);
    }

	/* (non-Javadoc)
	 * @see com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener#toolChanged(com.tallezo.mathdoc.controller.WmiController, int)
	 */
	public void toolChanged(WmiController controller, int oldTool) {
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener#toolStyleChanged(com.tallezo.mathdoc.controller.WmiController, int)
	 */
	public void toolStyleChanged(WmiController controller, int which) {
		// 2 is the eraser property
		if(which == 2){
			// Only eraser changes reload the components. Other style changes are ignored.
			update();
		}
		
	}

	/* (non-Javadoc)
	 * @see com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener#stylesUpdated()
	 */
	public void stylesUpdated() {
	}

	/**
	 * Update the eraser mode when the combo box popup closes.
	 */
	private class EraserPanelDropDownListener implements PopupMenuListener{
		
		/* (non-Javadoc)
		 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
		 */
		public void popupMenuWillBecomeVisible(PopupMenuEvent e){
			
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
		 */
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
			// The mode is written when the popup hides, not while items are highlighted, so only
			// the final choice reaches the tool context.
			writeToEraserTypeSettings();
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
		 */
		public void popupMenuCanceled(PopupMenuEvent e){
		}		
	}

	/**
	 * Update the eraser size when the spinner changes.
	 */
	private class EraserPanelChangeListener implements ChangeListener{

		/* (non-Javadoc)
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		public void stateChanged(ChangeEvent e){
			
			writeToSizeSettings();
		}
	}
}
