package com.tallezo.pen.controller.insert;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;
import com.tallezo.pen.model.PenPageModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenExpressionInputCanvasView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Insert > Page and Insert > Expression Canvas as the menu runs them (the registered command on
 * the active document view), and a click in a canvas's sidebar.
 */
class PenInsertCanvasTest {

    private PenFrameWindow frame;
    private PenDocumentView view;
    private PenDocumentModel doc;

    @BeforeAll
    static void registerCommands() {
        PenCommand.loadCommands();
    }

    /** A new document window, as File > New makes it (disposed after the test, so no exit). */
    @BeforeEach
    void openWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame = PenDocumentManager.getInstance().createDocumentWindow(true, true));
        SwingUtilities.invokeAndWait(() -> { });
        view = frame.getDocumentView();
        doc = frame.getDocumentModel();
    }

    @AfterEach
    void closeWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private static void menu(String command) throws Exception {
        SwingUtilities.invokeAndWait(() -> WmiCommand.getCommandInstance(command).execute());
    }

    private List<WmiModel> canvases() throws Exception {
        List<WmiModel> list = new ArrayList<>();
        WmiModelLock.readLock(doc, true);
        try {
            for (int i = 0; i < doc.getChildCount(); i++) {
                list.add(doc.getChild(i));
            }
        } finally {
            WmiModelLock.readUnlock(doc);
        }
        return list;
    }

    /** The canvas the caret is in. */
    private PenCanvasModel caret() throws Exception {
        return PenInsertCommand.getCurrentPage(view);
    }

    private PenCanvasView viewOf(WmiModel canvas) throws Exception {
        return (PenCanvasView) WmiViewUtil.modelToView(view, canvas, 0);
    }

    private void press(int x, int y, int id) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void insertPageGoesAfterTheCaretCanvasTakesTheCaretAndIsUndone() throws Exception {
        WmiModel input = canvases().get(0);
        assertEquals(1, canvases().size());
        assertSame(input, caret());

        menu("Insert.Page");
        WmiModel first = canvases().get(1);
        assertTrue(first instanceof PenPageModel);
        assertSame(first, caret());
        assertNotNull(((PenCanvasModel) first).getCompositeLayer(PenCanvasModel.STROKE_LAYER));

        // with the caret back on the input canvas, the next page goes right after it
        SwingUtilities.invokeAndWait(() -> {
            try {
                viewOf(input).setPositionMarker(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        menu("Insert.Page");
        List<WmiModel> now = canvases();
        assertEquals(3, now.size());
        assertSame(first, now.get(2));
        assertSame(now.get(1), caret());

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
        WmiModel input = canvases().get(0);
        menu("Insert.ExpressionCanvas");
        List<WmiModel> now = canvases();
        assertEquals(2, now.size());
        assertTrue(now.get(1) instanceof PenExpressionInputCanvasModel);
        assertSame(now.get(1), caret());
        assertTrue(viewOf(now.get(1)) instanceof PenExpressionInputCanvasView);

        menu("Edit.Undo");
        assertEquals(List.of(input), canvases());
    }

    @Test
    void aPressInTheSidebarMovesTheCaretToThatCanvasAndDrawsNothing() throws Exception {
        PenCanvasModel input = (PenCanvasModel) canvases().get(0);
        menu("Insert.Page");
        assertNotSame(input, caret());

        Point at = WmiViewUtil.getAbsoluteOffset(viewOf(input));
        press(at.x + 8, at.y + 60, MouseEvent.MOUSE_PRESSED);
        press(at.x + 8, at.y + 60, MouseEvent.MOUSE_RELEASED);
        assertSame(input, caret());
        WmiModelLock.readLock(doc, true);
        try {
            WmiModel strokes = input.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0);
            assertEquals(0, ((WmiCompositeModel) strokes).getChildCount());
        } finally {
            WmiModelLock.readUnlock(doc);
        }
    }
}
