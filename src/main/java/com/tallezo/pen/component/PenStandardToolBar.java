package com.tallezo.pen.component;

import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.view.PenDocumentView;

/**
 * The toolbar is specialized slightly to fit the default behavior of the
 * Maple Pen application.
 */
public class PenStandardToolBar extends PenToolBar {
    

    /**
     * Keys are listed in display order. Each "-" entry sits between groups.
     */
    public static final String[] TOOLBAR_ITEMS = {
        "File.New",
        "File.Open",
        "File.Save",
        "File.Print",
        "-",
        "Edit.Cut",
        "Edit.Copy",
        "Edit.Paste",
        "-",
        "Edit.Undo", 
        "Edit.Redo",
        "-",
        "Tool.PencilTool",
        "Tool.HiliteTool",
        "Tool.EraserTool",
        "Tool.SelectionTool",
        };


    private PenToolSettingsPanel settingsPanel = null;
    
    /**
     * Construct a toolbar with the specific tool keys  
     * prescribed by this class.
     */
    public PenStandardToolBar(WmiMathDocumentView view){
        // All keys are passed as a single group.
        super(view, new String[][]{TOOLBAR_ITEMS});
        resetTools();
    }
    
 
    /**
     * (non-Javadoc)
     * @see com.tallezo.pen.component.PenToolBar#buildTools()
     */
    protected void buildTools(){
        // The settings panel is appended after the base tools, so it appears at the end of the
        // toolbar.
        super.buildTools();

        // Specialize the toolbar to include the drawing 
        // tool settings.
        WmiMathDocumentView view = getDocumentView();
        // Other view types get no settings panel and settingsPanel stays null, which is why
        // releaseResources checks it.
        if(view instanceof PenDocumentView){
            PenDocumentView penView = ((PenDocumentView)view); 
            PenDrawingContext drawingContext = (PenDrawingContext) penView.getDrawingContext();
            settingsPanel = new PenToolSettingsPanel(drawingContext);
            toolBarPnl.add(settingsPanel);
        }
    }
    
    /**
     * Iterate through and release all resources associated
     * with the toolbar and its render components.
     */
    public void releaseResources(){
        super.releaseResources();
        if(settingsPanel != null){
            settingsPanel.releaseResources();
        }
    }
    
}
