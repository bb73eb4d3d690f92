/*
 * Tests the Canvas Style dialog by opening it through its command and working its spinner and
 * buttons from the test thread. The fixture opens a window and inserts a page that takes the
 * caret. Edits are checked in two places: the dialog's painted preview, and the page's
 * line-spacing attribute, which is read on the event thread. The AfterEach disposes any style
 * dialog still open before closing the window, so a failed test leaves no modal dialog behind.
 */
package com.tallezo.pen.controller.format;

import static com.tallezo.pen.PenTestSupport.edt;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.controller.insert.PenInsertCommand;
import com.tallezo.pen.dialog.PenCanvasStyleEditorDialog;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Format > Canvas Style as the menu runs it: the modal dialog is opened on the event thread and
 * worked from the test thread through its controls, as a user would.
 */
class PenFormatCanvasStyleTest {

    private static final String SPACING = "canvas-grid-h-space";

    private DocumentWindow w;
    private PenDocumentModel doc;
    private PenCanvasModel page;

    /** A new document window with a page that has the caret. */
    @BeforeEach
    void openWindowWithPage() throws Exception {
        w = new DocumentWindow(true);
        w.command("Insert.Page");
        doc = w.doc;
        // The page is found from the caret, the same way the command finds the canvas it styles.
        page = PenInsertCommand.getCurrentPage(w.view);
    }

    @AfterEach
    void closeWindow() throws Exception {
        edt(() -> {
            for (Window d : Window.getWindows()) {
                if (d instanceof PenCanvasStyleEditorDialog) {
                    d.dispose();
                }
            }
        });
        w.close();
    }

    /** Runs Format > Canvas Style and waits for its dialog to show. */
    private PenCanvasStyleEditorDialog open() throws Exception {
        // invokeLater and not invokeAndWait: the modal dialog keeps execute from returning until
        // the dialog closes, so waiting for it here would stall the test thread.
        SwingUtilities.invokeLater(() -> {
            WmiMathDocumentView.setActiveDocumentView(w.view);
            WmiCommand.getCommandInstance("Format.CanvasStyle").execute();
        });
        // The dialog is polled up to 100 times with a 50 ms sleep between tries, about five
        // seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            PenCanvasStyleEditorDialog[] found = new PenCanvasStyleEditorDialog[1];
            // The window list is scanned on the event thread, and only a showing style dialog
            // counts.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof PenCanvasStyleEditorDialog && w.isShowing()) {
                        found[0] = (PenCanvasStyleEditorDialog) w;
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the canvas style dialog did not open");
    }

    /**
     * The walk is depth-first with each parent before its children, so a label comes before the
     * controls that follow it.
     */
    private static List<Component> all(Container c) {
        List<Component> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            list.add(child);
            if (child instanceof Container) {
                list.addAll(all((Container) child));
            }
        }
        return list;
    }

    /** The spinner next to the label (the field after it in its panel). */
    private static JSpinner spinner(PenCanvasStyleEditorDialog dialog, String label) {
        for (Component c : all(dialog.getContentPane())) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                List<Component> row = Arrays.asList(c.getParent().getComponents());
                // The spinner must be the component right after the label in the same parent.
                // Anything else makes this cast fail.
                return (JSpinner) row.get(row.indexOf(c) + 1);
            }
        }
        throw new AssertionError("no " + label);
    }

    private static void click(PenCanvasStyleEditorDialog dialog, String text) throws Exception {
        for (Component c : all(dialog.getContentPane())) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                // The click runs on the event thread, and invokeAndWait returns only once its
                // listeners have finished.
                SwingUtilities.invokeAndWait(() -> ((AbstractButton) c).doClick());
                return;
            }
        }
        throw new AssertionError("no " + text + " button");
    }

    private static void set(JSpinner spinner, int value) throws Exception {
        SwingUtilities.invokeAndWait(() -> spinner.setValue(value));
    }

    /** The preview as painted in the dialog. */
    private static int[] preview(PenCanvasStyleEditorDialog dialog) throws Exception {
        for (Component c : all(dialog.getContentPane())) {
            if (c.getClass().getSimpleName().equals("CanvasPreviewPanel")) {
                // The image takes the preview's current size, so the preview must already be laid
                // out with a non-zero size.
                BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
                SwingUtilities.invokeAndWait(() -> {
                    Graphics2D g = image.createGraphics();
                    c.paint(g);
                    g.dispose();
                });
                // The whole pixel array is returned, so two paints can be compared pixel by pixel.
                return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            }
        }
        throw new AssertionError("no preview");
    }

    /** Read on the event thread: while the dialog is open, that thread holds the document's lock. */
    private Object spacing() throws Exception {
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            WmiModelLock.readLock(doc, true);
            try {
                value[0] = page.getAttributesForRead().getAttribute(SPACING);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                WmiModelLock.readUnlock(doc);
            }
        });
        return value[0];
    }

    @Test
    void okAppliesTheEditedStyleToTheCaretCanvasAsOneUndoableChange() throws Exception {
        // The page starts with a line spacing of 40 before any dialog is open.
        assertEquals(40, spacing());
        PenCanvasStyleEditorDialog dialog = open();
        JSpinner lines = spinner(dialog, "Line spacing");
        // The spinner opens showing the page's current value.
        assertEquals(40, lines.getValue());
        int[] before = preview(dialog);
        set(lines, 20);
        assertFalse(Arrays.equals(before, preview(dialog)), "the preview shows the new spacing");
        assertEquals(40, spacing(), "nothing reaches the canvas before OK");

        click(dialog, "OK");
        assertFalse(dialog.isShowing());
        assertEquals(20, spacing());
        // One Undo brings the spacing back to 40, so applying the style was a single step.
        w.command("Edit.Undo");
        assertEquals(40, spacing());
    }

    @Test
    void cancelLeavesTheCanvasAndRevertRestoresTheOpeningValues() throws Exception {
        PenCanvasStyleEditorDialog dialog = open();
        set(spinner(dialog, "Line spacing"), 25);
        click(dialog, "Cancel");
        assertFalse(dialog.isShowing());
        // After Cancel, the page keeps its spacing of 40.
        assertEquals(40, spacing());

        // Reopening starts again from the page's 40, not from the 25 the cancelled dialog had.
        dialog = open();
        JSpinner lines = spinner(dialog, "Line spacing");
        int[] opening = preview(dialog);
        set(lines, 15);
        click(dialog, "Revert");
        assertEquals(40, lines.getValue());
        // Revert returns both the spinner and the preview to what they showed when the dialog
        // opened.
        assertArrayEquals(opening, preview(dialog));
        click(dialog, "OK");
        // OK after Revert applies the opening value, so the spacing stays 40.
        assertEquals(40, spacing());
    }
}
