/*
 * Starts the character training window through PenTrainingAppDriver, built from SYMBOLS and
 * ALIASES, and checks its commands. Each test draws strokes, presses a canvas's Train / Recognize
 * button or picks menu items, then reads canvas attributes, printed output and the counts of the
 * trained feature matrix. Every test opens the driver in try-with-resources, so its close runs at
 * the end even when an assertion fails. counts reads the static training controller of
 * PenCharacterTrainingApp, which reflects the app started by the current test. The last test also
 * trains the shared math recognizer, so it loads the shipped database back into it in finally, for
 * the tests that run after it.
 */
package com.tallezo.pen.controller.training;

import static com.tallezo.pen.controller.training.PenTrainingAppDriver.ALIASES;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.CIRCLE;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.LINE;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.SYMBOLS;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.VLINE;
import static com.tallezo.pen.PenTestSupport.click;
import static com.tallezo.pen.PenTestSupport.find;
import static com.tallezo.pen.PenTestSupport.onEdt;
import static com.tallezo.pen.PenTestSupport.openPopup;
import static com.tallezo.pen.PenTestSupport.stderr;
import static com.tallezo.pen.PenTestSupport.stdout;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.candidates;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.PenTestSupport;
import com.tallezo.pen.application.PenCharacterTrainingApp;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;
import com.tallezo.pen.view.PenStrokeView;
import com.tallezo.util.ResourceLoader;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The training window's jobs as PenCharacterTrainingApp starts it (with a small character table):
 * the Train / Recognize button of a training canvas, Insert > Training Canvas, and the Training
 * menu's Train All, Prune, confusion-matrix files, Draw Packet Details and Train Selection as
 * Character.
 */
class PenTrainingCommandsTest {

    private static final Set<String> TABLE = Set.of("a", "c", "x", "\u2260");

    /**
     * JUnit makes a fresh temporary directory for each test and removes it afterwards. The matrix
     * files are written here.
     */
    @TempDir
    File dir;

    /** label -> count of the trained feature matrix (the first matrix of the composite data). */
    private static Map<String, Integer> counts() {
        // Reads the data of the controller the driver started. The cast assumes composite data
        // whose slot 0 holds the confusion matrix.
        PenRecognitionData data = PenCharacterTrainingApp.trainingController.getRecognitionData();
        return PenTrainingAppDriver.counts((PenConfusionMatrix) ((PenCompositeRecognizerData) data).data[0]);
    }

    @Test
    void trainTrainsTheSampleAddsACanvasAndRecognizeMarksTheLabelAndPrintsTheTally() throws Exception {
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            PenTrainingCanvasModel first = app.canvas(0);
            String label = app.label(first);
            assertTrue(TABLE.contains(label), label);
            // A canvas carries its training details attribute as soon as the window shows it.
            assertNotNull(app.attribute(first, "training-details"));
            assertEquals("Train", app.button(first).getText());

            // Train on the empty canvas trains nothing, so the button stays Train.
            app.press(first);
            // The button text reflects the canvas state: it stays Train until a sample with ink
            // has been trained.
            assertEquals("Train", app.button(first).getText());
            assertEquals(1, app.canvases().size());

            // The circle is counted once under the canvas label and "_training-done" is set.
            // Because this was the last canvas, a second canvas with a different table label is
            // added.
            app.draw(first, CIRCLE);
            app.press(first);
            assertEquals(Boolean.TRUE, app.attribute(first, "_training-done"));
            assertEquals(Map.of(label, 1), counts());
            List<PenTrainingCanvasModel> canvases = app.canvases();
            assertEquals(2, canvases.size());
            assertTrue(TABLE.contains(app.label(canvases.get(1))));
            assertNotEquals(label, app.label(canvases.get(1)));
            assertEquals("Recognize", app.button(first).getText());

            // press returns what was printed. On a trained canvas it recognizes: results[0] is the
            // best candidate, and index 0 marks it as correct. The tally line holds the label and
            // its code point (label.charAt(0) as an int), followed by three fields of 1 for this
            // single try.
            String out = app.press(first);
            String[] results = (String[]) app.attribute(first, "__rec_results");
            assertEquals(0, app.attribute(first, "__rec_results_correct_index"));
            assertEquals(label, results[0]);
            assertTrue(out.contains("TALLY\n" + label + "\t" + (int) label.charAt(0) + "\t1\t1\t1\n"), out);
            assertTrue(out.contains("rate: 1/1 (100%)"), out);
            // recognizing is not training: nothing more was counted, no canvas was added
            assertEquals(Map.of(label, 1), counts());
            assertEquals(2, app.canvases().size());

            // With its strokes erased, Recognize does nothing.
            onEdt(() -> {
                // The model lock is taken for writing around the removal and the update. Unlocking
                // in finally keeps the document usable if the removal throws.
                WmiModelLock.writeLock(app.doc, true);
                try {
                    WmiCompositeModel ink = (WmiCompositeModel) first.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0);
                    ink.removeChildren(0, ink.getChildCount());
                    app.doc.update("erase");
                } finally {
                    WmiModelLock.writeUnlock(app.doc);
                }
                return null;
            });
            // An empty string means nothing was printed, so recognition did not run on the emptied
            // canvas.
            assertEquals("", app.press(first));
        }
    }

    @Test
    void insertAddsCanvasesAndTrainAllTrainsEachUntrainedOneOnce() throws Exception {
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            // Two canvases get ink and the third is left without any, so Train All has one
            // untrained canvas that it must skip.
            app.draw(app.canvas(0), CIRCLE);
            app.menu("Insert", "Training Canvas");
            assertEquals(2, app.canvases().size());
            app.draw(app.canvas(1), LINE);
            app.menu("Insert", "Training Canvas");
            List<PenTrainingCanvasModel> canvases = app.canvases();
            assertEquals(3, canvases.size());

            app.menu("Training", "Train All");
            // Train All counts one sample for each of the first two labels and marks those
            // canvases trained. It adds no canvas, so there are still three.
            assertEquals(Map.of(app.label(canvases.get(0)), 1, app.label(canvases.get(1)), 1), counts());
            assertEquals(Boolean.TRUE, app.attribute(canvases.get(1), "_training-done"));
            assertNotEquals(Boolean.TRUE, app.attribute(canvases.get(2), "_training-done")); // no ink
            assertEquals(3, app.canvases().size());

            // Train on a canvas that is not the last adds no canvas, and a trained one is not trained
            // again, neither by its button nor by Train All after its results were shown
            app.press(canvases.get(0));
            // canvas 0 was already trained by Train All, so its first press only recognizes and
            // the button stays Recognize.
            assertEquals("Recognize", app.button(canvases.get(0)).getText());
            app.press(canvases.get(0));
            assertNotNull(app.attribute(canvases.get(0), "__rec_results"));
            app.menu("Training", "Train All");
            assertEquals(3, app.canvases().size());
            // The sum stays at 2, one per trained canvas. Neither the presses nor the second Train
            // All counted anything again.
            assertEquals(2, counts().values().stream().mapToInt(Integer::intValue).sum());
        }
    }

    @Test
    void pruneRemovesSamplesWhoseLabelIsNotInTheTable() throws Exception {
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            app.menu("Insert", "Training Canvas");
            app.menu("Insert", "Training Canvas");
            List<PenTrainingCanvasModel> canvases = app.canvases();
            // samples from elsewhere: one label outside the table, one given as the Unicode
            // character of a table entry (matched through its entity name)
            onEdt(() -> {
                WmiModelLock.writeLock(app.doc, true);
                try {
                    canvases.get(1).addAttribute("training-data", "q");
                    canvases.get(2).addAttribute("training-data", "\u2260");
                    app.doc.update("labels");
                } finally {
                    WmiModelLock.writeUnlock(app.doc);
                }
                return null;
            });

            // stdout captures the report Prune prints for each canvas. Canvas 0 keeps the table
            // label it was given.
            String out = stdout(() -> app.menu("Training", "Prune"));
            assertEquals(List.of(canvases.get(0), canvases.get(2)), app.canvases());
            assertTrue(out.contains("*** Deleting: ch=q "), out);
            assertTrue(out.contains("     Keeping: ch=ne en=ne"), out);

            // nothing left to remove: the document stays as it is (the command beeps)
            out = stdout(() -> app.menu("Training", "Prune"));
            // A second Prune finds nothing outside the table, so the canvases stay and no Deleting
            // line is printed.
            assertEquals(List.of(canvases.get(0), canvases.get(2)), app.canvases());
            assertFalse(out.contains("Deleting"), out);
        }
    }

    /**
     * Save / Open Confusion Matrix and Export / Import XML Confusion Matrix through their file
     * choosers: after a conflicting sample changed the recognition, reading the file back into the
     * recognizer in use gives the recognition of the time of saving again.
     */
    @Test
    void savedAndExportedMatricesReadBackGiveTheSameRecognition() throws Exception {
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            // A circle trains canvas 0, and a horizontal plus a vertical line train canvas 1.
            // Their candidate lists, read after recognizing, are the reference for the state that
            // is saved.
            app.draw(app.canvas(0), CIRCLE);
            app.press(app.canvas(0));
            app.draw(app.canvas(1), LINE);
            app.draw(app.canvas(1), VLINE);
            app.press(app.canvas(1));
            String circle = candidates(app.press(app.canvas(0)));
            String cross = candidates(app.press(app.canvas(1)));

            // Both files get the base name "m"; the commands add ".confusionmatrix" and ".xml", as
            // the checks below expect.
            app.menuWithFile("Training", "Save Confusion Matrix...", new File(dir, "m"));
            app.menuWithFile("Training", "Export XML Confusion Matrix...", new File(dir, "m"));
            File saved = new File(dir, "m.confusionmatrix");
            File xml = new File(dir, "m.xml");
            assertTrue(saved.isFile() && xml.isFile());
            assertTrue(Files.readString(xml.toPath()).contains("<composite-data>"));

            // A circle under canvas 2's label conflicts with canvas 0, so canvas 0's candidates
            // change. Opening the saved file must restore the earlier candidates for both
            // canvases.
            app.draw(app.canvas(2), CIRCLE); // the same shape under another label
            app.press(app.canvas(2));
            assertNotEquals(circle, candidates(app.press(app.canvas(0))));
            app.menuWithFile("Training", "Open Confusion Matrix...", saved);
            assertEquals(circle, candidates(app.press(app.canvas(0))));
            assertEquals(cross, candidates(app.press(app.canvas(1))));

            // The same check for XML: a further circle on canvas 3 changes the result, and
            // importing the XML file brings back the saved recognition.
            app.draw(app.canvas(3), CIRCLE);
            app.press(app.canvas(3));
            String changed = candidates(app.press(app.canvas(0)));
            assertNotEquals(circle, changed);
            app.menuWithFile("Training", "Import XML Confusion Matrix...", xml);
            assertEquals(circle, candidates(app.press(app.canvas(0))));
            assertEquals(cross, candidates(app.press(app.canvas(1))));

            // a file that holds no matrix is reported and leaves the recognizer as it is
            File bad = new File(dir, "bad.xml");
            Files.writeString(bad.toPath(), "<?xml version=\"1.0\"?><notes/>");
            File badNative = new File(dir, "bad.confusionmatrix");
            Files.writeString(badNative.toPath(), "not serialized data");
            // Neither bad file may replace the matrix just imported, so canvas 0 must still give
            // the saved candidates.
            app.menuWithFile("Training", "Import XML Confusion Matrix...", bad);
            app.menuWithFile("Training", "Open Confusion Matrix...", badNative);
            assertEquals(circle, candidates(app.press(app.canvas(0))));
        }
    }

    @Test
    void drawPacketDetailsTogglesItsCheckMarkAndMarksThePacketsOfTheStrokes() throws Exception {
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            // The packet flag is static in PenStrokeView. It is cleared first so the reference
            // painting is plain, whatever an earlier test left set.
            PenStrokeView.setDrawPacketDetails(false);
            app.draw(app.canvas(0), LINE);
            int[] plain = paint(app);
            JMenuItem item = app.menuItem("Training", "Draw Packet Details");
            // The item's parent is the Training menu's popup, whose invoker is the JMenu. Its menu
            // listeners are called directly below in place of opening the menu.
            JMenu menu = onEdt(() -> (JMenu) ((javax.swing.JPopupMenu) item.getParent()).getInvoker());
            // Two rounds: the first toggle turns the flag on, the second turns it off again.
            for (boolean expected : new boolean[] {true, false}) {
                app.menu("Training", "Draw Packet Details");
                assertEquals(expected, PenStrokeView.drawPacketDetails());
                onEdt(() -> {
                    item.setSelected(!expected); // whatever the item shows, opening the menu reads the flag
                    for (MenuListener l : menu.getMenuListeners()) {
                        l.menuSelected(new MenuEvent(menu));
                    }
                    return null;
                });
                assertEquals(expected, item.isSelected());
                int[] painted = paint(app);
                if (expected) {
                    // Marked packets show as pure red pixels, counted by red. With the flag off,
                    // the painting must match the plain one pixel for pixel.
                    assertTrue(red(painted) > red(plain), "the packets are marked");
                } else {
                    assertArrayEquals(plain, painted, "the marks are gone");
                }
            }
        }
    }

    /**
     * Train Selection as Character: nothing selected does nothing; two selected strokes open the
     * candidate popup at the selection, and a pick adds one sample to the math recognizer.
     */
    @Test
    void trainSelectionAsCharacterAddsThePickedCharacterOfTheSelectedStrokes() throws Exception {
        // The math recognizer is shared beyond this test, so it is fetched before the driver and
        // restored in finally.
        PenCharacterRecognizer recognizer = PenRecognizerFactory.getMathCharacterRecognizer();
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            app.draw(app.canvas(0), LINE);
            app.draw(app.canvas(0), VLINE);
            // total sums the counts of the first matrix; one pick must raise it by exactly one.
            int before = total(recognizer);
            // With Pencil still active nothing is selected, so the command must write no error and
            // open no popup.
            String err = stderr(() -> app.menu("Training", "Train Selection as Character"));
            assertTrue(err.isEmpty(), err);
            assertNull(openPopup());

            click(onEdt(() -> PenTestSupport.button(find(app.window, PenStandardToolBar.class), "Select")));
            app.draw(app.canvas(0), new int[] {40, 130, 200, 270}); // a marquee around both strokes
            app.menu("Training", "Train Selection as Character");
            JPopupMenu popup = openPopup();
            assertNotNull(popup, "no candidate popup");
            // The popup is shown by the document view that holds the selection.
            assertSame(app.view, popup.getInvoker());
            JMenuItem first = onEdt(() -> (JMenuItem) popup.getComponent(0));
            // The candidate text begins with the character before its first space. That character
            // must appear in the printed classification line.
            String character = first.getText().substring(0, first.getText().indexOf(' '));
            String out = stdout(() -> click(first));
            assertTrue(out.contains("Adding classification: " + character), out);
            assertEquals(before + 1, total(recognizer));
        } finally {
            // the recognizer is shared: put its shipped database back
            recognizer.setDatabase(PenRecognitionDataStore.loadFromSerializedResource(
                    ResourceLoader.getResourceAsStream(PenCharacterRecognizerFactory.DEFAULT_DATABASE)));
        }
    }

    /**
     * Sums all sample counts of the first matrix of the recognizer's composite data, read at call
     * time.
     */
    private static int total(PenCharacterRecognizer recognizer) {
        PenRecognitionData data = ((PenCompositeRecognizerData) recognizer.getDatabase()).data[0];
        return PenTrainingAppDriver.counts((PenConfusionMatrix) data).values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The pixels of the document view as it paints itself. */
    private static int[] paint(PenTrainingAppDriver app) throws Exception {
        // Paints on the event thread into an RGB image of the view's current size. getRGB returns
        // width times height values, row by row.
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(app.view.getWidth(), app.view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            app.view.paint(g);
            g.dispose();
            return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        });
    }

    private static long red(int[] pixels) {
        // Masks off the top byte and counts only pixels exactly equal to 0xff0000. Any other shade
        // of red is not counted.
        return Arrays.stream(pixels).filter(p -> (p & 0xffffff) == 0xff0000).count();
    }
}
