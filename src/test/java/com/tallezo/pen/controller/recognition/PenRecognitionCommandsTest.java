/*
 * Opens a document window through the test support class, picks the pencil tool, and checks the
 * Recognition menu commands and the "=" gesture. Each test draws handwriting from the training
 * samples with mouse events on the document view, then reads the models back on the event thread.
 * The recognized math is read from layer 0 of a canvas, the ink from its STROKE_LAYER, and the
 * inline controls from the canvas view that the commands use. Setup creates the window, finds its
 * first canvas and selects Pencil, in that order. Teardown closes the window, so no ink or inline
 * control is carried from one test to the next.
 */
package com.tallezo.pen.controller.recognition;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.controller.inline.PenInlinePanelControl;
import com.tallezo.pen.controller.recognition.inline.PenBoundingBoxRenderer;
import com.tallezo.pen.controller.recognition.inline.PenRecognitionResultPanelControl;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.PenHandwritingSamples;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenMicrosoftCharacterRecognizer;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.util.RuntimePlatform;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Recognition menu and the "=" gesture in a new document window, with handwriting of the
 * training samples drawn through the pencil tool by mouse events on the document view.
 */
class PenRecognitionCommandsTest {

    /**
     * The window under test. It is created anew before each test and closed after it.
     */
    private DocumentWindow w;
    /**
     * The first canvas of the document (index 0). The text test is the only one that draws
     * elsewhere, on a page inserted as canvas 1.
     */
    private PenCanvasModel canvas;

    @BeforeEach
    void open() throws Exception {
        w = new DocumentWindow(true);
        canvas = w.canvas(0);
        // Pencil must be active before any test draws, so that w.draw makes strokes rather than a
        // selection marquee. Tests that need a selection switch to Select and back to Pencil
        // themselves.
        click(onEdt(() -> button(find(w.frame, PenStandardToolBar.class), "Pencil")));
    }

    @AfterEach
    void close() throws Exception {
        w.close();
    }

    @Test
    void recognizeMathShowsTheMathAndBoxesAndAPickedCandidateIsParsedAgain() throws Exception {
        // An empty canvas: nothing recognized, nothing shown.
        click(menuItem("Recognize Math"));
        assertTrue(maths(canvas.getCompositeLayer(0)).isEmpty());
        assertNull(renderer());

        // The x is placed at the layout origin (60, 40), with + and y at offsets 90 and 180. The
        // later press at (80, 110) depends on this placement to land inside the x's box.
        w.draw(PenHandwritingSamples.layout(60, 40, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        click(menuItem("Recognize Math"));
        assertEquals(List.of("x+y"), maths(canvas.getCompositeLayer(0)));
        // The undo name shows that the recognition was recorded as one undoable step, named after
        // the command.
        assertEquals("Undo recognize math", w.doc.getUndoManager().getUndoName());
        assertNotNull(renderer(), "the character boxes are shown");

        // A press inside the box of the "x" opens the popup of its candidates.
        w.drag(80, 110, 80, 110, 0);
        // An absent popup is expected to come back as null (the training test asserts exactly
        // that), so this assertion fails with a readable message.
        JPopupMenu popup = openPopup();
        assertNotNull(popup, "no candidate popup");
        // The popup's children are read on the event thread. Candidate labels begin with the
        // character and a space, and the last item is "Other...".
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

        // Clicking the "y" candidate stands for a user correction. fail runs only if no item text
        // starts with "y "; the return null after it only satisfies the lambda's return type.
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
        // The picked candidate is parsed again, so x+y becomes y+y. It is recorded as a separate
        // undo step, "Undo choose character".
        assertEquals(List.of("y+y"), maths(canvas.getCompositeLayer(0)));
        assertEquals("Undo choose character", w.doc.getUndoManager().getUndoName());
        assertNotNull(renderer());
        // the ink itself stays as drawn
        assertEquals(6, strokes(canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size());
    }

    @Test
    void recognizeTextEndsLoggedWithNothingInsertedWhereTheEngineIsMissing() throws Exception {
        // This fixes which text engine is in use. Where that engine is unavailable, the command
        // must finish without changing the page.
        assertTrue(PenRecognizerFactory.getTextCharacterRecognizer() instanceof PenMicrosoftCharacterRecognizer);
        click(w.menuItem("Insert", "Page")); // the text goes onto a page
        PenCanvasModel page = w.canvas(1);
        // The strokes are checked on the page in the next assertions, so this call is what sends
        // the following drawing to canvas 1.
        w.mouseOn(page);
        w.draw(PenHandwritingSamples.layout(60, 40, "a#0@0,0", "b#0@60,0"));
        assertEquals(2, strokes(page.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size());
        // The undo name before the command is kept to show that the failed recognition adds no
        // undo step.
        String undoBefore = w.doc.getUndoManager().getUndoName();

        JMenuItem text = menuItem("Recognize Text");
        assertTrue(text.isEnabled());
        // stderr captures what the click writes to standard error, so the log can be checked per
        // platform below.
        String log = stderr(() -> click(text));
        if (!RuntimePlatform.isWindows()) {
            // The engine's loader reports itself unavailable once per run, when it is first asked.
            assertTrue(log.isEmpty() || log.contains("not available on non-Windows platforms"), log);
        }
        assertEquals(0, onEdt(() -> page.getCompositeLayer(0).getChildCount()), "nothing inserted");
        assertEquals(2, strokes(page.getCompositeLayer(PenCanvasModel.STROKE_LAYER)).size(), "ink kept");
        assertEquals(undoBefore, w.doc.getUndoManager().getUndoName());
    }

    @Test
    void commitAndGroupCommandsAreRegisteredInTheMenuAndRun() throws Exception {
        // Each command name maps to its class through WmiCommand's registry. Checking the
        // instances first separates a missing registration from a failing command.
        assertTrue(WmiCommand.getCommandInstance("Recognition.Commit") instanceof PenRecognitionCommit);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Expression") instanceof PenRecognitionGroupSelection.ExpressionGroup);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Subscript") instanceof PenRecognitionGroupSelection.SubscriptGroup);
        assertTrue(WmiCommand.getCommandInstance("Recognition.Group.Super") instanceof PenRecognitionGroupSelection.SuperscriptGroup);

        // Commit: the first collection of the ink layer is recognized and keeps its box tree; a
        // fresh collection takes its place for new ink.
        WmiCompositeModel ink = onEdt(() -> canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER));
        w.draw(PenHandwritingSamples.layout(60, 40, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        // The first child of the ink layer received the x+y strokes. It is kept so the test can
        // see it move to index 1 after Commit.
        PenStrokeCollectionModel committed = onEdt(() -> (PenStrokeCollectionModel) ink.getChild(0));
        click(menuItem("Commit Recognition"));
        // After Commit the layer has two children: a new, empty collection at index 0, and the
        // committed one at index 1. The committed one carries "rec-done" and ends with a
        // structural box model.
        onEdt(() -> {
            assertEquals(2, ink.getChildCount());
            assertSame(committed, ink.getChild(1));
            assertEquals(0, ((WmiCompositeModel) ink.getChild(0)).getChildCount());
            assertEquals("true", committed.getAttributesForRead().getAttribute("rec-done"));
            assertTrue(committed.getChild(committed.getChildCount() - 1) instanceof PenStructuralBoxModel);
            return null;
        });
        assertEquals("Undo Recognition", w.doc.getUndoManager().getUndoName());

        // Group with nothing selected: nothing changes.
        click(menuItem("Group as Expression"));
        // With no selection, grouping must leave the ink layer at its two children.
        assertEquals(2, (int) onEdt(() -> ink.getChildCount()));

        // Group as Superscript on a selection: the selected ink moves into a new, recognized
        // collection at the end of the ink layer.
        w.draw(PenHandwritingSamples.layout(60, 260, "a#0@0,0", "=#1@90,0", "b#0@180,0"));
        click(onEdt(() -> button(find(w.frame, PenStandardToolBar.class), "Select")));
        // This drag spans (30, 240) to (330, 380), enclosing the a=b row drawn from y 260 while
        // staying clear of the x+y row at y 40.
        w.drag(30, 240, 330, 380, 8);
        click(menuItem("Group as Superscript"));
        onEdt(() -> {
            // The group becomes the third child. Its four strokes are taken out of the first
            // collection, which ends up empty, and the six committed strokes stay where they were.
            assertEquals(3, ink.getChildCount());
            PenStrokeCollectionModel group = (PenStrokeCollectionModel) ink.getChild(2);
            assertEquals("true", group.getAttributesForRead().getAttribute("rec-done"));
            assertEquals(4, strokes(group).size()); // a, the two bars of "=", b
            assertEquals(0, strokes(ink.getChild(0)).size());
            assertEquals(6, strokes(committed).size(), "the committed x+y is untouched");
            return null;
        });

        // Ink drawn after these goes to the first collection, and Recognize Math takes it.
        click(onEdt(() -> button(find(w.frame, PenStandardToolBar.class), "Pencil")));
        // Drawn apart at (400, 260). Since the earlier ink is already committed or grouped,
        // Recognize Math yields just "y".
        w.draw(PenHandwritingSamples.layout(400, 260, "y#0@0,0"));
        click(menuItem("Recognize Math"));
        assertEquals(List.of("y"), maths(canvas.getCompositeLayer(0)));
    }

    @Test
    void anEqualsGestureOffersRecognizeWhichShowsTheResultPanel() throws Exception {
        // The x+y row alone must not offer the Recognize button; only the "=" drawn after it at
        // offset 270 does.
        w.draw(PenHandwritingSamples.layout(60, 80, "x#0@0,0", "+#0@90,0", "y#0@180,0"));
        assertTrue(inlineControls(PenInlinePanelControl.class).isEmpty());

        w.draw(PenHandwritingSamples.layout(60, 80, "=#0@270,0"));
        assertEquals(1, inlineControls(PenInlinePanelControl.class).size(), "the Recognize button");
        // Pressing Recognize replaces the button panel with one result panel. The math layer then
        // includes the equals sign: "x+y=".
        click(onEdt(() -> button(w.view, "Recognize")));
        assertTrue(inlineControls(PenInlinePanelControl.class).isEmpty());
        assertEquals(1, inlineControls(PenRecognitionResultPanelControl.class).size());
        // Cancel is looked up while the result panel is open, because the button belongs to that
        // panel.
        AbstractButton cancel = onEdt(() -> button(w.view, "Cancel"));
        assertEquals(List.of("x+y="), maths(canvas.getCompositeLayer(0)));

        edt(cancel::doClick);
        assertTrue(inlineControls(PenRecognitionResultPanelControl.class).isEmpty());

        // Each further "=" replaces the button.
        w.draw(PenHandwritingSamples.layout(60, 80, "=#0@270,80", "=#0@270,160"));
        // Two more "=" strokes still leave a single Recognize button, showing that each gesture
        // replaces the previous one rather than adding another.
        assertEquals(1, inlineControls(PenInlinePanelControl.class).size(), "one Recognize button");
    }

    // ---- helpers ----

    private static List<PenStrokeModel> strokes(WmiModel model) throws Exception {
        // Collects the stroke models found under the given model, using the support method models.
        return models(model, PenStrokeModel.class);
    }

    /**
     * The bounding box renderer is one of the canvas view's inline controls. null means the
     * character boxes are not shown.
     */
    private PenBoundingBoxRenderer renderer() throws Exception {
        List<PenInlineControl> found = inlineControls(PenBoundingBoxRenderer.class);
        return found.isEmpty() ? null : (PenBoundingBoxRenderer) found.get(0);
    }

    /**
     * Runs on the event thread and keeps every inline control of the active canvas view that is an
     * instance of type. The returned list is built at call time, so later changes to the view do
     * not show in it.
     */
    private List<PenInlineControl> inlineControls(Class<?> type) throws Exception {
        return onEdt(() -> {
            // Looks up the canvas view the same way the recognition commands do, so the test sees
            // the controls they add.
            PenCanvasView view = PenRecognitionCommand.getActiveCanvasView(w.view);
            List<PenInlineControl> found = new ArrayList<>();
            for (int i = 0; i < view.getInlineControlCount(); i++) {
                if (type.isInstance(view.getInlineControl(i))) {
                    found.add(view.getInlineControl(i));
                }
            }
            return found;
        });
    }

    /**
     * Items of the Recognition menu only; other menus go through w.menuItem directly.
     */
    private JMenuItem menuItem(String label) throws Exception {
        return w.menuItem("Recognition", label);
    }
}
