package com.tallezo.pen.component;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenCompositeLayerAttributeSet;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenHandwritingSamples;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The handwriting input window as its main method opens it, next to a document window of the
 * application in the same process: Pencil, Eraser, Recognize, Strokes, Insert and Clear.
 */
class PenRecognitionWindowTest {

    private PenDocumentManager previous;
    private PenFrameWindow documentWindow;
    private JFrame inputWindow;
    private PenDocumentView inputView;
    private PenCanvasModel inputCanvas;
    private Point origin;

    @BeforeEach
    void open() throws Exception {
        previous = PenDocumentManager.getInstance();
        PenDocumentManager.setActiveDocumentManager(null); // a manager of our own, without an exit listener
        PenCommand.loadCommands();
        SwingUtilities.invokeAndWait(() -> documentWindow = PenDocumentManager.getInstance().createDocumentWindow(true, true));
        List<Window> before = List.of(Window.getWindows());
        onEdt(() -> {
            PenRecognitionWindow.main(new String[0]);
            return null;
        });
        flush();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (!before.contains(w) && w instanceof PenRecognitionWindow && w.isShowing()) {
                    inputWindow = (JFrame) w;
                }
            }
            assertNotNull(inputWindow, "no handwriting input window");
            assertEquals("Handwriting Input", inputWindow.getTitle());
            assertTrue(inputWindow.getWidth() > 100 && inputWindow.getHeight() > 100, inputWindow.getSize().toString());
            inputView = all(inputWindow, PenDocumentView.class).get(0);
            inputCanvas = (PenCanvasModel) ((WmiCompositeModel) inputView.getModel()).getChild(0);
            origin = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(inputView, inputCanvas, 0));
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            inputWindow.dispose();
            documentWindow.dispose();
        });
        PenDocumentManager.setActiveDocumentManager(previous);
    }

    @Test
    void drawEraseRecognizeGoBackInsertAndClear() throws Exception {
        AbstractButton strokes = byTip("Back to the strokes");
        AbstractButton recognize = byTip("Recognize the strokes");
        AbstractButton insert = byTip("Insert the result into the document");
        assertFalse(strokes.isEnabled());
        assertFalse(insert.isEnabled());

        click(byText("Pencil"));
        draw(PenHandwritingSamples.layout(100, 100, "x#0@0,0", "+#0@90,0", "y#0@180,0", "c#0@300,0"));
        assertEquals(7, ink().size());
        click(byText("Eraser"));
        drag(403, 150, 403, 200); // down the left side of the "c"
        assertEquals(6, ink().size());
        click(byText("Pencil"));

        click(recognize);
        assertEquals(List.of("x+y"), maths(layer(0)));
        assertTrue(visible(0));
        assertTrue(canvasView().getInlineControlCount() > 0, "the character boxes");
        assertTrue(strokes.isEnabled() && insert.isEnabled() && !recognize.isEnabled());

        click(strokes);
        assertTrue(visible(2));
        assertFalse(visible(0));
        assertEquals(0, canvasView().getInlineControlCount());
        assertTrue(recognize.isEnabled() && !insert.isEnabled());

        // Insert goes to the active document: the application's window, once it is activated.
        click(recognize);
        onEdt(() -> {
            documentWindow.dispatchEvent(new WindowEvent(documentWindow, WindowEvent.WINDOW_ACTIVATED));
            return null;
        });
        PenDocumentModel doc = documentWindow.getDocumentModel();
        assertTrue(maths(doc).isEmpty());
        click(insert);
        assertEquals(List.of("x+y"), maths(doc));
        assertEquals("Undo Insert Handwritten Math", doc.getUndoManager().getUndoName());

        click(byText("Clear"));
        assertTrue(ink().isEmpty());
        assertTrue(maths(layer(0)).isEmpty());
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
        return onEdt(() -> {
            List<PenStrokeModel> found = new ArrayList<>();
            collect(inputCanvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER), PenStrokeModel.class, found);
            return found;
        });
    }

    /** The texts of the math models below the model, without spaces and invisible times. */
    private static List<String> maths(WmiModel model) throws Exception {
        return onEdt(() -> {
            List<WmiMathModel> found = new ArrayList<>();
            collect(model, WmiMathModel.class, found);
            List<String> texts = new ArrayList<>();
            for (WmiMathModel m : found) {
                texts.add(m.getMathText().replace(" ", "").replace("\u2062", ""));
            }
            return texts;
        });
    }

    /** The outermost models of the type below the model. */
    private static <T> void collect(WmiModel model, Class<T> type, List<T> found) throws Exception {
        if (type.isInstance(model)) {
            found.add(type.cast(model));
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                collect(composite.getChild(i), type, found);
            }
        }
    }

    private void draw(List<float[][]> strokes) throws Exception {
        for (float[][] stroke : strokes) {
            onEdt(() -> {
                int n = stroke.length;
                mouse(MouseEvent.MOUSE_PRESSED, stroke[0][0], stroke[0][1], InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
                for (int i = 1; i < n; i++) {
                    mouse(MouseEvent.MOUSE_DRAGGED, stroke[i][0], stroke[i][1], InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
                }
                mouse(MouseEvent.MOUSE_RELEASED, stroke[n - 1][0], stroke[n - 1][1], 0, MouseEvent.BUTTON1);
                return null;
            });
        }
        flush();
    }

    private void drag(int x0, int y0, int x1, int y1) throws Exception {
        float[][] line = new float[9][];
        for (int i = 0; i <= 8; i++) {
            line[i] = new float[] {x0 + (x1 - x0) * i / 8f, y0 + (y1 - y0) * i / 8f};
        }
        List<float[][]> strokes = new ArrayList<>();
        strokes.add(line);
        draw(strokes);
    }

    private void mouse(int id, float x, float y, int modifiers, int button) {
        inputView.dispatchEvent(new MouseEvent(inputView, id, System.currentTimeMillis(), modifiers,
                origin.x + Math.round(x), origin.y + Math.round(y), id == MouseEvent.MOUSE_PRESSED ? 1 : 0, false, button));
    }

    private AbstractButton byText(String text) throws Exception {
        return onEdt(() -> {
            for (AbstractButton b : all(inputWindow, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    return b;
                }
            }
            fail("no button " + text);
            return null;
        });
    }

    private AbstractButton byTip(String tip) throws Exception {
        return onEdt(() -> {
            for (AbstractButton b : all(inputWindow, AbstractButton.class)) {
                if (tip.equals(b.getToolTipText())) {
                    return b;
                }
            }
            fail("no button with tip " + tip);
            return null;
        });
    }

    private static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
        flush();
    }

    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
        return result.get();
    }

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }
}
