/*
 * Provides a single shared Swing panel where the user draws pen strokes on a canvas, runs
 * recognition on them, and inserts the resulting 2D math into the active math document.
 * getInstance builds the pen document, canvas model and canvas view once and hands them to the
 * panel. The panel's bottom bar offers pencil, eraser and clear tools plus strokes, recognize and
 * insert buttons. A two-value state field gates those buttons: recognize moves the panel from
 * STATE_STROKES to STATE_2D_MATH and caches the recognized strokes and math, while back and clear
 * return it to STATE_STROKES. The cached math can be corrected through a character-selection
 * callback and is deep-copied into the target document on insert, inside one undo edit.
 */
package com.tallezo.pen.component;

import com.tallezo.mathdoc.components.WmiButtonUI;
import com.tallezo.mathdoc.components.WmiComponentUtil;
import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.controller.insert.InsertMathStructureCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCandidateModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.WmiUndoManager;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.mathdoc.view.WmiDefaultPositionUpdateHandler;
import com.tallezo.mathdoc.view.WmiInlineView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.WmiRowView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewBuilder;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.math.WmiMathCaret;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenToolContext;
import com.tallezo.pen.controller.PenViewFactory;
import com.tallezo.pen.controller.edit.PenEditClearCanvas;
import com.tallezo.pen.controller.insert.PenInsertCanvas;
import com.tallezo.pen.controller.pentool.PenEraserTool;
import com.tallezo.pen.controller.recognition.PenRecognitionMath;
import com.tallezo.pen.controller.recognition.PenRecognitionResultListener;
import com.tallezo.pen.controller.recognition.inline.PenBoundingBoxRenderer;
import com.tallezo.pen.controller.recognition.inline.PenCharacterSelectionPopup;
import com.tallezo.pen.controller.tool.PenToolSelectionCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Implements a number of methods for converting a collection of
 * pen strokes into a 2D math expression.  This class handles the
 * recognition process, and also takes care of the cleanup during
 * the insert back into the Maple document. 
 *
 */
public class PenRecognitionPanel extends JPanel { 

    /**
     * Resource bundle base name for tooltips, labels and the undo label; RESOURCES_PACKAGE below
     * is the folder prefix joined to the icon file names in setupButton.
     */
    private static final String RESOURCES = "com/tallezo/pen/component/resources/RecognitionPanel";
    private static final String RESOURCES_PACKAGE = "com/tallezo/pen/component/resources/";
    /**
     * Despite its name, RecognitionWindowDocumentView uses this as both its minimum size and its
     * initial size.
     */
    private static final Dimension MAXIMUM_CANVAS_SIZE = new Dimension( 800, 400);
    
    // Recognition states
    private static final int STATE_STROKES = 1;
    /**
     * STATE_STROKES means the user is editing strokes and only recognize is enabled; STATE_2D_MATH
     * means a result is cached and strokes and insert are enabled.
     */
    private static final int STATE_2D_MATH = 2;
    
    /**
     * Shared singleton created lazily by getInstance; RecognitionWindowCanvasView also reads its
     * state and scroll pane while drawing.
     */
    private static PenRecognitionPanel instance = null;
    
    /**
     * The pen document view shown inside the scroll pane's viewport; it becomes the active
     * document view whenever the panel is made visible.
     */
    private PenDocumentView view = null;    
    /**
     * Canvas model and view are assigned by createRecognitionPanel after the constructor returns,
     * so they are null during construction; only the button handlers, which run later, use them.
     */
    private PenCanvasModel inputCanvasModel;
    private PenCanvasView inputCanvasView;
    /**
     * Results of the last successful recognition; both are reset to null at the start of
     * recognize, and lastRecognizedMath is replaced by CharacterSelectionListener and consumed by
     * insertResultIntoDocument.
     */
    private PenStrokeCollectionModel lastRecognizedStrokes = null;
    private WmiMathModel lastRecognizedMath = null;
    /**
     * Raw list holding PenRecognitionResultListener instances, notified in order after each
     * successful recognition.
     */
    private List recognitionListeners = null;
    
    private int state;    
    
    private JButton strokesButton;
    private JButton recognizeButton;
    private JButton insertButton;
    
    private JScrollPane scrollPane;
    
    /**
     * Construct a custom panel for pen recognition
     */
    protected PenRecognitionPanel( PenDocumentView view ){
        // createLayout must run before setState, because setState enables and disables the three
        // command buttons that createBottom creates.
        this.view = view;
        recognitionListeners = new ArrayList();
        createLayout();
        setState( STATE_STROKES );
    }

    protected void createLayout(){
        // The scroll pane fills row 0 with weight 1 in both directions, so it takes all extra
        // space, while the bottom bar in row 1 only stretches horizontally.
        scrollPane = createScrollPane();
        // A one-pixel line is painted above and below the drawing area only, because
        // TopBottomBorder paints no side lines and reports zero side insets.
        scrollPane.setBorder( new TopBottomBorder( new Color( 169, 169, 209 ), 1));
        scrollPane.setOpaque( false );
        
        JViewport viewport = scrollPane.getViewport(); 
        viewport.setOpaque( false );
                
        // The viewport and scroll pane are non-opaque so the panel background shows through the
        // semi-transparent document painting.
        viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        viewport.add( view );
        
        JComponent parent = this;
        parent.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        
        parent.add( scrollPane, c );
        
        Component bottom = createBottom();
        c.gridy++;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        parent.add( bottom, c );
    }
            
    protected JScrollPane createScrollPane(){
        // Both scrollbar policies are NEVER, so the oversized pen document is clipped to the
        // visible area rather than scrolled.
        return new JScrollPane( JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }
    
    private void removeActionListeners(AbstractButton button) {
        // Every existing ActionListener is removed, including any attached by createButton, so
        // only the handlers added below run for the command buttons.
        EventListener[] listeners = button.getListeners(ActionListener.class);
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                button.removeActionListener((ActionListener)listeners[i]);
            }
        }
        
    }
    
    /**
     * Constructs and configures the component used to lay out the
     * controls under the strokes view.
     */
    protected Component createBottom(){
        // The bar is a single GridBag row. Columns 0 to 2 hold pencil, eraser and clear; column 3
        // is glue with weightx 1 that pushes the remaining columns to the right edge; columns 4 to
        // 6 hold strokes, recognize and insert.
        JPanel container = new JPanel( new GridBagLayout() );
        container.setOpaque( false );
        
        GridBagConstraints c = new GridBagConstraints();
        
        final WmiResourcePackage rp = WmiResourcePackage.getResourcePackage( RESOURCES );
        
        // insets1 puts 8 pixels right of each control; insets2, applied only to the last insert
        // column, widens that gap to 14.
        Insets insets1 = new Insets(0,0,0,8);
        Insets insets2 = new Insets(0,0,0,14);
        int anchor = GridBagConstraints.SOUTH;
        int fill = GridBagConstraints.NONE;
        c.insets = insets1;
        c.anchor = anchor;
        c.fill = fill;
        c.weightx = 0.0;
        
        c.gridx = 0;
        c.gridy = 0;                

        // The tool context belongs to this panel's own document view, so tool changes here affect
        // only the recognition canvas.
        final PenToolContext context = (PenToolContext)view.getDrawingToolContext();
        
        WmiCommand pencilCommand = WmiCommand.getCommandProxy( "Tool.PencilTool" );
        // The command supplies the button, but its default action listeners are replaced below
        // with handlers that work on this panel's tool context.
        final AbstractButton pencilButton = pencilCommand.createButton( 1 );
        pencilButton.setOpaque( false );
        // Pencil starts selected to match the initial tool shown to the user; the handlers below
        // keep pencil and eraser mutually exclusive by setting both selection flags.
        pencilButton.setSelected( true );    
        pencilButton.setToolTipText( rp.getStringForKey( "Pencil.tooltip" ));
        
        container.add( createStackPanel( pencilButton, pencilCommand.getResource(0) ), c);
        c.gridx++;
        
        WmiCommand eraserCommand = WmiCommand.getCommandProxy( "Tool.EraserTool" );
        final AbstractButton eraserButton = eraserCommand.createButton( 1 );
        eraserButton.setOpaque( false );
        eraserButton.setToolTipText( rp.getStringForKey( "Eraser.tooltip" ));
        
        container.add( createStackPanel( eraserButton, eraserCommand.getResource(0) ), c);
        
        
        // Listeners are removed before the new handler is added; reversing the order would strip
        // the handler that was just attached.
        removeActionListeners(pencilButton);
        pencilButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                // The context is updated first and then dispatchToolSelectionUpdate is called so
                // the new tool is announced after it is set.
                context.setCurrentTool( PenDrawingContext.PENCIL_TOOL );
                context.dispatchToolSelectionUpdate();
                pencilButton.setSelected( true );
                eraserButton.setSelected( false );
            }
        });
        
        removeActionListeners(eraserButton);
        eraserButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                context.setCurrentTool( PenDrawingContext.ERASER_TOOL );
                // Choosing the eraser here always selects the stroke eraser mode before the update
                // is dispatched.
                context.setEraserMode( PenEraserTool.STROKE_ERASER_MODE );
                context.dispatchToolSelectionUpdate();
                pencilButton.setSelected( false );
                eraserButton.setSelected( true );
            }
        });
                
        c.gridx++;        
        WmiCommand deleteCommand = WmiCommand.getCommandProxy( "Edit.ClearCanvas" );
        AbstractButton clearButton = deleteCommand.createButton( 1 );
        clearButton.setOpaque( false );
        clearButton.setToolTipText( rp.getStringForKey( "Clear.tooltip" ));
        
        removeActionListeners(clearButton);
        // Clearing goes through clearStrokes instead of the command so the panel also drops inline
        // controls and returns to STATE_STROKES.
        clearButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                clearStrokes();
            }
        });
        container.add( createStackPanel( clearButton, deleteCommand.getResource(4) ), c);
                
        c.gridx++;        
        // Only the glue column gets weightx 1, so all extra width lands there and the buttons keep
        // their natural widths.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        container.add( Box.createHorizontalGlue(), c );
        
        c.gridx++;
        // The three state buttons fill vertically with weighty 1 so their stack panels line up
        // with the tool buttons.
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0;
        c.weighty = 1.0;
        
        strokesButton = new JButton();
        strokesButton.setToolTipText( rp.getStringForKey( "Strokes.tooltip" ));
        setupButton( strokesButton, 
                "Strokes.gif", 
                "StrokesX.gif" );
        // Each state button's handler also checks state, so a click is ignored even if the button
        // is somehow enabled in the wrong state.
        strokesButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                if( state == STATE_2D_MATH ){
                    back();
                }
            }
        });
        container.add( createStackPanel( strokesButton, rp.getStringForKey( "Strokes_label" )), c);
        
        c.gridx++;
        recognizeButton = new JButton();
        recognizeButton.setToolTipText( rp.getStringForKey( "Recognize.tooltip" ));
        setupButton( recognizeButton,
                "Recognize.gif",
                "RecognizeX.gif");
        recognizeButton.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                if( state == STATE_STROKES ){
                    recognize();                    
                }
            }
        });
        container.add( createStackPanel( recognizeButton, rp.getStringForKey( "Recognize_label" )), c);
        
        c.gridx++;
        c.insets = insets2;
        insertButton = new JButton();
        insertButton.setToolTipText( rp.getStringForKey( "Insert.tooltip" ));
        setupButton( insertButton,
                "Insert.gif",
                "InsertX.gif");
        insertButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev ){
                if( state == STATE_2D_MATH ){
                    insertResultIntoDocument();
                }
            }
        });
        container.add( createStackPanel( insertButton, rp.getStringForKey( "Insert_label" )), c);

        container.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4));
        return container;
    }
    
    /**
     * Gives a button the shared button UI, a fixed 40 by 20 size and an enabled and disabled icon
     * taken from RESOURCES_PACKAGE plus the given file name, such as "Recognize.gif" and
     * "RecognizeX.gif".
     */
    private static void setupButton( AbstractButton button,
                                     String resource,
                                     String disabled ){
        
        Dimension size = new Dimension( 40, 20 );

        button.setUI( new WmiButtonUI() );
        // Setting minimum, preferred and maximum to the same size keeps GridBagLayout from
        // stretching or shrinking the button.
        button.setMinimumSize( size );
        button.setPreferredSize( size );
        button.setMaximumSize( size );
        
        button.setIcon( WmiComponentUtil.getImageIcon( 
                RESOURCES_PACKAGE + resource ));
        
        button.setDisabledIcon( WmiComponentUtil.getImageIcon( 
                RESOURCES_PACKAGE + disabled ));
        button.setOpaque( false );
    }
    
    /**
     * A simple wrapper to support putting the desired component
     * on top, and the string underneath. 
     */
    private static JComponent createStackPanel( JComponent component, String description ){
        JPanel stackPanel = new JPanel( new GridBagLayout());
        stackPanel.setOpaque( false );
        
        // Every tilde is stripped from the label text, so a resource string "~Insert" shows as
        // "Insert".
        String noMnemonic = description.replaceAll( "~", "" );
        JLabel label = new JLabel( noMnemonic );
        // Labels are derived at 10 points from the default label font so the captions stay small
        // under the icons.
        label.setFont( label.getFont().deriveFont( 10.0f ));
        label.setOpaque( false );

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // The component row has weighty 1 and the label row 0, so extra height goes above the
        // caption and the label stays at the bottom.
        c.weighty = 1.0;
        
        stackPanel.add( component, c );
        
        c.gridy++;
        c.weighty = 0.0;
                
        stackPanel.add( label, c );
        
        return stackPanel;
    }
    
    public void setVisible( boolean visible ){
        super.setVisible( visible );
        
        if( visible ){
            // Showing the panel makes its pen document view the active document view;
            // insertResultIntoDocument later inserts into whichever view is active when the user
            // clicks insert.
            WmiMathDocumentView.setActiveDocumentView( view );
        }

    }
    
    public void addRecognitionListener( PenRecognitionResultListener l ){
        recognitionListeners.add( l );
    }
    
    public void removeRecognitionListener( PenRecognitionResultListener l ){
        recognitionListeners.remove( l );
    }

    /**
     * Runs the pen recognition code on the strokes in this panel.
     */
    private void recognize(){
        // Clearing the cache first means a run that finds no strokes, gets no result or fails on a
        // read leaves both fields null, so listeners are not notified and the state stays
        // unchanged.
        lastRecognizedStrokes = null;
        lastRecognizedMath = null;
        
        // All recognition work happens under the canvas write lock, and the finally block releases
        // it on every path once it was granted.
        if( WmiModelLock.writeLock( inputCanvasModel, true )){
            try {
                // Recognition runs only when the canvas holds at least one stroke model; an empty
                // canvas does nothing.
                PenStrokeModel stroke = (PenStrokeModel)WmiModelUtil.findFirstDescendantOfClass( inputCanvasModel, PenStrokeModel.class);
                
                if( stroke != null ){
                    // The CharacterSelectionListener passed here lets later character corrections
                    // in the popup update lastRecognizedMath on this panel.
                    WmiCandidateModel result = PenRecognitionMath.recognizeAndInsertMath( inputCanvasView, new CharacterSelectionListener(), true );
                    if( result != null ){
                        // Cache the strokes that were recognized
                        PenCanvasModel canvas = (PenCanvasModel)inputCanvasView.getModel();
                        // The recognized strokes are taken as the first stroke-collection
                        // descendant of the canvas stroke layer.
                        lastRecognizedStrokes = 
                            (PenStrokeCollectionModel)WmiModelUtil.findFirstDescendantOfTag(canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER), PenModelTag.STROKE_COLLECTION );
                        lastRecognizedMath = (WmiMathModel)result.getBestCandidate();
                        
                        WmiPositionedView view = (WmiPositionedView)WmiViewUtil.modelToView( this.view, lastRecognizedMath, 0);
                        Point p = WmiViewUtil.getAbsoluteOffset( view );
                        Rectangle bounds = view.getBounds();
                        bounds.x = p.x;
                        bounds.y = p.y;
                    }
                }            
                
            } catch ( WmiNoReadAccessException e){
                WmiErrorLog.log( e );
            } finally {
                WmiModelLock.writeUnlock( inputCanvasModel );
            }
        }
        
        // Listeners run after the write lock is released, and only when both the strokes and the
        // math were found.
        if( lastRecognizedStrokes != null && lastRecognizedMath != null ){
            // Notify listeners
            Iterator iter = recognitionListeners.iterator();
            while( iter.hasNext() ){
                PenRecognitionResultListener l = (PenRecognitionResultListener)iter.next();
                l.processRecognitionResult( lastRecognizedStrokes, lastRecognizedMath );
            }
        
            // Switching state enables the strokes and insert buttons, and makes the canvas view
            // draw the math overlay.
            setState( STATE_2D_MATH );
        }
    }
    
    /**
     * Fixes up the state for the panel by enabled / disabling
     * the various buttons under the canvas view.
     */
    private void setState( int state ){
        this.state = state;
            
        // Any value other than STATE_STROKES is treated as STATE_2D_MATH.
        if( state == STATE_STROKES ){
            strokesButton.setEnabled( false );
            recognizeButton.setEnabled( true );
            insertButton.setEnabled( false );
        } else {
            strokesButton.setEnabled( true );
            recognizeButton.setEnabled( false );
            insertButton.setEnabled( true );
        }        
    }
    
    /**
     * Removes all the strokes from the input canvas
     */
    private void clearStrokes(){
        // Both the stroke layer and the component layer are emptied, then the document update
        // labelled "clear" is issued while the lock is still held.
        if( WmiModelLock.writeLock( inputCanvasModel, true)){
            try {
                inputCanvasModel.clearCompositeLayer( PenCanvasModel.STROKE_LAYER );
                inputCanvasModel.clearCompositeLayer( PenCanvasModel.COMPONENT_LAYER );
                
                inputCanvasModel.getDocument().update( "clear" );
            } catch ( WmiNoReadAccessException e ){
                WmiErrorLog.log( e );
            } catch ( WmiNoWriteAccessException e ){
                WmiErrorLog.log( e );
            } catch ( WmiNoUpdateAccessException e ){
                WmiErrorLog.log( e );
            } finally {
                WmiModelLock.writeUnlock( inputCanvasModel );
            }
        }
        
        // These steps run even when the lock is not granted, so the inline controls are removed,
        // the view repaints and the state returns to STATE_STROKES regardless.
        inputCanvasView.removeAllInlineControls();
        
        view.repaint();
        setState( STATE_STROKES );
    }
    
    /**
     * Resets the pen canvas to allow another pass at recognition.
     */
    private void back(){        
        // Unlike clearStrokes, this keeps all strokes and only makes the stroke layer visible and
        // hides the component layer, so the user can edit the same ink and recognize again.
        if( WmiModelLock.writeLock( inputCanvasModel, true)){
            try {
                inputCanvasModel.setLayerVisibility( PenCanvasModel.STROKE_LAYER, true );
                inputCanvasModel.setLayerVisibility( PenCanvasModel.COMPONENT_LAYER, false );
                inputCanvasModel.getDocument().update( "visibility" );
            } catch ( WmiNoReadAccessException e ){
                WmiErrorLog.log( e );
            } catch ( WmiNoWriteAccessException e ){
                WmiErrorLog.log( e );
            } catch ( WmiNoUpdateAccessException e ){
                WmiErrorLog.log( e );
            } finally {
                WmiModelLock.writeUnlock( inputCanvasModel );
            }
        }
        
        // Inline controls left from the recognized result are removed before the buttons return to
        // stroke-editing mode.
        inputCanvasView.removeAllInlineControls();
        
        setState( STATE_STROKES );
    }
    
    /**
     * Inserts the math generated by the recognition
     * step into the active document.
     */
    private void insertResultIntoDocument(){
        // The target is the active document view at click time, not necessarily this panel's own
        // view.
        WmiMathDocumentView view = WmiMathDocumentView.getActiveDocumentView();
        if( lastRecognizedMath != null && view != null ){
            WmiMathDocumentModel document = (WmiMathDocumentModel)view.getModel();
            // Read-only documents are skipped silently, with no message and no undo edit.
            if( document.isReadOnly() ){
                return;
            }

            WmiResourcePackage rp = WmiResourcePackage.getResourcePackage( RESOURCES );
            // The document write lock covers the whole insert; beginEdit and endEdit pair up
            // inside it, and the finally block closes the edit and releases the lock even if a
            // step throws.
            if( WmiModelLock.writeLock( document, true ) ){
                // Insert into the document model
                WmiUndoManager undoManager = document.getUndoManager();
                String undoLabel = rp.getStringForKey( "Insert_Update_Label" );
                try{                    
                    undoManager.beginEdit( undoLabel );
                    
                    WmiMathModel math = null;
                    
                    // The recognized math is deep-copied into the target document under a read
                    // lock on the source, so the cached result is left in place for another
                    // insert.
                    if( WmiModelLock.readLock( lastRecognizedMath, true )){
                        try {
                            math = (WmiMathModel)WmiModelUtil.deepCopy( lastRecognizedMath, document );
                        } catch ( WmiNoReadAccessException e ){
                            WmiErrorLog.log( e );
                        } finally {
                            WmiModelLock.readUnlock( lastRecognizedMath );
                        }
                    }
                    
                    WmiPositionMarker marker = view.getPositionMarker();
                    
                    WmiMathModel insertedMath;
                    // A wrapper is unwrapped to its first child, so a copied wrapper holding an
                    // expression inserts just the expression.
                    if( math instanceof WmiMathWrapperModel ){
                        insertedMath = (WmiMathModel)((WmiMathWrapperModel)math).getChild( 0 );
                    } else {
                        insertedMath = math;
                    }
                    
                    // When the caret is a math caret and the copy was wrapped, the unwrapped math
                    // is inserted through InsertMathStructureCommand; any other case, such as a
                    // caret in plain text, builds a new 2D math wrapper at the marker position.
                    if( (marker instanceof WmiMathCaret) 
                            && (math instanceof WmiMathWrapperModel)){                        
                        InsertMathStructureCommand.performInsert( view, 
                                         insertedMath,  
                                         undoLabel);
                        
                    } else {
                        // Follow the 2D technique
                        WmiModelPosition mp = marker.getModelPosition();
                        
                        WmiMathWrapperModel item = 
                            WmiMathWrapperModel.insert2DMath( mp.getModel(),
                                    mp.getOffset(),
                                    document, insertedMath, insertedMath.getAttributesForRead() );
                        
                        // The caret is placed at offset 1 inside the new wrapper; the handler is
                        // set as pending before the update so it is in place when the "Insert"
                        // update runs.
                        WmiModelPosition modelPosition = new WmiModelPosition( item, 1 );
                        
                        view.setPendingPositionUpdateHandler( new WmiDefaultPositionUpdateHandler(view, modelPosition ) );
                        
                        document.update( "Insert" );
                    }
                    
                } catch ( WmiNoReadAccessException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiNoWriteAccessException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiModelIndexOutOfBoundsException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiNoUpdateAccessException e ){
                    WmiErrorLog.log( e );
                } finally {
                    undoManager.endEdit();
                    WmiModelLock.writeUnlock( document );
                }
            }
        }
    }
    
    /**
     * Builds the pen document, its view factory and document view, and a 1600 by 800 white canvas,
     * then creates the panel and wires the canvas model and view into it.
     */
    private static PenRecognitionPanel createRecognitionPanel(){
        
        // The pencil, eraser and clear commands are created here, before the panel is built,
        // because createBottom fetches these same commands by name.
        new PenToolSelectionCommand.PencilTool();
        new PenToolSelectionCommand.EraserTool();
        new PenEditClearCanvas();
        
        // Construct the document and register the canvas view mapping
        PenDocumentModel doc = new PenDocumentModel();
        PenViewFactory factory = new PenViewFactory( doc );
        // Canvas models in this document are drawn by RecognitionWindowCanvasView, which adds the
        // recognized math overlay.
        factory.addViewMapping( PenModelTag.CANVAS, new WmiViewBuilder(){
            public WmiView createView( WmiModel model, WmiMathDocumentView view ) throws WmiNoReadAccessException{
                return new RecognitionWindowCanvasView( model, view );
            }
        });
        
        PenDocumentView docView = new RecognitionWindowDocumentView( doc, factory );
        docView.setOpaque( false );
        
        PenCanvasModel canvas = null;
        PenCanvasView canvasView = null;
        // If the document lock is not granted, canvas and canvasView stay null and the panel is
        // still built with them unset.
        if( WmiModelLock.writeLock( doc, true) ){
            try {
                canvas = new PenCanvasModel( doc );
                canvas.addAttribute( "width", new Integer( 1600 ));
                canvas.addAttribute( "height", new Integer( 800 ));   
                canvas.addAttribute( "canvas-background-color", new Color( 255, 255, 255) );
                
                PenInsertCanvas.insertCanvas( doc, canvas, docView );
                canvasView = (PenCanvasView)WmiViewUtil.modelToView( docView, canvas, 0 );
            } catch ( WmiNoReadAccessException e ){
                WmiErrorLog.log( e );
            } catch ( WmiNoWriteAccessException e ){
                WmiErrorLog.log( e );
            } finally {
                WmiModelLock.writeUnlock( doc );
            }
        }
       
        PenRecognitionPanel panel = new PenRecognitionPanel( docView );
        panel.inputCanvasModel = canvas;
        panel.inputCanvasView = (RecognitionWindowCanvasView)canvasView;
        
        // The panel is sized to 600 by 400 and the document view to the full canvas size, then the
        // view is invalidated and laid out once so the canvas has geometry before first display.
        panel.setSize( 600, 400 );
        docView.setSize( 1600, 800 );
        docView.invalidate( 1 );
        docView.layoutView();
        
        return panel;
    }
    
    /**
     * Creates the panel on first call and returns the same instance on every later call.
     */
    public static PenRecognitionPanel getInstance(){
        if( instance == null ){
            instance = createRecognitionPanel();
        }
        return instance;
    }

    /**
     * Draws a line at the top and bottom of the drawing area
     */
    private static class TopBottomBorder extends LineBorder {

        public TopBottomBorder( Color color, int thickness){
            super( color, thickness );
        }
        
        /**
         * Only horizontal lines are drawn. For each pixel of thickness, one line runs along the
         * top edge moving down and one along the bottom edge moving up, using LineBorder's color
         * and thickness.
         */
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height){            
            Color old = g.getColor();

            g.setColor( lineColor );
            for( int i=0; i < thickness; i++ ){
                g.drawLine( x + i, y + i, width - i - i - 1, y + i);
                g.drawLine( x + i, height - i - 1, width - i - i - 1, height - i - 1);
            }
            
            // The caller's graphics color is restored so later painting is unaffected.
            g.setColor( old );
        }
        
        public Insets getBorderInsets( Component c, Insets insets){
            Insets borderInsets = super.getBorderInsets( c, insets );
            // Left and right insets are zeroed to match the missing side lines, so the viewport
            // spans the full width; the top and bottom insets come from LineBorder.
            borderInsets.left = 0;
            borderInsets.right= 0;
            return borderInsets;
        }
        
        public Insets getBorderInsets( Component c ){
            Insets borderInsets = super.getBorderInsets( c );
            borderInsets.left = 0;
            borderInsets.right= 0;
            return borderInsets;
        }
    }
        
    /**
     * Implementation of 'SelectionListener' that replaces the
     * contents of a text candidate box with the chosen character
     * and updates the recognition result.
     */
    private class CharacterSelectionListener implements PenCharacterSelectionPopup.SelectionListener {
        
        /**
         * Replaces the candidate box's children with one text box for the chosen character, reruns
         * recognition for that character, updates the document, and caches the new best candidate
         * as the math to insert.
         */
        public void selectionChanged( PenTextCandidateBoxModel textBox,
                                      PenStrokeModel[] strokes, 
                                      String newSelection ){
            if( WmiModelLock.writeLock( textBox, true ) ){
                try {
                    WmiMathDocumentModel document = textBox.getDocument();
                    
                    // The replacement box reuses the candidate's bounds, with the bottom edge and
                    // the vertical middle as its last two values; for bounds y=10 and height=30
                    // these are 40 and 25.
                    Rectangle bounds = textBox.getBounds();
                    PenTextBoxModel replacementTextBox = 
                        new PenTextBoxModel( document, newSelection, bounds,
                                bounds.y + bounds.height, bounds.y + bounds.height / 2 );
                    textBox.removeChildren( 0, textBox.getChildCount() );
                    textBox.appendChild( replacementTextBox );
                    
                    // Passing this listener on lets the user correct the same or another character
                    // again after the update.
                    WmiCandidateModel goodParse = PenRecognitionMath.updateCharacterInRecognition( textBox, inputCanvasView, this );
                    
                    textBox.getDocument().update( "choose character" );

                    // Cache the updated result for a later insert
                    lastRecognizedMath = (WmiMathModel)goodParse.getBestCandidate();
                } catch ( WmiNoReadAccessException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiNoWriteAccessException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiNoUpdateAccessException e ){
                    WmiErrorLog.log( e );
                } catch ( WmiModelIndexOutOfBoundsException e ){
                    WmiErrorLog.log( e );
                } finally {
                    WmiModelLock.writeUnlock( textBox );
                }
            }
        }
        
    }

    /**
     * Responsible for drawing the recognized math
     */
    private static class RecognitionWindowCanvasView extends PenCanvasView {
        
        public RecognitionWindowCanvasView( WmiModel model, WmiMathDocumentView docView ){
            super( model, docView );
        }
        
        /**
         * A fixed zoom value, matching the document view's getZoom.
         */
        public int getZoomFactor(){
            return 400;
        }
        
        /**
         * Returning false turns off the size constraint for this canvas in both directions.
         */
        protected boolean applySizeConstraint( boolean horizontal ) throws WmiNoReadAccessException {
            return false;
        }
        
        /**
         * Draws the canvas child at index 2 and, while the shared panel is in STATE_2D_MATH, draws
         * the recognized inline math on top in a translucent rounded box near the scroll pane's
         * lower right corner.
         */
        protected void drawChildren( Graphics g, WmiRenderPath renderPath, Rectangle clipRect ){
            WmiPositionedView canvasView = (WmiPositionedView)getChild( 2 );
            canvasView.draw( g, renderPath, clipRect );
            
            if( instance.state == STATE_2D_MATH ){            
                renderPath.next();  
                // The math drawn is the first inline view found under child 0.
                WmiPositionedView math = (WmiPositionedView)WmiViewUtil.findFirstDescendantOfClass( this.children[ 0 ], WmiInlineView.class );
                
                // The math sits 16 pixels in from the right and bottom edges of the scroll pane;
                // with a 600 by 400 pane and a 120 by 40 expression, x is 464 and y is 344, and
                // the box is drawn at (456, 336) with size 136 by 56.
                int x = instance.scrollPane.getWidth() - math.getWidth() - 16;
                int y = instance.scrollPane.getHeight() - math.getHeight() - 16;
                
                Graphics2D g2d = (Graphics2D)g;
                Composite oldComposite = g2d.getComposite();
                
                g2d.setColor( Color.WHITE );
                // The box is filled white at 0.8 alpha so the strokes stay faintly visible behind
                // it; the old composite is restored before the outline is drawn opaque.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
                g.fillRoundRect( x - 8, y - 8, 
                                 math.getWidth() + 16, math.getHeight() + 16,
                                 10, 10 );
                g2d.setComposite( oldComposite );

                g2d.setColor( PenBoundingBoxRenderer.ROOT_COLOR );                
                g.drawRoundRect( x - 8, y - 8, 
                        math.getWidth() + 16, math.getHeight() + 16,
                        10,10);
                
                // The graphics origin is moved to the box position for the math and moved back
                // afterwards, so later drawing in this pass uses the original coordinates.
                g.translate( x, y );
                math.draw( g, renderPath, clipRect );
                g.translate( -x, -y );
            }
        }
    }

    private static class RecognitionWindowDocumentView extends PenDocumentView {
        
        public RecognitionWindowDocumentView( WmiMathDocumentModel model,
                PenViewFactory factory ){
            super( model, factory );
            // Autoscroll is turned off in the mouse listener, and autoscroll below does nothing
            // with zero insets, so dragging a stroke near the edge does not move the view.
            documentMouseListener.setAutoscroll( false );
            
            setMinimumSize( MAXIMUM_CANVAS_SIZE );
            setSize( MAXIMUM_CANVAS_SIZE );
        }
                
        protected WmiRowView createRootView( WmiModel model, String emptyCandidateString ){
            return new WmiRowView( model, this, emptyCandidateString );
        }
        
        public int getBreakWidth(){
            // Breaking at the visible width keeps the root row laid out to what the viewport
            // shows.
            return getVisibleRect().width;
        }
        
        protected int getRootViewLeftIndent(){
            return 0;
        } 
        
        public void autoscroll( Point p ){
            
        }
        
        public Insets getAutoscrollInsets(){
            return new Insets(0,0,0,0 );
        }

        protected void revalidateLayout() throws WmiNoReadAccessException{
            // Canvas-tagged views are invalidated before the normal revalidation so the canvas is
            // laid out again each time.
            invalidate( rootView, PenModelTag.CANVAS );
            super.revalidateLayout();
        }

        protected int getZoom() throws WmiNoReadAccessException{
            return 400;
        }
        
        /**
         * The whole visible region is drawn at 0.8 alpha through a new render path, and the
         * original composite is restored afterwards.
         */
        public void paint( Graphics g ){
            Graphics2D g2d = (Graphics2D)g; 
            Rectangle visibleRect = getVisibleRegion();
            
            Composite old = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
           
            draw( g2d, new WmiRenderPath(this), visibleRect );
            g2d.setComposite( old );
        }
        
    }
    
    /**
     * A button UI that sizes the button to its icon and paints only the icon, with a light gray
     * background while the button is selected.
     */
    public static class BackForwardButtonUI extends BasicButtonUI {
        
        public BackForwardButtonUI() { super(); }
        
        public void installUI( JComponent c )
        {
            super.installUI( c );
            
            JButton button = (JButton)c;
            // Sizing reads the icon when the UI is installed, so the button must already have an
            // icon at that point.
            Icon icon = button.getIcon();
            Dimension dim = new Dimension( icon.getIconWidth(),
                                           icon.getIconHeight() );
            c.setSize( dim );
            c.setPreferredSize( dim );
            c.setMinimumSize( dim );
            c.setMaximumSize( dim );
            c.setOpaque( false );
        }
    
        public void paint( Graphics g, JComponent c )
        {
            AbstractButton b = (AbstractButton)c;
            Icon icon = null;
            
            ButtonModel model = b.getModel();
            // draw background of toggled button
            if( model.isSelected() ){
                g.setColor( Color.LIGHT_GRAY );
                g.fillRect( 0, 0, b.getWidth(), b.getHeight() );
            }
            
            // Icon choice: the pressed icon while pressed, the disabled icon when disabled, and
            // the normal icon if the chosen one is missing or neither case applies.
            if( model.isPressed() ){
                icon = b.getPressedIcon();
            }
            else if( !b.isEnabled() ){
                icon = b.getDisabledIcon();
            }
            
            if( icon == null ){
                icon = b.getIcon();
            }
            
            // draw icon
            if( icon != null ){
                // The icon is painted at the top-left corner with no centering, which matches the
                // icon-sized bounds set in installUI.
                icon.paintIcon( b, g, 0, 0 );
            }
        }
    }


}
