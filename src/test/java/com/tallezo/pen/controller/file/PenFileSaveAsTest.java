/*
 * Tests saving and exporting by running File commands on the event thread, while watchers started
 * beforehand find the dialogs and answer them. A file chooser is answered by choosing a filter by
 * its description, setting a file and approving. An option pane is answered by clicking a labelled
 * button. The results are checked through the count of "<Stroke " in the written file, the window
 * title, the document info's file name and the document's changed flag.
 */
package com.tallezo.pen.controller.file;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.PenTestSupport;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save As, Save, Export As and the save prompt on closing, run as the menu runs them, with
 * their dialogs answered from another thread.
 */
class PenFileSaveAsTest {

    /**
     * JUnit gives each test a new temporary directory, so files written by one test never affect
     * another.
     */
    @TempDir
    File dir;

    /** As a menu item: on the event thread, on the active document view. */
    private static void run(PenDocumentView view, String name) throws Exception {
        // Unlike the edit tests, nothing checks whether the command is enabled. The watchers must
        // already be running, because the dialogs the command opens are answered only by them.
        edt(() -> {
            WmiMathDocumentView.setActiveDocumentView(view);
            WmiCommand.getCommandInstance(name).execute();
        });
    }

    /** A stroke on the input canvas, committed as the pencil commits it. */
    private static void draw(PenDocumentModel doc, float x) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                WmiModelLock.writeLock(doc, true);
                try {
                    // The document's last child is taken to be the input canvas.
                    PenCanvasModel canvas = (PenCanvasModel) doc.getChild(doc.getChildCount() - 1);
                    PenStrokeModel s = new PenStrokeModel(doc, 2, 2, Color.BLACK);
                    s.addPacket(x, 10);
                    s.addPacket(x + 20, 30);
                    ((WmiCompositeModel) canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0)).appendChild(s);
                    doc.markDirty(canvas);
                    // The "Pencil" update commits the stroke, which is what marks the document as
                    // changed since its last save.
                    doc.update("Pencil");
                } finally {
                    WmiModelLock.writeUnlock(doc);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static int strokesIn(File file) throws Exception {
        String xml = Files.readString(file.toPath());
        // The limit of -1 keeps trailing empty pieces, so pieces minus one is always the count of
        // matches. "a<Stroke b<Stroke " splits into 3 and gives 2.
        return xml.split("<Stroke ", -1).length - 1;
    }

    /** A watcher that works the component of the type in the next dialog that holds one. */
    private static <T> Future<JDialog> whenShown(Class<T> type, Consumer<? super T> action) {
        // The watcher waits for a dialog that holds at least one component of the type, then
        // passes the first one find returns to the action.
        return PenTestSupport.whenShown(d -> !findAll(d, type).isEmpty(), d -> action.accept(find(d, type)), 10000);
    }

    private static Consumer<JFileChooser> choose(File file, String filterText) {
        return chooser -> {
            // A filter is picked by a substring of its description. A null filterText keeps the
            // chooser's current filter, and if several filters match, the last one wins.
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (filterText != null && f.getDescription().contains(filterText)) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            // Approving with a selected file stands in for the user pressing the chooser's approve
            // button.
            chooser.approveSelection();
        };
    }

    private static Consumer<JOptionPane> press(String label) {
        return pane -> button(pane, label).doClick();
    }

    @Test
    void saveAsNamesTheWindowAfterTheWrittenFileAndSaveThenWritesThatFile() throws Exception {
        try (DocumentWindow window = new DocumentWindow(false)) {
            PenFrameWindow w = window.frame;
            PenDocumentView view = window.view;
            PenDocumentModel doc = window.doc;
            draw(doc, 10);
            assertTrue(doc.documentHasChangedSinceSave());

            // the user types a name without the extension
            Future<JDialog> answered = whenShown(PenFileWriteChooser.class, choose(new File(dir, "lecture"), null));
            run(view, "File.SaveAs");
            // shown waits for the watcher, so the checks below run only after the dialog was
            // answered.
            shown(answered);
            // The name was typed as "lecture", and the written file gets the ".mpn" extension.
            File written = new File(dir, "lecture.mpn");
            assertEquals(1, strokesIn(written));
            assertTrue(w.getTitle().startsWith("lecture.mpn [Server "), w.getTitle());
            assertEquals(written.getAbsolutePath(), PenDocumentManager.getDocumentInfo(view).getFileName());
            assertFalse(doc.documentHasChangedSinceSave());

            // File > Save asks nothing and rewrites the same file
            draw(doc, 60);
            run(view, "File.Save");
            // The second stroke is in the same file, and no file without the extension was
            // written.
            assertEquals(2, strokesIn(written));
            assertFalse(new File(dir, "lecture").exists());
            assertFalse(doc.documentHasChangedSinceSave());

            // Export As writes the chosen format's file but leaves the name and the unsaved change
            draw(doc, 110);
            answered = whenShown(PenFileWriteChooser.class, choose(new File(dir, "handout"), "PDF"));
            run(view, "File.ExportAs");
            shown(answered);
            // The PDF filter chosen in the chooser gives the ".pdf" extension, and all three
            // strokes are in it.
            assertEquals(3, strokesIn(new File(dir, "handout.pdf")));
            assertTrue(w.getTitle().startsWith("lecture.mpn [Server "), w.getTitle());
            // Export leaves the document marked as changed, so a later save still has something to
            // write.
            assertTrue(doc.documentHasChangedSinceSave());

            // a cancelled Save As writes nothing and keeps the name
            answered = whenShown(PenFileWriteChooser.class, JFileChooser::cancelSelection);
            run(view, "File.SaveAs");
            shown(answered);
            // The cancelled chooser left the file as the last Save wrote it, with two strokes and
            // not three.
            assertEquals(2, strokesIn(written));
            assertEquals(written.getAbsolutePath(), PenDocumentManager.getDocumentInfo(view).getFileName());
        }
    }

    @Test
    void closingAChangedUntitledWindowWithSaveGoesThroughSaveAs() throws Exception {
        // another document stays open, so closing this one never ends the program
        try (DocumentWindow keeper = new DocumentWindow(false)) {
            PenFrameWindow w = keeper.newWindow(false);
            PenDocumentManager manager = PenDocumentManager.getInstance();
            draw(w.getDocumentModel(), 10);

            // Save on an untitled document opens Save As; the window closes once the file is written
            Future<JDialog> answered = whenShown(JOptionPane.class, press("Save"));
            Future<JDialog> chosen = whenShown(PenFileWriteChooser.class, choose(new File(dir, "notes.mpn"), null));
            // The close returns true even though its answers come later, from the prompt's Save
            // button and then the Save As chooser.
            assertTrue(onEdt(() -> manager.closeDocumentWindow(w)));
            shown(answered);
            shown(chosen);
            assertEquals(1, strokesIn(new File(dir, "notes.mpn")));
            // The closed window is no longer known to the manager under its document info.
            assertNull(manager.getWindow(w.getDocumentInfo()));
        }
    }
}
