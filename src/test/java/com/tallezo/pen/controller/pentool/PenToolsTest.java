package com.tallezo.pen.controller.pentool;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.dialog.WmiDialogColorSelectButton;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenEraserOptionsPanel;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.component.PenStrokeStyleEditorPanel;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pen tools as a user drives them in a new document window: the tool buttons of the tool bar,
 * the tool settings panel beside them, mouse events on the document view and Edit > Undo/Redo.
 * Points are given in the coordinates of the window's expression input canvas.
 */
class PenToolsTest {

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
            origin = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(docView, canvas, 0));
            return null;
        });
        flush();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispose());
        PenDocumentManager.setActiveDocumentManager(previous);
    }

    @Test
    void pencilDrawsInkOnTheStrokeLayerWithThePencilStyle() throws Exception {
        clickTool("Pencil");
        drag(40, 30, 140, 60, 10);

        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(1, ink.size());
        assertTrue(strokes(PenCanvasModel.HILITE_LAYER).isEmpty());
        List<Point> points = points(ink.get(0));
        assertEquals(new Point(40, 30), points.get(0));
        assertEquals(new Point(140, 60), points.get(points.size() - 1));
        assertTrue(points.size() >= 10, points.toString());
        // the template's "Pencil 1": black, 2 wide, opaque
        assertEquals(Color.BLACK, attribute(ink.get(0), "pen-color"));
        assertEquals(2, ((Number) attribute(ink.get(0), "pen-width")).intValue());
        assertEquals(1f, ((Number) attribute(ink.get(0), "pen-opacity")).floatValue());
        assertEquals("Undo Draw", doc.getUndoManager().getUndoName());
        assertTrue(doc.documentHasChangedSinceSave());
    }

    @Test
    void highlighterDrawsTranslucentStrokesOnTheHighlightLayer() throws Exception {
        clickTool("Highlighter");
        drag(40, 80, 200, 80, 8);

        List<PenStrokeModel> hilite = strokes(PenCanvasModel.HILITE_LAYER);
        assertEquals(1, hilite.size());
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());
        // the template's "Highlighter 1": yellow, 16 wide, 40% opaque
        assertEquals(new Color(0xFFFF00), attribute(hilite.get(0), "pen-color"));
        assertEquals(16, ((Number) attribute(hilite.get(0), "pen-width")).intValue());
        float opacity = ((Number) attribute(hilite.get(0), "pen-opacity")).floatValue();
        assertTrue(opacity < 1f && opacity > 0f, "opacity " + opacity);
        assertEquals("Undo Highlight", doc.getUndoManager().getUndoName());
    }

    @Test
    void sizeColourAndPresetOfTheSettingsPanelChangeTheNextStroke() throws Exception {
        clickTool("Pencil");
        drag(40, 30, 140, 30, 5);
        PenStrokeStyleEditorPanel panel = find(window, PenStrokeStyleEditorPanel.class);
        JSpinner size = find(panel, JSpinner.class);
        assertEquals(2, ((Number) size.getValue()).intValue()); // shows the pencil's style

        onEdt(() -> {
            size.setValue(7);
            return null;
        });
        drag(40, 60, 140, 60, 5);
        WmiDialogColorSelectButton colour = find(panel, WmiDialogColorSelectButton.class);
        whileDialogShows(() -> colour.doClick(), dialog -> {
            find(dialog, JColorChooser.class).setColor(Color.RED);
            button(dialog, "OK").doClick();
        });
        drag(40, 90, 140, 90, 5);

        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(3, ink.size());
        assertEquals(2, ((Number) attribute(ink.get(0), "pen-width")).intValue()); // drawn before: unchanged
        assertEquals(7, ((Number) attribute(ink.get(1), "pen-width")).intValue());
        assertEquals(Color.BLACK, attribute(ink.get(1), "pen-color"));
        assertEquals(7, ((Number) attribute(ink.get(2), "pen-width")).intValue());
        assertEquals(Color.RED, attribute(ink.get(2), "pen-color"));

        // The preset list holds the document's pencil styles, then a separator and "Styles...";
        // choosing "Pencil 2" sets its width and colour.
        JComboBox presets = find(panel, JComboBox.class);
        onEdt(() -> {
            assertEquals(5, presets.getItemCount());
            assertEquals("Pencil 2", ((PenStrokeStyleAttributeSet) presets.getItemAt(1)).getStyleName());
            presets.setSelectedIndex(1);
            presets.firePopupMenuWillBecomeInvisible();
            return null;
        });
        assertEquals(4, ((Number) size.getValue()).intValue());
        drag(40, 120, 140, 120, 5);
        PenStrokeModel fourth = strokes(PenCanvasModel.STROKE_LAYER).get(3);
        assertEquals(new Color(0x0000C0), attribute(fourth, "pen-color"));
        assertEquals(4, ((Number) attribute(fourth, "pen-width")).intValue());

        // The highlighter keeps a style of its own, and its list holds the highlighter styles.
        clickTool("Highlighter");
        assertEquals(16, ((Number) size.getValue()).intValue());
        onEdt(() -> {
            assertEquals(4, presets.getItemCount());
            assertEquals("Highlighter 1", ((PenStrokeStyleAttributeSet) presets.getItemAt(0)).getStyleName());
            return null;
        });
        // the document's styles themselves are untouched
        assertEquals(2f, doc.getPencilStyle("Pencil 1").getWidth());
        assertEquals(Color.BLACK, doc.getPencilStyle("Pencil 1").getColor());
    }

    @Test
    void editStrokeStylesAddsAStyleThatThePresetListThenShows() throws Exception {
        clickTool("Pencil");
        JComboBox presets = find(find(window, PenStrokeStyleEditorPanel.class), JComboBox.class);
        assertEquals(5, presets.getItemCount());

        // Tools > Edit Stroke Styles...: "New" copies the selected "Pencil 1" as "Pencil 4"; OK stores it.
        JMenuItem editStyles = menuItem(5, "Edit Stroke Styles...");
        whileDialogShows(() -> editStyles.doClick(), dialog -> {
            button(dialog, "New").doClick();
            button(dialog, "OK").doClick();
        });
        assertNotNull(doc.getPencilStyle("Pencil 4"));
        onEdt(() -> {
            assertEquals(6, presets.getItemCount());
            assertEquals("Pencil 4", ((PenStrokeStyleAttributeSet) presets.getItemAt(3)).getStyleName());
            return null;
        });

        // The list's own "Styles..." row opens the dialog too; Cancel changes nothing.
        whileDialogShows(() -> {
            presets.setSelectedIndex(presets.getItemCount() - 1);
            presets.firePopupMenuWillBecomeInvisible();
        }, dialog -> button(dialog, "Cancel").doClick());
        assertEquals(6, presets.getItemCount());
    }

    @Test
    void eraserRemovesWholeStrokesInStrokeModeAndCutsThemInBlockMode() throws Exception {
        clickTool("Pencil");
        drag(40, 40, 240, 40, 20);
        drag(40, 100, 240, 100, 20);
        clickTool("Highlighter");
        drag(40, 160, 240, 160, 20);

        clickTool("Eraser");
        PenEraserOptionsPanel options = find(window, PenEraserOptionsPanel.class);
        JComboBox mode = find(options, JComboBox.class);
        JSpinner size = find(options, JSpinner.class);
        onEdt(() -> {
            mode.setSelectedIndex(1); // Stroke
            mode.firePopupMenuWillBecomeInvisible();
            size.setValue(8);
            return null;
        });
        // A press that touches the first stroke takes it all; the others stay.
        drag(100, 36, 100, 36, 0);
        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(1, ink.size());
        assertEquals(100, points(ink.get(0)).get(0).y);
        assertEquals("Undo Erase", doc.getUndoManager().getUndoName());

        // Block mode: a drag down across the other two strokes cuts a gap out of each.
        onEdt(() -> {
            mode.setSelectedIndex(0); // Block
            mode.firePopupMenuWillBecomeInvisible();
            return null;
        });
        drag(120, 80, 120, 180, 10);
        for (int layer : new int[] {PenCanvasModel.STROKE_LAYER, PenCanvasModel.HILITE_LAYER}) {
            List<PenStrokeModel> pieces = strokes(layer);
            assertEquals(2, pieces.size(), "layer " + layer);
            List<Point> left = points(pieces.get(0));
            List<Point> right = points(pieces.get(1));
            assertEquals(40, left.get(0).x);
            assertTrue(left.get(left.size() - 1).x < 120, left.toString());
            assertTrue(right.get(0).x > 128, right.toString());
            assertEquals(240, right.get(right.size() - 1).x);
        }
        // the pieces keep the highlighter's look
        assertEquals(new Color(0xFFFF00), attribute(strokes(PenCanvasModel.HILITE_LAYER).get(1), "pen-color"));
    }

    @Test
    void selectionToolSelectsByClickAndMarqueeAndMovesTheSelection() throws Exception {
        clickTool("Pencil");
        drag(40, 40, 140, 40, 10);
        drag(40, 100, 140, 100, 10);
        clickTool("Highlighter");
        drag(200, 160, 300, 160, 10);
        clickTool("Select");

        // A click on a stroke selects that stroke only; the thick highlighter is hit farther away.
        drag(90, 42, 90, 42, 0);
        assertEquals(List.of(stroke(PenCanvasModel.STROKE_LAYER, 0)), selectedModels());
        drag(250, 169, 250, 169, 0);
        assertEquals(List.of(stroke(PenCanvasModel.HILITE_LAYER, 0)), selectedModels());
        // A click on empty canvas clears the selection.
        drag(250, 200, 250, 200, 0);
        assertNull(docView.getSelection());

        // A drag from empty canvas draws a marquee and selects what it touches.
        drag(30, 30, 160, 110, 6);
        List<WmiModel> selected = selectedModels();
        assertEquals(2, selected.size());
        assertTrue(selected.contains(stroke(PenCanvasModel.STROKE_LAYER, 0)));
        assertTrue(selected.contains(stroke(PenCanvasModel.STROKE_LAYER, 1)));

        // A drag from a selected stroke moves the whole selection, which stays selected.
        drag(90, 100, 120, 120, 6);
        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(new Point(70, 60), points(ink.get(0)).get(0));
        assertEquals(new Point(70, 120), points(ink.get(1)).get(0));
        assertEquals(new Point(200, 160), points(strokes(PenCanvasModel.HILITE_LAYER).get(0)).get(0));
        assertEquals(2, selectedModels().size());
        assertEquals("Undo Move Stroke", doc.getUndoManager().getUndoName());

        menuItem(1, "Undo").doClick();
        flush();
        assertEquals(new Point(40, 40), points(strokes(PenCanvasModel.STROKE_LAYER).get(0)).get(0));
    }

    @Test
    void editUndoAndRedoTakeBackAndRestoreAStrokeAndAnErasure() throws Exception {
        clickTool("Pencil");
        drag(40, 40, 240, 40, 10);
        drag(40, 100, 240, 100, 10);
        menuItem(1, "Undo").doClick();
        flush();
        assertEquals(1, strokes(PenCanvasModel.STROKE_LAYER).size());
        menuItem(1, "Redo").doClick();
        flush();
        assertEquals(2, strokes(PenCanvasModel.STROKE_LAYER).size());

        // One drag of the stroke eraser across both strokes is one undo step.
        clickTool("Eraser");
        onEdt(() -> {
            JComboBox mode = find(find(window, PenEraserOptionsPanel.class), JComboBox.class);
            mode.setSelectedIndex(1);
            mode.firePopupMenuWillBecomeInvisible();
            return null;
        });
        drag(100, 20, 100, 120, 10);
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());
        menuItem(1, "Undo").doClick();
        flush();
        assertEquals(2, strokes(PenCanvasModel.STROKE_LAYER).size());
        menuItem(1, "Redo").doClick();
        flush();
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());
        menuItem(1, "Undo").doClick();
        menuItem(1, "Undo").doClick();
        flush();
        assertEquals(1, strokes(PenCanvasModel.STROKE_LAYER).size());
        assertEquals(40, points(strokes(PenCanvasModel.STROKE_LAYER).get(0)).get(0).y);
    }

    /** The rules of building a stroke from the mouse: which presses and moves make packets. */
    @Test
    void onlyLeftButtonDragsPastThePrecisionMakeStrokePackets() throws Exception {
        clickTool("Pencil");
        // the right button draws nothing
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, 50, 50, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
            mouse(MouseEvent.MOUSE_DRAGGED, 90, 90, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_RELEASED, 90, 90, 0, MouseEvent.BUTTON3);
            return null;
        });
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());

        // A move of (1, 0) is within the precision and skipped; (1, 1) is recorded, and the
        // release adds the last point.
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, 50, 50, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_DRAGGED, 51, 50, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_DRAGGED, 51, 51, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_RELEASED, 52, 52, 0, MouseEvent.BUTTON1);
            return null;
        });
        assertEquals(List.of(new Point(50, 50), new Point(51, 51), new Point(52, 52)),
                points(stroke(PenCanvasModel.STROKE_LAYER, 0)));

        // A plain click leaves a dot of two packets.
        drag(80, 80, 80, 80, 0);
        assertEquals(List.of(new Point(80, 80), new Point(80, 80)), points(stroke(PenCanvasModel.STROKE_LAYER, 1)));

        // Switching tools in the middle of a stroke finishes the stroke.
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, 100, 50, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_DRAGGED, 130, 60, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            return null;
        });
        clickTool("Eraser");
        assertEquals(3, strokes(PenCanvasModel.STROKE_LAYER).size());
    }

    // ---- helpers ----

    private void clickTool(String label) throws Exception {
        onEdt(() -> {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED));
            button(find(window, PenStandardToolBar.class), label).doClick();
            return null;
        });
        flush();
    }

    /** Press at (x0, y0), drags in the given number of steps to (x1, y1), release there. */
    private void drag(int x0, int y0, int x1, int y1, int steps) throws Exception {
        onEdt(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            for (int i = 1; i <= steps; i++) {
                mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps,
                        InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            }
            mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 0, MouseEvent.BUTTON1);
            return null;
        });
        flush();
    }

    /** A mouse event on the document view at a point of the canvas. */
    private void mouse(int id, int x, int y, int modifiers, int button) {
        docView.dispatchEvent(new MouseEvent(docView, id, System.currentTimeMillis(), modifiers,
                origin.x + x, origin.y + y, id == MouseEvent.MOUSE_PRESSED ? 1 : 0, false, button));
    }

    private List<PenStrokeModel> strokes(int layer) throws Exception {
        return onEdt(() -> {
            List<PenStrokeModel> found = new ArrayList<>();
            collect(canvas.getCompositeLayer(layer), found);
            return found;
        });
    }

    private PenStrokeModel stroke(int layer, int index) throws Exception {
        return strokes(layer).get(index);
    }

    private static void collect(WmiModel model, List<PenStrokeModel> found) throws Exception {
        if (model instanceof PenStrokeModel) {
            found.add((PenStrokeModel) model);
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                collect(composite.getChild(i), found);
            }
        }
    }

    private static List<Point> points(PenStrokeModel stroke) throws Exception {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < stroke.getPacketCount(); i++) {
            PenStrokePacket p = stroke.getPacket(i);
            points.add(new Point((int) p.x, (int) p.y));
        }
        return points;
    }

    private static Object attribute(PenStrokeModel stroke, String key) throws Exception {
        WmiAttributeSet attrs = stroke.getAttributesForRead();
        return attrs.getAttribute(key);
    }

    private List<WmiModel> selectedModels() throws Exception {
        return onEdt(() -> {
            WmiSelection selection = docView.getSelection();
            List<WmiModel> models = new ArrayList<>();
            if (selection instanceof WmiAggregateSelection) {
                for (Iterator it = ((WmiAggregateSelection) selection).getViewIterator(); it.hasNext();) {
                    models.add(((WmiView) it.next()).getModel());
                }
            }
            return models;
        });
    }

    private JMenuItem menuItem(int menu, String label) throws Exception {
        return onEdt(() -> {
            for (Component c : window.getJMenuBar().getMenu(menu).getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(label)) {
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

    /**
     * Runs the action on the event thread while another thread waits for the modal dialog it
     * opens and works it (on the event thread); fails if no dialog appears.
     */
    private static void whileDialogShows(Action action, Consumer<JDialog> work) throws Exception {
        AtomicReference<JDialog> seen = new AtomicReference<>();
        Thread watcher = new Thread(() -> {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && seen.get() == null) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        seen.set((JDialog) w);
                        SwingUtilities.invokeLater(() -> work.accept((JDialog) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watcher.start();
        onEdt(() -> {
            action.run();
            return null;
        });
        watcher.join();
        flush();
        assertNotNull(seen.get(), "no dialog");
        assertFalse(seen.get().isShowing());
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicReference<Error> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        fail("no button " + text);
        return null;
    }

    private static <T> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        assertFalse(all.isEmpty(), type.getName());
        return all.get(0);
    }

    private static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }
}
