package com.tallezo.pen.controller.recognition;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.controller.inline.PenInlinePanelControl;
import com.tallezo.pen.controller.recognition.inline.PenBoundingBoxRenderer;
import com.tallezo.pen.controller.recognition.inline.PenRecognitionResultPanelControl;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenHandwritingSamples;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenMicrosoftCharacterRecognizer;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.util.RuntimePlatform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Recognition menu and the "=" gesture in a new document window, with handwriting of the
 * training samples drawn through the pencil tool by mouse events on the document view.
 */
class PenRecognitionCommandsTest {

    private static final int RECOGNITION_MENU = 4;

    private PenDocumentManager previous;
    private PenFrameWindow window;
    private PenDocumentView docView;
    private PenDocumentModel doc;
    private PenCanvasModel canvas;
    private Point origin;

    @BeforeEach
    void open() throws Exception {
        previous = PenDocumentManager.getInstance();
        PenDocumentManager.setActiveDocumentManager(null); // a manager of our own, without an exit listener
        PenCommand.loadCommands(); // as PenApplication.main does
        SwingUtilities.invokeAndWait(() -> window = PenDocumentManager.getInstance().createDocumentWindow(true, true));
        flush();
        onEdt(() -> {
            window.setSize(1000, 700);
            window.validate();
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED));
            docView = (PenDocumentView) window.getDocumentView();
            doc = window.getDocumentModel();
            canvas = (PenCanvasModel) doc.getChild(0);
            docView.layoutView();
            origin = originOf(canvas);
            button(find(window, PenStandardToolBar.class), "Pencil").doClick();
            return null;
        });
        flush();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            window.dispose();
        });
        PenDocumentManager.setActiveDocumentManager(previous);
    }

    @Test
    void recognizeMathShowsTheMathAndBoxesAndAPickedCandidateIsParsedAgain() throws Exception {
        // An empty canvas: nothing recognized, nothing shown.
        click(menuItem("Recognize Math"));
        assertTrue(maths(canvas).isEmpty());
        assertNull(renderer());

        draw(PenHandwritingSamples.layout(60, 40, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        click(menuItem("Recognize Math"));
        flush();
        assertEquals(List.of("x+y"), maths(canvas));
        assertEquals("Undo recognize math", doc.getUndoManager().getUndoName());
        assertNotNull(renderer(), "the character boxes are shown");

        // A press inside the box of the "x" opens the popup of its candidates.
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, 80, 110, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_RELEASED, 80, 110, 0, MouseEvent.BUTTON1);
            return null;
        });
        JPopupMenu popup = onEdt(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
        });
        assertNotNull(popup, "no candidate popup");
        List<String> labels = onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (Component c : popup.getComponents()) {
                if (c instanceof JMenuItem) {
                    texts.add(((JMenuItem) c).getText());
                }
            }
            return texts;
        });
        assertTrue(labels.get(0).startsWith("x "), labels.toString());
        assertEquals("Other...", labels.get(labels.size() - 1));

        onEdt(() -> {
            for (Component c : popup.getComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith("y ")) {
                    ((JMenuItem) c).doClick();
                    return null;
                }
            }
            fail("no candidate y in " + labels);
            return null;
        });
        flush();
        assertEquals(List.of("y+y"), maths(canvas));
        assertEquals("Undo choose character", doc.getUndoManager().getUndoName());
        assertNotNull(renderer());
        // the ink itself stays as drawn
        assertEquals(6, strokes(canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size());
    }

    @Test
    void recognizeTextEndsLoggedWithNothingInsertedWhereTheEngineIsMissing() throws Exception {
        assertTrue(PenRecognizerFactory.getTextCharacterRecognizer() instanceof PenMicrosoftCharacterRecognizer);
        click(menuItem("Page", 2)); // Insert > Page: the text goes onto a page
        flush();
        PenCanvasModel page = (PenCanvasModel) onEdt(() -> doc.getChild(1));
        origin = onEdt(() -> {
            docView.layoutView();
            return originOf(page);
        });
        draw(PenHandwritingSamples.layout(60, 40, "a#0@0,0", "b#0@60,0"));
        assertEquals(2, strokes(page.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size());
        String undoBefore = doc.getUndoManager().getUndoName();

        JMenuItem text = menuItem("Recognize Text");
        assertTrue(text.isEnabled());
        String log = stderrOf(() -> text.doClick());
        if (!RuntimePlatform.isWindows()) {
            // The engine's loader reports itself unavailable once per run, when it is first asked.
            assertTrue(log.isEmpty() || log.contains("not available on non-Windows platforms"), log);
        }
        assertEquals(0, onEdt(() -> page.getCompositeLayer(0).getChildCount()), "nothing inserted");
        assertEquals(2, strokes(page.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size(), "ink kept");
        assertEquals(undoBefore, doc.getUndoManager().getUndoName());
    }

    @Test
    void commitAndGroupCommandsAreRegisteredInTheMenuAndRun() throws Exception {
        assertTrue(WmiCommand.getCommandInstance("Recognition.Commit") instanceof PenRecognitionCommit);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Expression") instanceof PenRecognitionGroupSelection.ExpressionGroup);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Subscript") instanceof PenRecognitionGroupSelection.SubscriptGroup);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Super") instanceof PenRecognitionGroupSelection.SuperscriptGroup);

        // Commit: the first collection of the ink layer is recognized and keeps its box tree; a
        // fresh collection takes its place for new ink.
        WmiCompositeModel ink = onEdt(() -> canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER));
        draw(PenHandwritingSamples.layout(60, 40, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        PenStrokeCollectionModel committed = onEdt(() -> (PenStrokeCollectionModel) ink.getChild(0));
        click(menuItem("Commit Recognition"));
        flush();
        onEdt(() -> {
            assertEquals(2, ink.getChildCount());
            assertSame(committed, ink.getChild(1));
            assertEquals(0, ((WmiCompositeModel) ink.getChild(0)).getChildCount());
            assertEquals("true", committed.getAttributesForRead().getAttribute("rec-done"));
            assertTrue(committed.getChild(committed.getChildCount() - 1) instanceof PenStructuralBoxModel);
            return null;
        });
        assertEquals("Undo Recognition", doc.getUndoManager().getUndoName());

        // Group with nothing selected: nothing changes.
        click(menuItem("Group as Expression"));
        flush();
        assertEquals(2, (int) onEdt(() -> ink.getChildCount()));

        // Group as Superscript on a selection: the selected ink moves into a new, recognized
        // collection at the end of the ink layer.
        draw(PenHandwritingSamples.layout(60, 260, "a#0@0,0", "=#1@90,0", "b#0@180,0"));
        onEdt(() -> {
            button(find(window, PenStandardToolBar.class), "Select").doClick();
            return null;
        });
        drag(30, 240, 330, 380);
        click(menuItem("Group as Superscript"));
        flush();
        onEdt(() -> {
            assertEquals(3, ink.getChildCount());
            PenStrokeCollectionModel group = (PenStrokeCollectionModel) ink.getChild(2);
            assertEquals("true", group.getAttributesForRead().getAttribute("rec-done"));
            assertEquals(4, strokes(group).size()); // a, the two bars of "=", b
            assertEquals(0, strokes(ink.getChild(0)).size());
            assertEquals(6, strokes(committed).size(), "the committed x+y is untouched");
            return null;
        });
    }

    @Test
    void anEqualsGestureOffersRecognizeWhichShowsTheResultPanel() throws Exception {
        draw(PenHandwritingSamples.layout(60, 80, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        assertTrue(inlineControls(PenInlinePanelControl.class).isEmpty());

        draw(PenHandwritingSamples.layout(60, 80, "=#0@270,0"));
        assertEquals(1, inlineControls(PenInlinePanelControl.class).size(), "the Recognize button");
        AbstractButton recognize = onEdt(() -> button(docView, "Recognize"));

        onEdt(() -> {
            recognize.doClick();
            return null;
        });
        flush();
        assertTrue(inlineControls(PenInlinePanelControl.class).isEmpty());
        assertEquals(1, inlineControls(PenRecognitionResultPanelControl.class).size());
        AbstractButton cancel = onEdt(() -> button(docView, "Cancel"));
        assertEquals(List.of("x+y="), maths(canvas));

        onEdt(() -> {
            cancel.doClick();
            return null;
        });
        assertTrue(inlineControls(PenRecognitionResultPanelControl.class).isEmpty());
    }

    // ---- helpers ----

    /** The texts of the math models on the canvas's layer 0, without spaces and invisible times. */
    private static List<String> maths(PenCanvasModel canvas) throws Exception {
        return onEdt(() -> {
            List<String> found = new ArrayList<>();
            collectMaths(canvas.getCompositeLayer(0), found);
            return found;
        });
    }

    private static void collectMaths(WmiModel model, List<String> found) throws Exception {
        if (model instanceof WmiMathModel) {
            found.add(((WmiMathModel) model).getMathText().replace(" ", "").replace("\u2062", ""));
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                collectMaths(composite.getChild(i), found);
            }
        }
    }

    private static List<PenStrokeModel> strokes(WmiModel model) throws Exception {
        List<PenStrokeModel> found = new ArrayList<>();
        if (model instanceof PenStrokeModel) {
            found.add((PenStrokeModel) model);
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                found.addAll(strokes(composite.getChild(i)));
            }
        }
        return found;
    }

    private PenBoundingBoxRenderer renderer() throws Exception {
        List<PenInlineControl> found = inlineControls(PenBoundingBoxRenderer.class);
        return found.isEmpty() ? null : (PenBoundingBoxRenderer) found.get(0);
    }

    private List<PenInlineControl> inlineControls(Class<?> type) throws Exception {
        return onEdt(() -> {
            PenCanvasView view = PenRecognitionCommand.getActiveCanvasView(docView);
            List<PenInlineControl> found = new ArrayList<>();
            for (int i = 0; i < view.getInlineControlCount(); i++) {
                if (type.isInstance(view.getInlineControl(i))) {
                    found.add(view.getInlineControl(i));
                }
            }
            return found;
        });
    }

    private Point originOf(PenCanvasModel model) throws Exception {
        return WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(docView, model, 0));
    }

    /** Each stroke: press at its first point, drag through the others, release at the last. */
    private void draw(List<float[][]> strokes) throws Exception {
        for (float[][] stroke : strokes) {
            onEdt(() -> {
                int n = stroke.length;
                mouse(MouseEvent.MOUSE_PRESSED, Math.round(stroke[0][0]), Math.round(stroke[0][1]),
                        InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
                for (int i = 1; i < n; i++) {
                    mouse(MouseEvent.MOUSE_DRAGGED, Math.round(stroke[i][0]), Math.round(stroke[i][1]),
                            InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
                }
                mouse(MouseEvent.MOUSE_RELEASED, Math.round(stroke[n - 1][0]), Math.round(stroke[n - 1][1]), 0,
                        MouseEvent.BUTTON1);
                return null;
            });
        }
        flush();
    }

    private void drag(int x0, int y0, int x1, int y1) throws Exception {
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            for (int i = 1; i <= 8; i++) {
                mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8,
                        InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            }
            mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 0, MouseEvent.BUTTON1);
            return null;
        });
        flush();
    }

    /** A mouse event on the document view at a point of the current canvas. */
    private void mouse(int id, int x, int y, int modifiers, int button) {
        docView.dispatchEvent(new MouseEvent(docView, id, System.currentTimeMillis(), modifiers,
                origin.x + x, origin.y + y, id == MouseEvent.MOUSE_PRESSED ? 1 : 0, false, button));
    }

    private static void click(AbstractButton item) throws Exception {
        onEdt(() -> {
            item.doClick();
            return null;
        });
        flush();
    }

    private JMenuItem menuItem(String label) throws Exception {
        return menuItem(label, RECOGNITION_MENU);
    }

    private JMenuItem menuItem(String label, int menu) throws Exception {
        return onEdt(() -> {
            for (Component c : window.getJMenuBar().getMenu(menu).getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(label)) {
                    return (JMenuItem) c;
                }
            }
            fail("no item " + label);
            return null;
        });
    }

    private interface Action {
        void run() throws Exception;
    }

    /** What the action, run on the event thread, writes to standard error. */
    private static String stderrOf(Action action) throws Exception {
        PrintStream old = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setErr(new PrintStream(bytes, true, "UTF-8"));
        try {
            onEdt(() -> {
                action.run();
                return null;
            });
            flush();
        } finally {
            System.setErr(old);
        }
        return bytes.toString("UTF-8");
    }

    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        fail("no button " + text);
        return null;
    }

    private static <T> T find(Container root, Class<T> type) {
        List<T> found = all(root, type);
        assertFalse(found.isEmpty(), "no " + type.getSimpleName());
        return found.get(0);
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
