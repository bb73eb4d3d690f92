/*
 * Builds a floating, movable and resizable yellow panel that shows a rendered image of a
 * recognized math model, with buttons, and places it just below the stroke collection the math
 * came from. The constructor only stores the stroke view and math model. createComponent then
 * resizes the model's text, renders the image and lays out title, image, buttons and resize widget
 * in a grid bag. layout reads the panel field, so createComponent must have run first. Each button
 * handler removes all inline controls from the containing view.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.components.hud.WmiHUDMoveListener;
import com.tallezo.mathdoc.components.hud.WmiHUDResizeWidget;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiFontAttributeSet;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.math.WmiMathViewUtil;
import com.tallezo.pen.controller.inline.PenInlineComponentControl;
import com.tallezo.pen.view.PenStrokeCollectionView;
import com.tallezo.util.WmiSearchVisitor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class PenRecognitionResultPanelControl extends PenInlineComponentControl {

    /**
     * Entries for the combo box built by createActionList; the "-" string is passed in like any
     * other entry.
     */
    private static final String[] ACTIONS = { "Evaluate", "Typeset", "-", "Differentiate", "Integrate", "Plot", "Factor", "Sort" };

    private JPanel panel;
    private JComponent resizer;

    private PenStrokeCollectionView collectionView = null;
    private WmiCandidateModel candidates = null;
    private Object[] listData = null;
    private float[] confData = null;
    
    private JButton evaluateButton;
    private JButton insertButton;
    private JButton cancelButton;
    
    private JComboBox actionList;
    
    private BufferedImage buffy;
    private WmiMathModel math;
    private Image mathImage;

    public PenRecognitionResultPanelControl(PenStrokeCollectionView collectionView, WmiMathModel math) {
        this.collectionView = collectionView;
        this.math = math;
    }

    /**
     * Tell the infrastructure what component we want it to display
     */
    public JComponent createComponent() {
        // Overriding paint replaces the default painting, so only the rounded background and the
        // children are drawn; the empty border set below still supplies the 6 pixel insets used by
        // the layout.
        this.panel = new JPanel() {
            public void paint(Graphics g) {
                Graphics2D g2 = (Graphics2D)g;
                // paint the color at 80% opacity
                Composite oldComposite = g2.getComposite();
                AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.8f);
                g2.setComposite(alpha);
                g2.setColor(Color.YELLOW);
                // Subtracting one keeps the rounded shape inside the component's pixels; the arcs
                // are 15 pixels wide and high.
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 15, 15);
                g2.setComposite(oldComposite);
                // Children are painted after the old composite is restored, so labels and buttons
                // are not drawn at the reduced opacity.
                paintChildren(g2);
            }
        };
        GridBagConstraints cons = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        // make the panel responsive to moves
        WmiHUDMoveListener moveListener = new WmiHUDMoveListener(panel);
        // One listener instance receives both the button and the motion events of the panel.
        panel.addMouseListener(moveListener);
        panel.addMouseMotionListener(moveListener);

        // put in the title - TODO: internationalize
        cons.gridx = 0;
        // The title sits in cell (0,0), and weighty 0 keeps it from taking any extra height.
        cons.gridy = 0;
        cons.weighty = 0;
        cons.anchor = GridBagConstraints.WEST;
        JLabel title = new JLabel("Result");
        panel.add(title, cons);

        // The document view is the context the math image is rendered against.
        WmiMathDocumentView view = collectionView.getDocumentView();
        
        // A write lock is needed because the visitor changes text attributes on the passed-in
        // model itself, and rendering inside the same lock makes the image show the new size. If
        // the lock is not obtained, mathImage stays null.
        if (WmiModelLock.writeLock(math, true)) {
        	try {
				// Each text model under the math model gets font size 18.
				WmiModelUtil.visitModels(math, new TextAttributeUpdater());
				mathImage = WmiMathViewUtil.renderMathModel(view, math, 0, null, false);
			} catch (WmiNoReadAccessException e) {
				WmiErrorLog.log(e);
			} finally {
				// The finally block releases the lock even when rendering throws.
				WmiModelLock.writeUnlock(math);
			}
	    }


        // Without an image, row 1 column 0 stays empty, but the buttons and the resizer are still
        // placed in column 1.
        if (mathImage != null) {
	        // Weights of 1 let the image cell take any extra space when the panel is resized.
	        cons.gridy = 1;
	        cons.weightx = 1d;
	        cons.weighty = 1d;
	        cons.anchor = GridBagConstraints.CENTER;
	        
	    	JLabel label = new JLabel();
	    	label.setIcon(new ImageIcon(mathImage));
	    	
	    	panel.add(label, cons);
        }
        
        // Weights go back to 0 and fill to NONE, so the button column keeps its preferred size
        // next to the image.
        cons.gridx = 1;
        cons.gridy = 1;
        cons.gridheight = 1;
        cons.weightx = 0;
        cons.weighty = 0;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.fill = GridBagConstraints.NONE;
        JPanel buttonPanel = createButtonPanel();
        panel.add(buttonPanel, cons);

        // The resizer goes into row 2 under the buttons, and the SOUTHEAST anchor pins it to the
        // panel's bottom right corner.
        cons.gridy++;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.SOUTHEAST;
        cons.weighty = 0;
        resizer = new WmiHUDResizeWidget(panel);
        panel.add(resizer, cons);

        return panel;
    }

    /**
     * Stacks the three buttons in rows 0, 1 and 2 of one column and keeps them in fields; each
     * listener forwards to a private handler.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // The panel is not opaque, so the yellow background of the outer panel shows through.
        buttonPanel.setOpaque(false);
        
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.NONE;

        evaluateButton = new JButton("Evaluate"); // TODO: internationalize
        evaluateButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
            	evaluate();
            }
        });
        evaluateButton.setOpaque(false);
        buttonPanel.add(evaluateButton, cons);

        cons.gridy++;
        insertButton = new JButton("Insert"); // TODO: internationalize
        insertButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
            	insert();
            }
        });
        insertButton.setOpaque(false);
        buttonPanel.add(insertButton, cons);

        cons.gridy++;
        cancelButton = new JButton("Cancel"); // TODO: internationalize
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
            	cancel();
            }
        });
        cancelButton.setOpaque(false);
        buttonPanel.add(cancelButton, cons);

        return buttonPanel;
    }
    
    private JComboBox createActionList() {
    	return new JComboBox(ACTIONS);
    }

    /**
     * Layout the panel at its preferred size, then place the component within the
     * document viewport, near the stroke collection
     * @param bounds unused
     */
    public void layout(Rectangle bounds) {
        if (this.collectionView != null) {
        	// set the size of this panel to the best possible size 
            Dimension dim = panel.getPreferredSize();
            // The panel is sized to its preferred size and validated, so its children are laid out
            // before its width and height are used for clamping.
            panel.setSize(dim.width, dim.height);
            panel.invalidate();
            panel.validate();

            WmiPositionedView view = this.getView();
            WmiMathDocumentView docView = view.getDocumentView();
            // get the viewport that shows the docView
            JViewport viewport = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, docView);

            // The start point is the strokes' bottom left corner: with offsets 40 and 100 and a
            // stroke height of 60 it is (40,160).
            int xLoc = collectionView.getHorizontalOffset();
            int yLoc = collectionView.getVerticalOffset() + collectionView.getHeight();

            // make sure that the controller is within the viewport and near the collectionView
            if (viewport != null) {
                Rectangle screenSize = viewport.getViewRect();
                Point offset = WmiViewUtil.getAbsoluteOffset(view);
                // Only the right and bottom edges are clamped. With a view rectangle at x 0 and
                // width 800, a panel width of 200 and a shifted x of 700, x becomes
                // min(600,700)=600.
                xLoc = Math.min((screenSize.x + screenSize.width - panel.getWidth()),xLoc + offset.x);
                yLoc = Math.min((screenSize.y + screenSize.height - panel.getHeight()),yLoc + offset.y);
                panel.setLocation(xLoc, yLoc);
            } else {
                // With no enclosing viewport, the unclamped offsets go to the base class for
                // placement relative to the view.
                setComponentPositionRelativeToView(xLoc, yLoc);
            }
        } else {
            // make sure that nothing shows up
            this.view.removeAllInlineControls();
        }
    }
    
    /**
     * Evaluate, Insert and Cancel each just remove all inline controls from the view.
     */
    private void evaluate() {

    	view.removeAllInlineControls();
    }
    
    private void insert() {
 
    	view.removeAllInlineControls();    	
    }
    
    private void cancel() {

    	view.removeAllInlineControls();    	
    }    
    
    /**
     * Visitor for WmiModelUtil.visitModels that sets font size 18 on text models and leaves other
     * models untouched.
     */
    private class TextAttributeUpdater implements WmiSearchVisitor {

		public int visitMatch(Object model) {
			
			if (model instanceof WmiTextModel) {	
				// A failed write is logged inside visitMatch, so it returns normally and the visit
				// goes on to the other models.
				try {
					((WmiTextModel)model).addAttribute(WmiFontAttributeSet.SIZE_KEY, new Integer(18));
				} catch (WmiNoWriteAccessException e) {
					WmiErrorLog.log(e);
				}
			}
			
			return 0;
		}
    }
}
