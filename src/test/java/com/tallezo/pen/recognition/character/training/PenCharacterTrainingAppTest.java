/*
 * Drives the training window through PenTrainingAppDriver, drawing a shape on a canvas and
 * pressing the canvas to train it. The first test opens the confusion-matrix window and reads
 * per-label counts out of its table. It checks that the table follows later training and that
 * repeating the command raises the same window. The second test saves the training document into a
 * fresh folder under the test-class root, beside a files.properties that names it. It then trains
 * the batch trainer from that folder and checks every confusion matrix in the result.
 */
package com.tallezo.pen.recognition.character.training;

import static com.tallezo.pen.controller.training.PenTrainingAppDriver.ALIASES;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.CIRCLE;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.LINE;
import static com.tallezo.pen.controller.training.PenTrainingAppDriver.SYMBOLS;
import static com.tallezo.pen.PenTestSupport.find;
import static com.tallezo.pen.PenTestSupport.flush;
import static com.tallezo.pen.PenTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.pen.controller.training.PenTrainingAppDriver;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The training window's confusion-matrix window and its training document as File > Save writes
 * it, which the batch trainer's -p path reads and trains from.
 */
class PenCharacterTrainingAppTest {

    /**
     * Reads the frames on the event dispatch thread. Frame.getFrames also returns frames that are
     * no longer displayed, so only showing ones titled "Confusion Matrix" are kept.
     */
    private static List<JFrame> matrixWindows() throws Exception {
        return onEdt(() -> {
            List<JFrame> list = new ArrayList<>();
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Confusion Matrix".equals(f.getTitle())) {
                    list.add((JFrame) f);
                }
            }
            return list;
        });
    }

    /** The table's labels (column names after the first) with the sum of their counts. */
    private static Map<String, Integer> shown(JTable table) throws Exception {
        // Column 0 is skipped, and any cell that is not an Integer is ignored; for example, a
        // column "o" with cells 1 and null yields o=1.
        return onEdt(() -> {
            Map<String, Integer> counts = new TreeMap<>();
            for (int c = 1; c < table.getColumnCount(); c++) {
                for (int r = 0; r < table.getRowCount(); r++) {
                    Object v = table.getValueAt(r, c);
                    if (v instanceof Integer) {
                        counts.merge(table.getColumnName(c), (Integer) v, Integer::sum);
                    }
                }
            }
            return counts;
        });
    }

    @Test
    void confusionMatrixWindowShowsWhatWasTrainedAndFollowsTraining() throws Exception {
        // Try-with-resources closes the application even when an assertion fails.
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            app.draw(app.canvas(0), CIRCLE);
            app.press(app.canvas(0));
            app.draw(app.canvas(1), LINE);
            app.press(app.canvas(1));
            // The labels are read from the driver after training, so the expected maps use
            // whatever label each canvas got.
            String a = app.label(app.canvas(0));
            String b = app.label(app.canvas(1));

            app.menu("Training", "Show Confusion Matrix Window");
            List<JFrame> windows = matrixWindows();
            assertEquals(1, windows.size());
            JTable table = find(windows.get(0).getContentPane(), JTable.class);
            assertEquals(Map.of(a, 1, b, 1), shown(table));
            // One table row per training observation, so two presses give two rows.
            assertEquals(2, (int) onEdt(table::getRowCount)); // two observations

            app.draw(app.canvas(2), CIRCLE);
            app.press(app.canvas(2));
            // The table is read only after flush returns, because the third press updates an
            // already open window.
            flush();
            assertEquals(Map.of(a, 1, b, 1, app.label(app.canvas(2)), 1), shown(table));

            // the command raises the window it opened instead of building another
            app.menu("Training", "Show Confusion Matrix Window");
            // List equality needs the very same frame object and no second showing matrix window.
            assertEquals(windows, matrixWindows());
        }
    }

    @Test
    void savedTrainingDocumentTrainsTheBatchTrainer() throws Exception {
        // The directory holding this test class on the classpath, so a folder made inside it can
        // be reached by the trainer through a classpath-relative path.
        File root = new File(PenCharacterTrainingAppTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The nanoTime part gives each run its own folder; the trailing slash makes it usable as
        // the trainer's path prefix.
        String path = "samples" + System.nanoTime() + "/";
        File dir = new File(root, path);
        assertTrue(dir.mkdirs());
        try (PenTrainingAppDriver app = new PenTrainingAppDriver(SYMBOLS, ALIASES)) {
            app.draw(app.canvas(0), CIRCLE);
            app.press(app.canvas(0));
            app.draw(app.canvas(1), LINE);
            app.press(app.canvas(1));
            Map<String, Integer> expected = Map.of(app.label(app.canvas(0)), 1, app.label(app.canvas(1)), 1);

            // File > Save of a document without a name asks for one (Save As)
            app.menuWithFile("File", "Save", new File(dir, "samples"));
            assertTrue(new File(dir, "samples.mpn").isFile());
            // The property lists the training documents by name, without extension, for the
            // trainer to read from this folder.
            Files.writeString(new File(dir, "files.properties").toPath(), "character.training.files=samples\n");

            PenCharacterBatchTrainer trainer = new PenCharacterBatchTrainer();
            trainer.setTrainingInputFilePath(path);
            trainer.trainCharacterRecognizer();
            PenCompositeRecognizerData data = (PenCompositeRecognizerData) trainer.getDatabase();
            // Each entry of the composite's data array is a confusion matrix, and every one of
            // them must hold exactly the two trained labels, once each.
            for (int i = 0; i < data.data.length; i++) {
                // the empty third canvas trains nothing
                assertEquals(expected, PenTrainingAppDriver.counts((PenConfusionMatrix) data.data[i]), "matrix " + i);
            }
        } finally {
            // Files are deleted first because File.delete removes only empty directories.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }
}
