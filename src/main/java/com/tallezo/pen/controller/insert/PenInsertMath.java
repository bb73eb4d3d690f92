package com.tallezo.pen.controller.insert;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.math.WmiMathContext;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenFloatingContainerModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.event.ActionEvent;

/**
 * This command pops a 2-D math container on the page.
 */
public class PenInsertMath extends PenInsertCommand {

    private static final String PLACEHOLDER_NAME = "%?";
    /**
     * The default content is a single placeholder named "%?". It is built once and shared by every
     * default insertion.
     */
    private static final Dag DEFAULT_DAG = Dag.createDag(8, null, PLACEHOLDER_NAME, false);
    /**
     * Top-left position used when no coordinates are given.
     */
    private static final int DEFAULT_X = 75;
    private static final int DEFAULT_Y = 50;
    
    public PenInsertMath(){
        super ("Insert.Math");
    }

    public void doCommand(ActionEvent action) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        try {
            // Uses the active document view rather than the event source, so the action event is
            // not read.
            WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
            WmiMathDocumentModel doc = (WmiMathDocumentModel) docView.getModel();
            PenCanvasModel page = getCurrentPage((PenDocumentView)docView);
            insertMathContainer(page);
            // One update after the container is appended, so the insertion carries this undo
            // message.
            doc.update("insert 2D math");
        } catch (WmiNoUpdateAccessException e) {
            // Only update failures are caught and logged. Read and write failures propagate to the
            // caller.
            WmiErrorLog.log(e);
        }        
    }

    protected int getEnabledFlags() {
        return 1;
    }

    //------------------- STATIC METHODS -----------------------

    /**
     * Insert a default math container into the given canvas
     * @param model Canvas to insert the math container into
     */
    public static PenFloatingContainerModel insertMathContainer(PenCanvasModel model) throws WmiNoReadAccessException, WmiNoWriteAccessException{
    	return insertMathContainer(model, DEFAULT_DAG);
    }
    
    /**
     * Insert a math container into the given canvas
     * @param model Canvas to insert the math container into
     * @param dag Dag describing the math layout
     */
    public static PenFloatingContainerModel insertMathContainer(PenCanvasModel model, Dag dag) throws WmiNoReadAccessException, WmiNoWriteAccessException{
    	return insertMathContainer(model, dag, DEFAULT_X, DEFAULT_Y);
    }
    
    /**
     * Insert a math container into the given canvas at the given coordinates
     * @param model Canvas to insert the math container into
     * @param dag Dag describing the math layout
     * @param x x-coodinate of the container
     * @param y y-coodinate of the container
     */
    public static PenFloatingContainerModel insertMathContainer(PenCanvasModel model, Dag dag, int x, int y) throws WmiNoReadAccessException, WmiNoWriteAccessException{
        // The normalized Dag, not the one passed in, is used to build the math children.
        Dag normDag = DagBuilder.normalize(dag);
        WmiMathDocumentModel doc = model.getDocument();
        WmiMathWrapperModel contents = new WmiMathWrapperModel(doc);
        WmiMathContext context = new WmiMathContext(null);
        contents.createMathChildren(normDag, context);
        return insertMathContainer(model, contents, x, y);
    }
        
    /**
     * Insert an existing math model into the given canvas at the given coordinates
     * @param model Canvas to insert the math container into
     * @param contents Math model to be inserted
     * @param x x-coodinate of the container
     * @param y y-coodinate of the container
     */
    public static PenFloatingContainerModel insertMathContainer(PenCanvasModel model, WmiMathModel contents, int x, int y) throws WmiNoReadAccessException, WmiNoWriteAccessException{
        // Containers always go into composite layer 0 and are appended, so the newest one is last.
        // No document update happens here, so callers must update.
        WmiCompositeModel layer = model.getCompositeLayer(PenCanvasModel.COMPONENT_LAYER);
        
        // Only the position is fixed. Width and height are automatic.
        PenFloatingContainerModel floatingContainer = 
            PenInsertCommand.createFloatingContainerAutoSize((PenDocumentModel)model.getDocument(), contents, x, y);
        
        layer.appendChild(floatingContainer);
        
        return floatingContainer;
    }
}
