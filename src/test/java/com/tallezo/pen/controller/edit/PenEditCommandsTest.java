/*
 * Tests the Edit menu on pen strokes by running each registered command on the event thread
 * against a document view, then comparing layer contents and undo labels before and after. Strokes
 * are built straight into a canvas layer under the document's write lock and committed with a
 * named update. Selections are built from the strokes' views. The strokes helper turns a layer
 * into a list of strings of colour and points, so strokes in two documents compare equal when
 * their content matches. The last two tests call PenEditClearCanvas.clearCanvas and
 * PenClipboardManager.pasteStrokes directly to check their edge cases.
 */
package com.tallezo.pen.controller.edit;

import static com.tallezo.pen.PenTestSupport.canvases;
import static com.tallezo.pen.PenTestSupport.edt;
import static com.tallezo.pen.PenTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.PenClipboardManager;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenPageModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeSelection;

import java.awt.Color;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Edit menu on strokes, run as its menu items run it: the registered command executes on the
 * active document view of a document window built by PenDocumentManager.
 */
class PenEditCommandsTest {

    // ---- the program's way of running a command, and small helpers on the model ----

    /** As a menu item: on the event thread, on the active document view, only when enabled. */
    private static void run(PenDocumentView view, String name) throws Exception {
        // The enabled check comes before execute, so a disabled command fails the test with its
        // name instead of doing nothing. execute() takes no view, so the active view is set first
        // for the command to act on.
        edt(() -> {
            WmiMathDocumentView.setActiveDocumentView(view);
            assertTrue(WmiCommand.getCommandInstance(name).isEnabled(view), name + " is enabled");
            WmiCommand.getCommandInstance(name).execute();
        });
    }

    private static boolean enabled(PenDocumentView view, String name) throws Exception {
        // isEnabled is asked on the event thread, and onEdt hands its result back to the test
        // thread.
        return onEdt(() -> WmiCommand.getCommandInstance(name).isEnabled(view));
    }

    private static PenCanvasModel canvas(PenDocumentModel doc, int n) throws Exception {
        return canvases(doc).get(n);
    }

    /** Appends a stroke to the layer's ink collection and commits it, as a pen tool does. */
    private static PenStrokeModel stroke(PenCanvasModel canvas, int layer, float x0, float y0, float opacity)
            throws Exception {
        PenDocumentModel doc = (PenDocumentModel) canvas.getDocument();
        // A one-element array carries the new stroke out of the lambda, since a captured local
        // must be effectively final.
        PenStrokeModel[] made = new PenStrokeModel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The write lock covers both the append and the update, and the finally releases
                // it even when building the stroke throws.
                WmiModelLock.writeLock(doc, true);
                try {
                    // Opacity below 1 gives a yellow stroke and 1 gives black, so 0.5f is yellow.
                    // Paste later sorts strokes onto layers by this same opacity.
                    PenStrokeModel s = new PenStrokeModel(doc, 2, 2, opacity < 1 ? Color.YELLOW : Color.BLACK);
                    s.addAttribute("pen-opacity", Float.valueOf(opacity));
                    // Five packets, each 4 further in x and 3 further in y: x0 20 and y0 30 give
                    // (20,30), (24,33), (28,36), (32,39), (36,42).
                    for (int i = 0; i < 5; i++) {
                        s.addPacket(x0 + 4 * i, y0 + 3 * i);
                    }
                    ((WmiCompositeModel) canvas.getCompositeLayer(layer).getChild(0)).appendChild(s);
                    doc.markDirty(canvas);
                    // The update label follows the layer: "Pencil" for the stroke layer and
                    // "Highlighter" for any other.
                    doc.update(layer == PenCanvasModel.STROKE_LAYER ? "Pencil" : "Highlighter");
                    made[0] = s;
                } finally {
                    WmiModelLock.writeUnlock(doc);
                }
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so lock failures are wrapped and
                // invokeAndWait passes them back to the caller.
                throw new RuntimeException(e);
            }
        });
        return made[0];
    }

    /** The selection the Selection tool leaves: a stroke selection of the strokes' views. */
    private static void select(PenDocumentView view, PenStrokeModel... strokes) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A read lock is enough here: the model is only read to find views, and the
                // selection is set on the view.
                WmiModelLock.readLock(view.getModel(), true);
                try {
                    PenStrokeSelection selection = new PenStrokeSelection(view);
                    for (PenStrokeModel s : strokes) {
                        // The selection holds the strokes' views, found from each model at offset
                        // 0, and not the models themselves.
                        selection.add(WmiViewUtil.modelToView(view, s, 0));
                    }
                    view.setSelection(selection);
                } finally {
                    WmiModelLock.readUnlock(view.getModel());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The strokes of one layer, each as its colour and points. */
    private static List<String> strokes(PenCanvasModel canvas, int layer) throws Exception {
        List<String> out = new ArrayList<>();
        // This runs on the calling thread, with the read lock keeping the layer stable while it is
        // walked.
        WmiModelLock.readLock(canvas.getDocument(), true);
        try {
            WmiCompositeModel l = canvas.getCompositeLayer(layer);
            // Every collection in the layer is walked in order, so strokes held in several
            // collections come out as one flat list.
            for (int c = 0; c < l.getChildCount(); c++) {
                WmiCompositeModel collection = (WmiCompositeModel) l.getChild(c);
                for (int i = 0; i < collection.getChildCount(); i++) {
                    PenStrokeModel s = (PenStrokeModel) collection.getChild(i);
                    // Each entry is the "pen-color" attribute followed by every packet. Two
                    // strokes with the same colour and points give equal strings wherever they
                    // live.
                    StringBuilder sb = new StringBuilder(String.valueOf(s.getAttributesForRead().getAttribute("pen-color")));
                    for (int p = 0; p < s.getPacketCount(); p++) {
                        sb.append(' ').append(s.getPacket(p));
                    }
                    out.add(sb.toString());
                }
            }
        } finally {
            WmiModelLock.readUnlock(canvas.getDocument());
        }
        return out;
    }

    /** The label the Edit menu shows for the undo (null when there is none). */
    private static String undoName(PenDocumentModel doc) {
        // The label is only read when canUndo is true. Otherwise the result is null.
        return doc.getUndoManager().canUndo() ? doc.getUndoManager().getUndoName() : null;
    }

    @Test
    void copiedStrokesPasteIntoAnotherWindowOnTheirOwnLayersAndTheUndoTakesThemOut() throws Exception {
        try (DocumentWindow a = new DocumentWindow(false)) {
            // A second window gives the paste a separate document, so the copied strokes must
            // travel through the clipboard.
            PenFrameWindow b = a.newWindow(false);
            PenDocumentView viewA = a.view;
            PenDocumentView viewB = b.getDocumentView();
            PenCanvasModel canvasA = a.canvas(0);
            PenCanvasModel canvasB = canvas(b.getDocumentModel(), 0);
            PenStrokeModel ink = stroke(canvasA, PenCanvasModel.STROKE_LAYER, 20, 30, 1f);
            PenStrokeModel hilite = stroke(canvasA, PenCanvasModel.HILITE_LAYER, 60, 10, 0.5f);
            // A third opaque stroke is never selected. It becomes index 1 of inkA and must survive
            // the later Cut.
            stroke(canvasA, PenCanvasModel.STROKE_LAYER, 200, 90, 1f);
            List<String> inkA = strokes(canvasA, PenCanvasModel.STROKE_LAYER);
            List<String> hiliteA = strokes(canvasA, PenCanvasModel.HILITE_LAYER);
            assertFalse(enabled(viewA, "Edit.Copy"), "nothing to copy without a selection");

            // The selection spans two layers: one ink stroke and one highlight.
            select(viewA, ink, hilite);
            run(viewA, "Edit.Copy");
            // The Copy has to put the pen stroke flavour on the shared clipboard for the other
            // window's Paste to find it.
            assertTrue(WmiClipboardManager.getClipboard().getContents(null).isDataFlavorSupported(PenTransfer.PEN_STROKE_FLAVOR));
            run(viewB, "Edit.Paste");

            // the copies land on the layer they came from, the ink one by opacity 1, the other below 1
            assertEquals(List.of(inkA.get(0)), strokes(canvasB, PenCanvasModel.STROKE_LAYER));
            // The whole highlight layer of A holds only the selected stroke, so it equals B's
            // highlight layer exactly.
            assertEquals(hiliteA, strokes(canvasB, PenCanvasModel.HILITE_LAYER));
            assertEquals("Undo Paste Strokes", undoName(b.getDocumentModel()));
            PenStrokeSelection pasted = (PenStrokeSelection) viewB.getSelection();
            // After the paste, both new strokes are selected in B.
            assertEquals(2, pasted.getViewCount());
            // the source is unchanged
            assertEquals(inkA, strokes(canvasA, PenCanvasModel.STROKE_LAYER));
            assertEquals(hiliteA, strokes(canvasA, PenCanvasModel.HILITE_LAYER));

            // A single Undo empties both of B's layers, so the paste is one undoable step.
            run(viewB, "Edit.Undo");
            assertEquals(List.of(), strokes(canvasB, PenCanvasModel.STROKE_LAYER));
            assertEquals(List.of(), strokes(canvasB, PenCanvasModel.HILITE_LAYER));
            run(viewB, "Edit.Redo");
            assertEquals(List.of(inkA.get(0)), strokes(canvasB, PenCanvasModel.STROKE_LAYER));

            // Cut in the same window: the selected stroke goes, and a paste brings it back
            select(viewA, ink);
            // Only the selected stroke at (20,30) goes, leaving the one at (200,90), which is inkA
            // index 1.
            run(viewA, "Edit.Cut");
            assertEquals(inkA.subList(1, 2), strokes(canvasA, PenCanvasModel.STROKE_LAYER));
            assertEquals("Undo Cut", undoName(a.doc));
            // The clipboard now holds the cut stroke instead of the earlier copy, so this paste
            // brings back only that one.
            run(viewA, "Edit.Paste");
            // The pasted stroke is appended after the remaining one, so the order becomes inkA[1]
            // then inkA[0].
            assertEquals(List.of(inkA.get(1), inkA.get(0)), strokes(canvasA, PenCanvasModel.STROKE_LAYER));
        }
    }

    @Test
    void deleteSelectionRemovesTheSelectedStrokesOnlyAndUndoesAsOneStep() throws Exception {
        try (DocumentWindow w = new DocumentWindow(false)) {
            PenDocumentView view = w.view;
            PenDocumentModel doc = w.doc;
            PenCanvasModel canvas = canvas(doc, 0);
            PenStrokeModel first = stroke(canvas, PenCanvasModel.STROKE_LAYER, 10, 10, 1f);
            stroke(canvas, PenCanvasModel.STROKE_LAYER, 100, 10, 1f);
            // The third stroke sits on the highlight layer, so the selection below crosses layers.
            PenStrokeModel third = stroke(canvas, PenCanvasModel.HILITE_LAYER, 200, 10, 0.5f);
            List<String> ink = strokes(canvas, PenCanvasModel.STROKE_LAYER);
            List<String> hilite = strokes(canvas, PenCanvasModel.HILITE_LAYER);

            select(view, first, third);
            run(view, "Edit.DeleteSelection");
            // Only the unselected stroke at (100,10) stays on the ink layer.
            assertEquals(ink.subList(1, 2), strokes(canvas, PenCanvasModel.STROKE_LAYER));
            assertEquals(List.of(), strokes(canvas, PenCanvasModel.HILITE_LAYER));
            assertEquals("Undo Delete Selection", undoName(doc));
            // the deleted strokes no longer make a selection, so there is nothing left to delete again
            assertNull(view.getSelection());
            // With the selection gone, the command is no longer enabled.
            assertFalse(enabled(view, "Edit.DeleteSelection"));

            // One Undo restores both layers, so the delete across two layers was a single step.
            run(view, "Edit.Undo");
            assertEquals(ink, strokes(canvas, PenCanvasModel.STROKE_LAYER));
            assertEquals(hilite, strokes(canvas, PenCanvasModel.HILITE_LAYER));
            run(view, "Edit.Redo");
            assertEquals(ink.subList(1, 2), strokes(canvas, PenCanvasModel.STROKE_LAYER));
        }
    }

    @Test
    void deletePageRemovesThePageWithTheCursorAndUndoBringsItBack() throws Exception {
        try (DocumentWindow w = new DocumentWindow(false)) {
            PenDocumentView view = w.view;
            PenDocumentModel doc = w.doc;
            // in the input canvas alone there is no page to delete
            assertFalse(enabled(view, "Edit.DeletePage"));

            // Insert.Page adds a page after the input canvas, and the cursor then sits in it.
            run(view, "Insert.Page");
            PenCanvasModel page = canvas(doc, 1);
            assertTrue(page instanceof PenPageModel);
            stroke(page, PenCanvasModel.STROKE_LAYER, 30, 40, 1f);
            // No strokes are selected here, so Delete Selection stays disabled even though a page
            // holds the cursor.
            assertFalse(enabled(view, "Edit.DeleteSelection"), "Delete Selection never removes a page");
            List<String> onPage = strokes(page, PenCanvasModel.STROKE_LAYER);

            run(view, "Edit.DeletePage");
            // Only the input canvas is left, and it is not a page.
            assertEquals(1, doc.getChildCount());
            assertFalse(canvas(doc, 0) instanceof PenPageModel);
            assertEquals("Undo Delete Element", undoName(doc));
            // the cursor went back to the remaining canvas
            assertTrue(view.getPositionMarker().getView() instanceof PenCanvasView);

            run(view, "Edit.Undo");
            assertEquals(2, doc.getChildCount());
            // The restored page comes back at index 1 with its stroke unchanged.
            assertEquals(onPage, strokes(canvas(doc, 1), PenCanvasModel.STROKE_LAYER));
        }
    }

    @Test
    void clearCanvasEmptiesBothInkLayersAsOneUndoableStep() throws Exception {
        try (DocumentWindow w = new DocumentWindow(false)) {
            PenDocumentView view = w.view;
            PenDocumentModel doc = w.doc;
            PenCanvasModel canvas = canvas(doc, 0);
            stroke(canvas, PenCanvasModel.STROKE_LAYER, 10, 10, 1f);
            stroke(canvas, PenCanvasModel.STROKE_LAYER, 50, 10, 1f);
            stroke(canvas, PenCanvasModel.HILITE_LAYER, 90, 10, 0.4f);
            List<String> ink = strokes(canvas, PenCanvasModel.STROKE_LAYER);
            List<String> hilite = strokes(canvas, PenCanvasModel.HILITE_LAYER);

            // Clear Canvas needs no selection. It acts on the canvas and empties both layers.
            run(view, "Edit.ClearCanvas");
            assertEquals("Undo Clear Ink", undoName(doc));
            // The structure is read directly, so the read lock is taken around it.
            WmiModelLock.readLock(doc, true);
            try {
                for (int layer : new int[] {PenCanvasModel.STROKE_LAYER, PenCanvasModel.HILITE_LAYER}) {
                    WmiCompositeModel l = canvas.getCompositeLayer(layer);
                    // Each layer keeps exactly one empty stroke collection rather than losing it.
                    // That is why the stroke helper, which appends to child 0, still works after
                    // the clear.
                    assertEquals(1, l.getChildCount());
                    assertTrue(l.getChild(0) instanceof PenStrokeCollectionModel);
                    assertEquals(0, ((WmiCompositeModel) l.getChild(0)).getChildCount());
                }
            } finally {
                WmiModelLock.readUnlock(doc);
            }

            run(view, "Edit.Undo");
            assertEquals(ink, strokes(canvas, PenCanvasModel.STROKE_LAYER));
            assertEquals(hilite, strokes(canvas, PenCanvasModel.HILITE_LAYER));
            run(view, "Edit.Redo");
            assertEquals(List.of(), strokes(canvas, PenCanvasModel.STROKE_LAYER));
            // a stroke drawn after the clear goes into the emptied layer
            stroke(canvas, PenCanvasModel.STROKE_LAYER, 10, 10, 1f);
            // The new stroke at (10,10) has the same colour and points as the first original, so
            // it equals ink's first entry.
            assertEquals(ink.subList(0, 1), strokes(canvas, PenCanvasModel.STROKE_LAYER));
        }
    }

    // ---- the rules these rest on ----

    @Test
    void clearCanvasOnACanvasWithoutLayersRemovesAllItsChildren() throws Exception {
        // No window is opened here. The model is built and cleared on the test thread under one
        // write lock held for the whole test.
        PenDocumentModel doc = new PenDocumentModel();
        WmiModelLock.writeLock(doc, true);
        try {
            // an older canvas holds its ink directly; one with a single child also takes that path
            PenCanvasModel old = new PenCanvasModel(doc);
            doc.appendChild(old);
            PenStrokeCollectionModel ink = new PenStrokeCollectionModel(doc);
            ink.appendChild(new PenStrokeModel(doc));
            old.appendChild(ink);
            // The second child makes the old canvas hold two collections directly, with no layers
            // in between.
            old.appendChild(new PenStrokeCollectionModel(doc));
            // An empty canvas checks that clearing nothing does not fail.
            PenCanvasModel empty = new PenCanvasModel(doc);
            doc.appendChild(empty);
            doc.update("setup");

            // The label passed in becomes the undo name with "Undo " in front.
            PenEditClearCanvas.clearCanvas(old, "Clear old");
            assertEquals(0, old.getChildCount());
            assertEquals("Undo Clear old", undoName(doc));
            PenEditClearCanvas.clearCanvas(empty, "Clear empty");
            assertEquals(0, empty.getChildCount());
            // Clearing removes the canvases' children but never the canvases themselves.
            assertEquals(2, doc.getChildCount());
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }

    @Test
    void pasteTakesOnlyPenStrokesAndOnlyIntoACanvas() throws Exception {
        try (DocumentWindow w = new DocumentWindow(false)) {
            PenDocumentView view = w.view;
            PenDocumentModel doc = w.doc;
            PenCanvasModel canvas = canvas(doc, 0);
            PenStrokeModel s = stroke(canvas, PenCanvasModel.STROKE_LAYER, 10, 10, 1f);
            // The undo label is kept so the test can show that a refused paste adds no step.
            String before = undoName(doc);

            // plain text on the clipboard is not pasted
            assertFalse(PenClipboardManager.pasteStrokes(new StringSelection("x + 1"), view));
            select(view, s);
            // The transferable is built straight from the stroke selection, with no command
            // involved.
            PenTransfer strokes = PenTransfer.createStrokeTransferable((PenStrokeSelection) view.getSelection());
            // The stroke flavour carries the strokes as a string with markup in it.
            assertTrue(((String) strokes.getTransferData(PenTransfer.PEN_STROKE_FLAVOR)).contains("<"));
            // without a cursor in a canvas the strokes have nowhere to go
            SwingUtilities.invokeAndWait(() -> view.setPositionMarker(null));
            // With no position marker there is no canvas to receive the strokes, so pasteStrokes
            // returns false.
            assertFalse(PenClipboardManager.pasteStrokes(strokes, view));
            assertEquals(before, undoName(doc));
            // The canvas still holds just its one stroke, so nothing was pasted.
            assertEquals(1, strokes(canvas, PenCanvasModel.STROKE_LAYER).size());
        }
    }
}
