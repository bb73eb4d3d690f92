package com.tallezo.pen.component;

import com.tallezo.mathdoc.components.WmiToolBar;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.application.PenDocumentInfo;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.util.RuntimePlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Main document window of Maple Pen Input.
 */
public class PenFrameWindow extends JFrame {

    
    // Default visual properties of the windows
    private static final int LEFT = 50;
    /**
     * Applied after pack(), so the window opens at (50, 20) with a size of 600 by 800 whatever the
     * packed size was.
     */
    private static final int TOP = 20;
    private static final int WIDTH = 600;
    private static final int HEIGHT = 800;
    
    
    private PenDocumentView view = null;
    private JMenuBar menuBar = null;
    private PenDocumentInfo info = null;
    
    
    /**
     * Constructor 
     */
    public PenFrameWindow() {
        this(null, "Maple Pen Input");
    }
    
    /**
     * Constructor
     * @param view
     */
    public PenFrameWindow(PenDocumentView view){
        this(view, "Maple Pen Input");
    }
     
    
    /**
     * Constructor 
     */
    public PenFrameWindow(PenDocumentView view, String title){
        super(title);
        // Passes the frame's own isUndecorated() back in, so a subclass overriding it decides the
        // decoration. This has to happen before pack() makes the frame displayable.
        setUndecorated(isUndecorated());
        
        // The view must be set before createLayout and createToolBar read it.
        this.view = view;
        
        // The factory methods run from this constructor, before any subclass fields are
        // initialized. Overrides must not rely on their own fields.
        menuBar = createMenuBar();
        if (menuBar != null) {
        	setJMenuBar(menuBar);
        }
        
        createLayout();
        
        pack();
        
        setLocation(LEFT, TOP);
        // Replaces the preferred size computed by pack().
        setSize(WIDTH, HEIGHT);
        
        ComponentListener componentListener = createComponentListener();
        if (componentListener != null) {
        	addComponentListener(componentListener);
        }
        
        WindowListener windowListener = createWindowListener();
        if (windowListener != null) {
        	addWindowListener(windowListener);
        }
        
        // Closing does not dispose the frame here. The window listener hands the close to the
        // document manager.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * This method really exists for the
     * purpose of overriding the scroll pane.
     */
    protected JScrollPane createScrollPane(){
		// Both scrollbars are always shown, so the viewport size does not change as the content
		// grows.
		return new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);    	
    }
  
    
    /**
     * This method really exists for the
     * purpose of overriding the toolbar.
     */
    protected WmiToolBar createToolBar(PenDocumentView view){
    	return new PenStandardToolBar(view);
    }
    
    
    /**
     * This method really exists for the
     * purpose of overriding the menu.
     */
    protected JMenuBar createMenuBar(){
		return new PenMenuBar();
    }
    
    
    /**
     * This method really exists for the
     * purpose of overriding the component listener.
     */
    protected ComponentListener createComponentListener(){
		return new PenFrameWindowComponentListener();
    }

    
    /**
     * This method really exists for the
     * purpose of overriding the window listener.
     */
    protected WindowListener createWindowListener(){
		return new PenFrameWindowListener();
    }
    
    /**
     * This method really exists for the purpose of overriding 
     * the components above the main document view.
     * 
     * @return components to be placed above the main document view
     */
    protected Component createTop(){
    	// Returning null adds no row above the toolbar.
    	return null;
    }

    
    /**
     * This method really exists for the purpose of overriding
     * the components below the main document view.
     * 
     * @return components to be placed below the main document view
     */
    protected Component createBottom(){
    	// Returning null adds no row below the scroll pane.
    	return null;
    }


    
    /**
     * This method really exists for the
     * purpose of overriding the layout.
     */
    protected void createLayout(){
        
        // Place the view into the window's scroll pane
        JScrollPane pane = createScrollPane();
        JViewport viewport = pane.getViewport();
        viewport.add(view);
        
        // Gray background around the document view
        viewport.setBackground(Color.GRAY);
        
        // Set the new layout for the main components
        JComponent contentPane = (JComponent) getContentPane();
        contentPane.setLayout(new GridBagLayout());
        
        // Ready the Grid bag constraints
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0; constraints.gridy = 0;
        constraints.weightx = 1.0; constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        
        Component top = createTop();
        if (top != null) {
        	contentPane.add(top, constraints);
        	constraints.gridy++;
        }
        
        // Add the toolbar to the contents
        final WmiToolBar toolbar = createToolBar(view);
        if (toolbar != null) {
        	contentPane.add(toolbar, constraints);
        	
        	// The button update is deferred to the event queue so it runs after construction has
        	// finished.
        	SwingUtilities.invokeLater(new Runnable() {
	        	public void run(){ 
		            toolbar.updateButtonTools(view);
	        	}
        	});

        }
        // The row advances even without a toolbar. The scroll pane lands in row 2 with a top
        // component and row 1 without one.
        constraints.gridy++;
        
        // Only the scroll pane row takes extra vertical space. The other rows keep weighty 0 and
        // fill only horizontally.
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        contentPane.add(pane, constraints);
        
        Component bottom = createBottom();
        if (bottom != null) {
	        constraints.gridy++;
	        constraints.weighty = 0.0;
	        constraints.fill = GridBagConstraints.HORIZONTAL;
	        contentPane.add(bottom, constraints);
        }
    }
 
    /**
     * This method retrieves the documentView of the 
     * current main window.
     *  
     * @return The documentView of the main window, or 
     *         null if there is no valid documentView.
     */
    public PenDocumentView getDocumentView() {
        return view;
    }
    
    /**
     * This method retrieves the document model of the 
     * current main windows.
     * @return The document model of the main window.
     */
    public PenDocumentModel getDocumentModel(){
        // Requires a view. The no-argument constructor leaves it null.
        return (PenDocumentModel) view.getModel();
    }
 

    /**
     * This method associate a PenDocumentInfo
     * with the current main window.
     * 
     * @param info
     */
    public void setDocumentInfo(PenDocumentInfo info){
        this.info = info;
    }

    /**
     * This method retrieves the associated PenDocumentInfo 
     * from the current main window.
     * 
     * @return  PenDocumentInfo associated with this
     *          document or null if there is no associated 
     *          document information.
     */
    public PenDocumentInfo getDocumentInfo(){
        return info;
    }

    
    /**
     * This window listener is installed to call the document
     * manager when this main window is closed by the user.
     */
     private class PenFrameWindowListener extends WindowAdapter {

         /* (non-Javadoc)
          * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
          */
         public void windowClosing(WindowEvent e) {
             // Closing is delegated to the document manager, because the default close operation
             // does nothing.
             PenDocumentManager.getInstance().closeDocumentWindow(PenFrameWindow.this);
         }
         
         public void windowClosed(WindowEvent e){
             // On Mac the manager is also called after the window has closed.
             if(RuntimePlatform.isMac()){
                 PenDocumentManager.getInstance().closeDocumentWindow(PenFrameWindow.this);
             }
         }
         
         /* (non-Javadoc)
          * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
          */
         public void windowActivated(WindowEvent e) {
             // The shared active view is set before the manager is told about the activation.
             WmiMathDocumentView.setActiveDocumentView(view);
             PenDocumentManager.getInstance().notifyWindowActivated(PenFrameWindow.this);
         }
     }
     
     
     /**
      * When resizing is complete, the main panel repositions
      * the child components.
      */
     private class PenFrameWindowComponentListener extends ComponentAdapter {

         /* (non-Javadoc)
          * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
          */
         public void componentResized(ComponentEvent e){
             
             // Repositions the views
             if (view != null) {
                 view.layoutView();
             }
         }
         
     }
         
}
