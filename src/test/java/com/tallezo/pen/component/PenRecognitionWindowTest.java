/*
 * Opens a document window, then the handwriting input window through its main method. The new
 * window is found by comparing the open windows before and after. The setup records the input
 * view, its canvas and the canvas view's absolute offset, so drawing coordinates are given
 * relative to the canvas. The single test draws sample handwriting, erases one stroke, recognizes
 * the rest, switches between the result and stroke layers, inserts into the activated document
 * window and clears, checking button states along the way.
 */
package com.tallezo.pen.component;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenCompositeLayerAttributeSet;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenHandwritingSamples;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Point;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The handwriting input window as its main method opens it, next to a document window of the
 * application in the same process: Pencil, Eraser, Recognize, Strokes, Insert and Clear.
 */
class PenRecognitionWindowTest {

    private DocumentWindow documentWindow;
    private JFrame inputWindow;
    private PenDocumentView inputView;
    private PenCanvasModel inputCanvas;
    /**
     * Passed to draw and drag, so the points they take are relative to the canvas.
     */
    private Point origin;

    @BeforeEach
    void open() throws Exception {
        documentWindow = new DocumentWindow(true);
        // The windows open before main runs, so the new input window can be told apart from the
        // document window.
        List<Window> before = List.of(Window.getWindows());
        edt(() -> PenRecognitionWindow.main(new String[0]));
        flush();
        edt(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing PenRecognitionWindow that was not already open counts.
                if (!before.contains(w) && w instanceof PenRecognitionWindow && w.isShowing()) {
                    inputWindow = (JFrame) w;
                }
            }
            assertNotNull(inputWindow, "no handwriting input window");
            assertEquals("Handwriting Input", inputWindow.getTitle());
            assertTrue(inputWindow.getWidth() > 100 && inputWindow.getHeight() > 100, inputWindow.getSize().toString());
            inputView = findAll(inputWindow, PenDocumentView.class).get(0);
            // The canvas is the first child of the input view's model.
            inputCanvas = (PenCanvasModel) ((WmiCompositeModel) inputView.getModel()).getChild(0);
            origin = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(inputView, inputCanvas, 0));
        });
    }

    @AfterEach
    void close() throws Exception {
        edt(inputWindow::dispose);
        documentWindow.close();
    }

    @Test
    void drawEraseRecognizeGoBackInsertAndClear() throws Exception {
        AbstractButton strokes = byTip("Back to the strokes");
        AbstractButton recognize = byTip("Recognize the strokes");
        AbstractButton insert = byTip("Insert the result into the document");
        assertFalse(strokes.isEnabled());
        assertFalse(insert.isEnabled());

        click(byText("Pencil"));
        // The four samples make seven strokes in all.
        draw(inputView, origin, PenHandwritingSamples.layout(100, 100, "x#0@0,0", "+#0@90,0", "y#0@180,0", "c#0@300,0"));
        assertEquals(7, ink().size());
        click(byText("Eraser"));
        drag(inputView, origin, 403, 150, 403, 200, 8); // down the left side of the "c"
        // The drag removes exactly one stroke.
        assertEquals(6, ink().size());
        click(byText("Pencil"));

        click(recognize);
        // The recognized text lands in layer 0, which is then shown, and the strokes and insert
        // buttons become usable.
        assertEquals(List.of("x+y"), maths(layer(0)));
        assertTrue(visible(0));
        assertTrue(canvasView().getInlineControlCount() > 0, "the character boxes");
        assertTrue(strokes.isEnabled() && insert.isEnabled() && !recognize.isEnabled());

        click(strokes);
        // Going back shows layer 2, hides layer 0 and removes the character boxes.
        assertTrue(visible(2));
        assertFalse(visible(0));
        assertEquals(0, canvasView().getInlineControlCount());
        assertTrue(recognize.isEnabled() && !insert.isEnabled());

        // Insert goes to the active document: the application's window, once it is activated.
        click(recognize);
        documentWindow.activate();
        PenDocumentModel doc = documentWindow.doc;
        assertTrue(maths(doc).isEmpty());
        click(insert);
        assertEquals(List.of("x+y"), maths(doc));
        // The insert is a single undoable step named after the command.
        assertEquals("Undo Insert Handwritten Math", doc.getUndoManager().getUndoName());

        click(byText("Clear"));
        assertTrue(ink().isEmpty());
        assertTrue(maths(layer(0)).isEmpty());
        // After Clear, recognizing is possible again.
        assertTrue(recognize.isEnabled());
    }

    // ---- helpers ----

    private WmiModel layer(int index) throws Exception {
        return onEdt(() -> inputCanvas.getCompositeLayer(index));
    }

    private boolean visible(int index) throws Exception {
        // a layer without the attribute is shown
        return onEdt(() -> !Boolean.FALSE.equals(inputCanvas.getCompositeLayer(index).getAttributesForRead()
                .getAttribute(PenCompositeLayerAttributeSet.VISIBLE_KEY)));
    }

    private PenCanvasView canvasView() throws Exception {
        return onEdt(() -> (PenCanvasView) WmiViewUtil.modelToView(inputView, inputCanvas, 0));
    }

    private List<PenStrokeModel> ink() throws Exception {
        return onEdt(() -> models(inputCanvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER), PenStrokeModel.class));
    }

    private AbstractButton byText(String text) throws Exception {
        return onEdt(() -> button(inputWindow, text));
    }

    private AbstractButton byTip(String tip) throws Exception {
        return onEdt(() -> {
            for (AbstractButton b : findAll(inputWindow, AbstractButton.class)) {
                if (tip.equals(b.getToolTipText())) {
                    return b;
                }
            }
            // fail throws, so the null return after it is never reached.
            fail("no button with tip " + tip);
            return null;
        });
    }
}
