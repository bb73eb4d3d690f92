/*
 * Extends the document clipboard so pen strokes can be copied and pasted. For both copy and paste
 * the base class is tried first, and the stroke path is used only when the base class declines. A
 * stroke paste parses the clipboard's stroke XML into a scratch PenDocumentModel and finds its
 * canvas by following first children. It then copies the strokes from both the stroke layer and
 * the hilite layer onto the canvas that holds the caret, and selects the copies. Locks are taken
 * on the scratch document first and on the destination second.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.edit.PenTransfer;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenStrokeSelection;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PenClipboardManager extends WmiClipboardManager
{

    public PenClipboardManager(WmiMathDocumentView docView) {
        super(docView);
    }

    protected Transferable createTransferable(WmiSelection mSelection, WmiPositionMarker mPosition)
    {
        // The base transferable is built with a false flag; only when it returns null and the
        // selection holds strokes is a stroke transferable made instead.
        Transferable transferable = (Transferable) super.createTransferable(mSelection, mPosition, false);

        if ((transferable == null) && (mSelection instanceof PenStrokeSelection)) {
            transferable = (Transferable) PenTransfer.createStrokeTransferable((PenStrokeSelection) mSelection);
        }
        return transferable;
    }

    public boolean paste(Transferable transferable) {
        boolean handled = super.paste(transferable);
        if (!handled) {
            // Reached only when the base class did not handle the content.
            handled = pasteStrokes(transferable, this.docView);
        }
        return handled;
    }

    /**
     * Returns true only when the caret sits in a canvas view, the stroke flavor is offered, and
     * parsing and copying finish without one of the caught exceptions; in every other case it
     * returns false.
     */
    public static boolean pasteStrokes(Transferable transferable, WmiMathDocumentView docView) {
        boolean handled = false;

        WmiPositionMarker caret = docView.getPositionMarker();
        // With no caret, focus stays null and the instanceof test fails, so nothing is pasted.
        WmiView focus = caret != null ? caret.getView() : null;

        if ((focus instanceof PenCanvasView) && transferable.isDataFlavorSupported(PenTransfer.PEN_STROKE_FLAVOR)) {
            String strokes = null;
            try {
                strokes = (String) transferable.getTransferData(PenTransfer.PEN_STROKE_FLAVOR);
            } catch (UnsupportedFlavorException e) {
                WmiErrorLog.log(e);
            } catch (IOException e) {
                // TODO fix error handling
                e.printStackTrace();
            }

            PenXMLImportParser parser = new PenXMLImportParser();
            // Parsing goes into a separate document, so the destination is touched only by the
            // copies made later.
            PenDocumentModel doc = new PenDocumentModel();
            StringReader reader = new StringReader(strokes);
            // Records whether the destination lock was obtained, so the finally block releases it
            // only in that case; the scratch lock is always released.
            boolean dstLocked = false;
            try {
                WmiModelLock.writeLock(doc, true);
                parser.parse(reader, doc, 0);
                // The destination is locked only after parsing succeeds; a parse failure therefore
                // never holds the destination lock.
                WmiModelLock.writeLock(docView.getModel(), true);
                dstLocked = true;
                PenCanvasModel dstCanvas = (PenCanvasModel) ((WmiView) focus).getModel();
                // The destination's stroke and hilite layers receive the matching layers from the
                // parsed canvas, so each kind of stroke stays on its own layer.
                WmiCompositeModel dstPointerLayer = dstCanvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
                WmiCompositeModel dstInlineLayer = dstCanvas.getCompositeLayer(PenCanvasModel.HILITE_LAYER);
                PenCanvasModel srcCanvas = findCanvasModel(doc);
                WmiCompositeModel srcPointerLayer = srcCanvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
                WmiCompositeModel srcInlineLayer = srcCanvas.getCompositeLayer(PenCanvasModel.HILITE_LAYER);
                // Collects the copies from both layers, so the later selection covers everything
                // that was pasted.
                HashSet modelSet = new HashSet();
                copyCompositeLayer(srcPointerLayer, dstPointerLayer, modelSet);
                copyCompositeLayer(srcInlineLayer, dstInlineLayer, modelSet);
                // One update, issued after both layers are copied, records the whole paste as
                // "Paste Strokes".
                dstCanvas.getDocument().update("Paste Strokes");
                WmiSelection selection = createSelection(docView, modelSet);
                // Replaces the current selection with the newly pasted strokes.
                docView.setSelection(selection);
                handled = true;
            } catch (WmiNoReadAccessException e) {
                // TODO fix error handling
                e.printStackTrace();
            } catch (WmiNoWriteAccessException e) {
                // TODO fix error handling
                e.printStackTrace();
            } catch (WmiModelIndexOutOfBoundsException e) {
                // TODO fix error handling
                e.printStackTrace();
            } catch (WmiParseException e) {
                // TODO fix error handling
                e.printStackTrace();
            } catch (WmiNoUpdateAccessException e) {
                // TODO fix error handling
                e.printStackTrace();
            } finally {
                if (dstLocked) {
                    WmiModelLock.writeUnlock(docView.getModel());
                }
                WmiModelLock.writeUnlock(doc);
            }
        }
        return handled;
    }

    /**
     * Each layer keeps its strokes inside its first child, and this method works on those first
     * children. The source strokes are copied in order and appended after any strokes already in
     * the destination. For example, 3 source strokes copied into a destination that holds 2 leave
     * it with 5, and the set gains 3 entries.
     */
    private static void copyCompositeLayer(WmiCompositeModel src, WmiCompositeModel dst, Set modelsToSelect) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiCompositeModel srcModelContent = (WmiCompositeModel) src.getChild(0);
        WmiCompositeModel dstModelContent = (WmiCompositeModel) dst.getChild(0);
        WmiMathDocumentModel dstDoc = dstModelContent.getDocument();
        // The count is read once; this is stable because appends go to the destination container,
        // not the source.
        int childCount = srcModelContent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PenStrokeModel srcStroke = (PenStrokeModel) srcModelContent.getChild(i);

            // make a copy so we don't change the clipboard model
            PenStrokeModel dstStroke = srcStroke.copyStroke(dstDoc);
            dstModelContent.appendChild(dstStroke);
            modelsToSelect.add(dstStroke);
        }
    }

    /**
     * Walks down through first children until it reaches a PenCanvasModel, for example document,
     * then a container, then the canvas. It returns null when a first child is not composite.
     */
    private static PenCanvasModel findCanvasModel(WmiCompositeModel rootModel)
            throws WmiNoReadAccessException {
        PenCanvasModel result = null;

        if (rootModel instanceof PenCanvasModel) {
            result = (PenCanvasModel) rootModel;
        } else {
            // Only child 0 is examined at each level, so a canvas that is not on the first-child
            // chain is not found.
            WmiModel child = rootModel.getChild(0);
            if (child instanceof WmiCompositeModel) {
                result = findCanvasModel((WmiCompositeModel) child);
            }
        }
        return result;
    }

    /**
     * Maps each pasted model to its view in the document view and gathers those views into a
     * stroke selection. Because the set is a HashSet, the order in which views are added is not
     * the paste order.
     */
    private static WmiSelection createSelection(WmiMathDocumentView docView, Set modelsToSelect) throws WmiNoReadAccessException {
        PenStrokeSelection selection = new PenStrokeSelection(docView);
        Iterator cursor = modelsToSelect.iterator();
        while (cursor.hasNext()) {
            WmiView view = WmiViewUtil.modelToView(docView, (WmiModel) cursor.next(), 0);
            selection.add(view);
        }
        return selection;
    }
}
