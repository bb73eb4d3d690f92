/*
 * Drives a new document window through its registered Insert commands and Edit > Undo, then checks
 * the document's list of canvases and which canvas holds the caret. Setup opens the window before
 * each test and teardown closes it, so every test starts from a document with just the one
 * expression input canvas. The helpers read the canvases from the document model, the caret canvas
 * through PenInsertCommand.getCurrentPage on the view, and a canvas's view by mapping its model
 * into the document view.
 */
package com.tallezo.pen.controller.insert;

import static com.tallezo.pen.PenTestSupport.drag;
import static com.tallezo.pen.PenTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;
import com.tallezo.pen.model.PenPageModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenExpressionInputCanvasView;

import java.awt.Point;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Insert > Page and Insert > Expression Canvas as the menu runs them (the registered command on
 * the active document view), and a click in a canvas's sidebar.
 */
class PenInsertCanvasTest {

    /**
     * Opened fresh before each test and closed after it; view is the same window's document view,
     * kept so the helpers need not reach through w.
     */
    private DocumentWindow w;
    private PenDocumentView view;

    /** A new document window, as File > New makes it. */
    @BeforeEach
    void openWindow() throws Exception {
        w = new DocumentWindow(true);
        view = w.view;
    }

    @AfterEach
    void closeWindow() throws Exception {
        w.close();
    }

    private void menu(String command) throws Exception {
        w.command(command);
    }

    private List<PenCanvasModel> canvases() throws Exception {
        return PenTestSupport.canvases(w.doc);
    }

    /** The canvas the caret is in. */
    private PenCanvasModel caret() throws Exception {
        return PenInsertCommand.getCurrentPage(view);
    }

    private PenCanvasView viewOf(WmiModel canvas) throws Exception {
        // The cast fails with a ClassCastException if the model maps to a view of another kind.
        return (PenCanvasView) WmiViewUtil.modelToView(view, canvas, 0);
    }

    @Test
    void insertPageGoesAfterTheCaretCanvasTakesTheCaretAndIsUndone() throws Exception {
        // A new document holds exactly one canvas, the expression input canvas, and that canvas
        // starts with the caret.
        PenCanvasModel input = canvases().get(0);
        assertEquals(1, canvases().size());
        assertSame(input, caret());

        menu("Insert.Page");
        // The page lands at index 1, after the caret canvas, and already has a stroke layer ready
        // for ink.
        PenCanvasModel first = canvases().get(1);
        assertTrue(first instanceof PenPageModel);
        assertSame(first, caret());
        assertNotNull(first.getCompositeLayer(PenCanvasModel.STROKE_LAYER));

        // with the caret back on the input canvas, the next page goes right after it
        SwingUtilities.invokeAndWait(() -> {
            try {
                viewOf(input).setPositionMarker(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Inserted after the input canvas at index 1, the new page pushes the first page to index
        // 2, giving input, new page, first page.
        menu("Insert.Page");
        List<PenCanvasModel> now = canvases();
        assertEquals(3, now.size());
        assertSame(first, now.get(2));
        assertSame(now.get(1), caret());

        // Each undo takes back one insertion, latest first: the second page goes, then the first.
        menu("Edit.Undo");
        assertEquals(List.of(input, first), canvases());
        menu("Edit.Undo");
        assertEquals(List.of(input), canvases());

        // the caret's page was undone: the next page is appended and takes the caret
        menu("Insert.Page");
        assertEquals(2, canvases().size());
        assertSame(canvases().get(1), caret());
    }

    @Test
    void insertExpressionCanvasAddsAnInputCanvasWithItsViewAndIsUndone() throws Exception {
        PenCanvasModel input = canvases().get(0);
        menu("Insert.ExpressionCanvas");
        List<PenCanvasModel> now = canvases();
        assertEquals(2, now.size());
        assertTrue(now.get(1) instanceof PenExpressionInputCanvasModel);
        assertSame(now.get(1), caret());
        assertTrue(viewOf(now.get(1)) instanceof PenExpressionInputCanvasView);

        menu("Edit.Undo");
        assertEquals(List.of(input), canvases());
    }

    @Test
    void aPressInTheSidebarMovesTheCaretToThatCanvasAndDrawsNothing() throws Exception {
        PenCanvasModel input = canvases().get(0);
        menu("Insert.Page");
        assertNotSame(input, caret());

        // The press is at (8, 60) from the input canvas's top left, a click with zero drag steps,
        // made while the caret is still on the page just inserted.
        Point at = WmiViewUtil.getAbsoluteOffset(viewOf(input));
        drag(view, at, 8, 60, 8, 60, 0);
        assertSame(input, caret());
        // Child 0 of the stroke layer is the stroke group; it stays empty, so the press in the
        // sidebar drew no stroke. The read runs on the event dispatch thread.
        assertEquals(0, (int) onEdt(() -> ((WmiCompositeModel) input.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0)).getChildCount()));
    }
}
