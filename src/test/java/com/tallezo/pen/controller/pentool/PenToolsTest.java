/*
 * Drives the pen tools of a new document window as a user would, then reads the results back from
 * the stroke models on the canvas's layers, from the view's selection and from the undo manager.
 * Each test opens its own window and closes it afterwards, so strokes and tool settings start from
 * the document template. Tools are picked with the tool bar buttons, settings are changed through
 * the settings panel's Swing controls on the event dispatch thread, and mouse gestures go through
 * the window's drag and mouse helpers in canvas coordinates. The helpers turn stroke packets into
 * integer points and read stroke attributes and the current aggregate selection.
 */
package com.tallezo.pen.controller.pentool;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.dialog.WmiDialogColorSelectButton;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.component.PenEraserOptionsPanel;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.component.PenStrokeStyleEditorPanel;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pen tools as a user drives them in a new document window: the tool buttons of the tool bar,
 * the tool settings panel beside them, mouse events on the document view and Edit > Undo/Redo.
 * Points are given in the coordinates of the window's expression input canvas.
 */
class PenToolsTest {

    private DocumentWindow w;
    /**
     * The window's first canvas, the expression input canvas, in whose coordinates every gesture
     * is given.
     */
    private PenCanvasModel canvas;

    @BeforeEach
    void open() throws Exception {
        w = new DocumentWindow(true);
        canvas = w.canvas(0);
    }

    @AfterEach
    void close() throws Exception {
        w.close();
    }

    @Test
    void pencilDrawsInkOnTheStrokeLayerWithThePencilStyle() throws Exception {
        clickTool("Pencil");
        // The ten drag steps from (40, 30) to (140, 60) are far enough apart to be recorded, so
        // the stroke has at least ten packets and starts and ends on the press and release points.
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
        // The stroke is one undo step named Draw, and the document now counts as changed since it
        // was saved.
        assertEquals("Undo Draw", w.doc.getUndoManager().getUndoName());
        assertTrue(w.doc.documentHasChangedSinceSave());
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
        // A highlighter stroke is named Highlight in the undo menu, not Draw.
        assertEquals("Undo Highlight", w.doc.getUndoManager().getUndoName());
    }

    @Test
    void sizeColourAndPresetOfTheSettingsPanelChangeTheNextStroke() throws Exception {
        clickTool("Pencil");
        drag(40, 30, 140, 30, 5);
        PenStrokeStyleEditorPanel panel = find(w.frame, PenStrokeStyleEditorPanel.class);
        JSpinner size = find(panel, JSpinner.class);
        assertEquals(2, ((Number) size.getValue()).intValue()); // shows the pencil's style

        // The spinner is set on the event dispatch thread; the new width applies to the next
        // stroke only.
        onEdt(() -> {
            size.setValue(7);
            return null;
        });
        drag(40, 60, 140, 60, 5);
        WmiDialogColorSelectButton colour = find(panel, WmiDialogColorSelectButton.class);
        // The colour button is clicked, and while its chooser dialog is showing, red is set and
        // confirmed with OK.
        whileDialogShows(colour::doClick, dialog -> {
            find(dialog, JColorChooser.class).setColor(Color.RED);
            button(dialog, "OK").doClick();
        });
        drag(40, 90, 140, 90, 5);

        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(3, ink.size());
        assertEquals(2, ((Number) attribute(ink.get(0), "pen-width")).intValue()); // drawn before: unchanged
        assertEquals(7, ((Number) attribute(ink.get(1), "pen-width")).intValue());
        // The second stroke took the new width but kept the black colour; the third has both
        // changes.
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
            // The popup's closing is fired after the selection, as a user's pick from the open
            // list would fire it.
            presets.firePopupMenuWillBecomeInvisible();
            return null;
        });
        // The spinner now shows Pencil 2's width of 4, and the next stroke is drawn with Pencil
        // 2's colour and width.
        assertEquals(4, ((Number) size.getValue()).intValue());
        drag(40, 120, 140, 120, 5);
        PenStrokeModel fourth = strokes(PenCanvasModel.STROKE_LAYER).get(3);
        assertEquals(new Color(0x0000C0), attribute(fourth, "pen-color"));
        assertEquals(4, ((Number) attribute(fourth, "pen-width")).intValue());

        // The highlighter keeps a style of its own, and its list holds the highlighter styles.
        clickTool("Highlighter");
        // Switching to the highlighter shows its width of 16 in the same spinner, and its list of
        // four is two highlighter styles, the separator and Styles....
        assertEquals(16, ((Number) size.getValue()).intValue());
        onEdt(() -> {
            assertEquals(4, presets.getItemCount());
            assertEquals("Highlighter 1", ((PenStrokeStyleAttributeSet) presets.getItemAt(0)).getStyleName());
            return null;
        });
        // the document's styles themselves are untouched
        assertEquals(2f, w.doc.getPencilStyle("Pencil 1").getWidth());
        assertEquals(Color.BLACK, w.doc.getPencilStyle("Pencil 1").getColor());
    }

    @Test
    void editStrokeStylesAddsAStyleThatThePresetListThenShows() throws Exception {
        clickTool("Pencil");
        JComboBox presets = find(find(w.frame, PenStrokeStyleEditorPanel.class), JComboBox.class);
        // Five rows: three pencil styles, the separator and Styles....
        assertEquals(5, presets.getItemCount());

        // Tools > Edit Stroke Styles...: "New" copies the selected "Pencil 1" as "Pencil 4"; OK stores it.
        JMenuItem editStyles = w.menuItem("Tools", "Edit Stroke Styles...");
        whileDialogShows(editStyles::doClick, dialog -> {
            button(dialog, "New").doClick();
            button(dialog, "OK").doClick();
        });
        assertNotNull(w.doc.getPencilStyle("Pencil 4"));
        onEdt(() -> {
            // The new style is the fourth pencil style, at index 3 ahead of the separator, so the
            // list grows to six.
            assertEquals(6, presets.getItemCount());
            assertEquals("Pencil 4", ((PenStrokeStyleAttributeSet) presets.getItemAt(3)).getStyleName());
            return null;
        });

        // The list's own "Styles..." row opens the dialog too; Cancel changes nothing.
        whileDialogShows(() -> {
            // The last row is Styles..., picked and committed the same way as a preset.
            presets.setSelectedIndex(presets.getItemCount() - 1);
            presets.firePopupMenuWillBecomeInvisible();
        }, dialog -> button(dialog, "Cancel").doClick());
        assertEquals(6, presets.getItemCount());
    }

    @Test
    void eraserRemovesWholeStrokesInStrokeModeAndCutsThemInBlockMode() throws Exception {
        clickTool("Pencil");
        // Two pencil strokes across x 40 to 240, at y 40 and y 100, and one highlighter stroke at
        // y 160 give the eraser targets on both layers.
        drag(40, 40, 240, 40, 20);
        drag(40, 100, 240, 100, 20);
        clickTool("Highlighter");
        drag(40, 160, 240, 160, 20);

        clickTool("Eraser");
        PenEraserOptionsPanel options = find(w.frame, PenEraserOptionsPanel.class);
        JComboBox mode = find(options, JComboBox.class);
        JSpinner size = find(options, JSpinner.class);
        onEdt(() -> {
            mode.setSelectedIndex(1); // Stroke
            mode.firePopupMenuWillBecomeInvisible();
            // Size 8 is the eraser size for the press below and for the block cut that follows.
            size.setValue(8);
            return null;
        });
        // A press that touches the first stroke takes it all; the others stay.
        drag(100, 36, 100, 36, 0);
        List<PenStrokeModel> ink = strokes(PenCanvasModel.STROKE_LAYER);
        assertEquals(1, ink.size());
        assertEquals(100, points(ink.get(0)).get(0).y);
        assertEquals("Undo Erase", w.doc.getUndoManager().getUndoName());

        // Block mode: a drag down across the other two strokes cuts a gap out of each.
        onEdt(() -> {
            mode.setSelectedIndex(0); // Block
            mode.firePopupMenuWillBecomeInvisible();
            return null;
        });
        // The vertical drag at x 120 from y 80 to y 180 crosses the stroke at y 100 and the
        // highlighter at y 160.
        drag(120, 80, 120, 180, 10);
        for (int layer : new int[] {PenCanvasModel.STROKE_LAYER, PenCanvasModel.HILITE_LAYER}) {
            List<PenStrokeModel> pieces = strokes(layer);
            assertEquals(2, pieces.size(), "layer " + layer);
            List<Point> left = points(pieces.get(0));
            List<Point> right = points(pieces.get(1));
            // Each stroke splits into a left piece from x 40 that ends before 120 and a right
            // piece that starts past 128 and ends at 240, a gap of more than 8 along the eraser's
            // path.
            assertEquals(40, left.get(0).x);
            assertTrue(left.get(left.size() - 1).x < 120, left.toString());
            assertTrue(right.get(0).x > 128, right.toString());
            assertEquals(240, right.get(right.size() - 1).x);
        }
        // the pieces keep the highlighter's look
        assertEquals(new Color(0xFFFF00), attribute(strokes(PenCanvasModel.HILITE_LAYER).get(1), "pen-color"));

        // Typing S in the closed mode list picks Stroke: a press takes a whole piece.
        onEdt(() -> mode.selectWithKeyChar('S'));
        // (60, 100) lies on the left piece of the y 100 stroke; that piece goes whole, leaving the
        // right piece as the layer's one stroke.
        drag(60, 100, 60, 100, 0);
        assertEquals(1, strokes(PenCanvasModel.STROKE_LAYER).size());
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
        // With nothing selected, the view's selection is null rather than an empty selection.
        assertNull(w.view.getSelection());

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
        assertEquals("Undo Move Stroke", w.doc.getUndoManager().getUndoName());

        // Undo through the Edit menu puts the first stroke back at (40, 40).
        w.menuItem("Edit", "Undo").doClick();
        flush();
        assertEquals(new Point(40, 40), points(strokes(PenCanvasModel.STROKE_LAYER).get(0)).get(0));

        // Released above the canvas, the selection moves no further than the canvas's top edge.
        drag(30, 30, 160, 110, 6);
        // A drag of (0, -90) would take the first stroke from y 40 to y -50; the move is clamped,
        // so the stroke stops at y 0.
        drag(90, 40, 90, -50, 6);
        assertEquals(new Point(40, 0), points(strokes(PenCanvasModel.STROKE_LAYER).get(0)).get(0));
    }

    @Test
    void editUndoAndRedoTakeBackAndRestoreAStrokeAndAnErasure() throws Exception {
        clickTool("Pencil");
        drag(40, 40, 240, 40, 10);
        drag(40, 100, 240, 100, 10);
        // Undo removes only the latest stroke, and Redo puts it back.
        w.menuItem("Edit", "Undo").doClick();
        flush();
        assertEquals(1, strokes(PenCanvasModel.STROKE_LAYER).size());
        w.menuItem("Edit", "Redo").doClick();
        flush();
        assertEquals(2, strokes(PenCanvasModel.STROKE_LAYER).size());

        // One drag of the stroke eraser across both strokes is one undo step.
        clickTool("Eraser");
        onEdt(() -> {
            JComboBox mode = find(find(w.frame, PenEraserOptionsPanel.class), JComboBox.class);
            // Index 1 is Stroke mode, as in the eraser test.
            mode.setSelectedIndex(1);
            mode.firePopupMenuWillBecomeInvisible();
            return null;
        });
        // The drag at x 100 from y 20 to y 120 crosses both strokes, at y 40 and y 100, within one
        // gesture.
        drag(100, 20, 100, 120, 10);
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());
        w.menuItem("Edit", "Undo").doClick();
        flush();
        assertEquals(2, strokes(PenCanvasModel.STROKE_LAYER).size());
        w.menuItem("Edit", "Redo").doClick();
        flush();
        assertTrue(strokes(PenCanvasModel.STROKE_LAYER).isEmpty());
        // The first undo restores both erased strokes; the second takes back the second drawing,
        // leaving the stroke at y 40.
        w.menuItem("Edit", "Undo").doClick();
        w.menuItem("Edit", "Undo").doClick();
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
            // A press, drag and release with button 3 leave the stroke layer empty: only the left
            // button draws.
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
        // The press at (50, 50), the recorded (51, 51) and the release at (52, 52) are the only
        // packets; (51, 50) is absent.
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
        // The press and drag with no release left a stroke in progress; choosing the eraser
        // completes it as the third stroke.
        clickTool("Eraser");
        assertEquals(3, strokes(PenCanvasModel.STROKE_LAYER).size());
    }

    // ---- helpers ----

    private void clickTool(String label) throws Exception {
        // The window is activated, then the button is found by its label on the event dispatch
        // thread and clicked.
        w.activate();
        click(onEdt(() -> button(find(w.frame, PenStandardToolBar.class), label)));
    }

    private void drag(int x0, int y0, int x1, int y1, int steps) throws Exception {
        w.drag(x0, y0, x1, y1, steps);
    }

    private void mouse(int id, int x, int y, int modifiers, int button) {
        w.mouse(id, x, y, modifiers, button);
    }

    private List<PenStrokeModel> strokes(int layer) throws Exception {
        // Collects the PenStrokeModel children of the given layer of the canvas, on the event
        // dispatch thread.
        return onEdt(() -> models(canvas.getCompositeLayer(layer), PenStrokeModel.class));
    }

    private PenStrokeModel stroke(int layer, int index) throws Exception {
        return strokes(layer).get(index);
    }

    private static List<Point> points(PenStrokeModel stroke) throws Exception {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < stroke.getPacketCount(); i++) {
            PenStrokePacket p = stroke.getPacket(i);
            // Packet coordinates are cast to int, which drops any fraction, so comparisons are
            // made in whole pixels.
            points.add(new Point((int) p.x, (int) p.y));
        }
        return points;
    }

    private static Object attribute(PenStrokeModel stroke, String key) throws Exception {
        // Returns the raw attribute value, so callers cast it to Number or compare it with a
        // Color.
        WmiAttributeSet attrs = stroke.getAttributesForRead();
        return attrs.getAttribute(key);
    }

    private List<WmiModel> selectedModels() throws Exception {
        return onEdt(() -> {
            WmiSelection selection = w.view.getSelection();
            List<WmiModel> models = new ArrayList<>();
            // Only an aggregate selection yields models; a null or any other selection gives an
            // empty list.
            if (selection instanceof WmiAggregateSelection) {
                for (Iterator it = ((WmiAggregateSelection) selection).getViewIterator(); it.hasNext();) {
                    models.add(((WmiView) it.next()).getModel());
                }
            }
            return models;
        });
    }
}
