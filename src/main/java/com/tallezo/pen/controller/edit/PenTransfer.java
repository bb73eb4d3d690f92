package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.controller.edit.WmiTransfer;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.pen.controller.PenViewFactory;
import com.tallezo.pen.io.xml.PenXMLExportFormatter;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeSelection;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * This class specializing {@link WmiTransfer}, for use in reading and writing of Pen data from
 * and to the shared clipboard.
 * 
 */
public class PenTransfer extends WmiTransfer
{
	/**
	 * Flavor whose data is the XML text made by PenXMLExportFormatter. Its representation class is
	 * String, so receivers get that text as a String.
	 */
	public final static DataFlavor PEN_STROKE_FLAVOR =
		new DataFlavor("application/x-java-maple-mw;class=java.lang.String", "Maple Pen");

	/**
	 * This method constructs a {@link PenTransfer} object, containing the strokes that
	 * make up the currently selected content.
	 * 
	 * @param selection
	 *   the selection of {@link PenStrokeView} objects, representing the stroke content that is
	 *   currently selected in a canvas.
	 *   
	 * @return
	 *   a {@link PenTransfer} object, containing the given strokes formatted in the
	 *   "application/x-java-maple-mw" data format.  This data format contains a string valued
	 *   representation of the strokes in the Pen canvas model.
	 */
	public static PenTransfer createStrokeTransferable(PenStrokeSelection selection)
	{
		// The strokes are exported from a fresh document built from copies, so the source canvas
		// is never locked during formatting. The computed bounds rectangle is not used here.
		WmiMathDocumentModel model = (WmiMathDocumentModel)assembleTransferView(selection, new Rectangle()).getModel();

		PenTransfer transferable = new PenTransfer();
	
		try {
			
			// The read lock spans the whole export so the model cannot change while it is being
			// formatted. The finally block releases it even when formatting throws.
			WmiModelLock.readLock(model, true);
			
			// Render the document model into its XML representation
			StringWriter writer = new StringWriter();
			PenXMLExportFormatter formatter = new PenXMLExportFormatter();	
			formatter.format(writer, model);
			String strokeData = writer.toString();
			
			// If locking or formatting fails, this line is skipped. The transferable is still
			// returned, but it carries no Pen flavor.
			transferable.addDataFlavor(PEN_STROKE_FLAVOR, strokeData);
		
		} catch (WmiNoReadAccessException ex) {
			WmiErrorLog.log(ex);
		} catch (WmiFormatException ex) {
			WmiErrorLog.log(ex);
		} finally {
			WmiModelLock.readUnlock(model);
		}

		return transferable;
	}
	
	/**
	 * Prepares a document view for rendering for the purposes of copy and paste.  The strokes in
	 * the document will be copies.
	 */
	private static PenDocumentView assembleTransferView(PenStrokeSelection selection,Rectangle bounds)
	{
		PenDocumentModel model = new PenDocumentModel();
		PenViewFactory factory = new PenViewFactory(model);
		PenDocumentView view = new PenDocumentView(model, factory);
				
		try {

			// The new model stays write locked while the canvas and strokes are added and updated.
			// The finally block releases the lock.
			WmiModelLock.writeLock(model, true);
			
			PenCanvasModel canvas = new PenCanvasModel(model);
			model.appendChild(canvas);
			// The layers must exist before getCompositeLayer is called. Layer 1 receives
			// highlighter strokes and layer 2 receives ink strokes.
			canvas.createCompositeLayers();
			
			WmiCompositeModel highlightLayer = canvas.getCompositeLayer(PenCanvasModel.HILITE_LAYER);
			WmiCompositeModel inkLayer = canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER);

			PenStrokeCollectionModel highlightCollection = (PenStrokeCollectionModel)WmiModelUtil.findFirstDescendantOfTag(highlightLayer,
				PenModelTag.STROKE_COLLECTION);
			PenStrokeCollectionModel inkCollection = (PenStrokeCollectionModel)WmiModelUtil.findFirstDescendantOfTag(inkLayer,
				PenModelTag.STROKE_COLLECTION);
			
			Iterator it = selection.getViewIterator();
			while (it.hasNext()) {
				PenStrokeView strokeView = (PenStrokeView)it.next();
				PenStrokeModel stroke = (PenStrokeModel)strokeView.getModel();
				// The copies belong to the new model, so the selected strokes stay in their own
				// canvas.
				PenStrokeModel clonedStroke = stroke.copyStroke(model);
				
				Number opacity = (Number)clonedStroke.getAttributesForRead().getAttribute("pen-opacity");
				PenStrokeCollectionModel appendTarget = null;
				// A "pen-opacity" below 1 sends a stroke to the highlight layer, so 0.5 goes
				// there. A missing opacity, or a value of 1.0, goes to ink.
				if (opacity != null && opacity.floatValue() < 1) {
					appendTarget = highlightCollection;
				} else {
					// We've got an ink stroke
					appendTarget = inkCollection;
				}
				appendTarget.appendChild(clonedStroke);
			}
	
			// update the document
			model.update(null);

			// compute the combined bounds of the copied strokes
			Rectangle highlightBounds = highlightCollection.getBounds();
			// A layer with no strokes may report null bounds, and only non-null bounds are
			// combined. If both are null, the caller's rectangle is left as it was.
			Rectangle inkBounds = inkCollection.getBounds();
			if (highlightBounds != null && inkBounds != null) {
				bounds.setBounds(highlightBounds.union(inkBounds));
			} else if (highlightBounds != null) {
				bounds.setBounds(highlightBounds);
			} else if (inkBounds != null) {
				bounds.setBounds(inkBounds);
			}
		} catch (WmiNoReadAccessException ex) {
			WmiErrorLog.log(ex);
		} catch (WmiNoWriteAccessException ex) {
			WmiErrorLog.log(ex);
		} catch (WmiNoUpdateAccessException ex) {
			WmiErrorLog.log(ex);
		} finally {
			WmiModelLock.writeUnlock(model);
		}

		// The view is returned even after a logged lock failure, in which case its model may be
		// incomplete.
		return view;		
	}
	
}
