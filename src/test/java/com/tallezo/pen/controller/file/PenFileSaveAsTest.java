package com.tallezo.pen.controller.file;

import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.controller.PenCommand;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save As, Save, Export As and the save prompt on closing, run as the menu runs them, with
 * their dialogs answered from another thread.
 */
class PenFileSaveAsTest {

    @TempDir
    File dir;

    private final ExecutorService driver = Executors.newCachedThreadPool();

    @AfterEach
    void stopDriver() {
        driver.shutdownNow();
    }

    private static WmiCommand command(String name) {
        if (WmiCommand.getCommandInstance(name) == null) {
            PenCommand.loadCommands();
        }
        return WmiCommand.getCommandInstance(name);
    }

    /** As a menu item: on the event thread, on the active document view. */
    private static void run(PenDocumentView view, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            WmiMathDocumentView.setActiveDocumentView(view);
            command(name).execute();
        });
    }

    private static PenFrameWindow newWindow() throws Exception {
        PenFrameWindow[] frame = new PenFrameWindow[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = PenDocumentManager.getInstance().createDocumentWindow(false, true));
        return frame[0];
    }

    private static void dispose(PenFrameWindow... frames) throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(frames).filter(f -> f != null).forEach(Window::dispose));
    }

    /** A stroke on the input canvas, committed as the pencil commits it. */
    private static void draw(PenDocumentModel doc, float x) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                WmiModelLock.writeLock(doc, true);
                try {
                    PenCanvasModel canvas = (PenCanvasModel) doc.getChild(doc.getChildCount() - 1);
                    PenStrokeModel s = new PenStrokeModel(doc, 2, 2, Color.BLACK);
                    s.addPacket(x, 10);
                    s.addPacket(x + 20, 30);
                    ((WmiCompositeModel) canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0)).appendChild(s);
                    doc.markDirty(canvas);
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
        return xml.split("<Stroke ", -1).length - 1;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * From another thread: waits for a shown dialog that holds a component of the type and acts on
     * it on the event thread; if the action fails, the dialog is closed so that nothing hangs.
     */
    private <T> Future<?> whenShown(Class<T> type, Consumer<? super T> action) {
        return driver.submit(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    T found = (w instanceof JDialog && w.isShowing()) ? find(w, type) : null;
                    if (found != null) {
                        try {
                            SwingUtilities.invokeAndWait(() -> action.accept(found));
                        } catch (Exception e) {
                            SwingUtilities.invokeLater(() -> w.setVisible(false));
                            throw e;
                        }
                        return null;
                    }
                }
                Thread.sleep(30);
            }
            throw new AssertionError("no dialog with a " + type.getSimpleName());
        });
    }

    private static Consumer<JFileChooser> choose(File file, String filterText) {
        return chooser -> {
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (filterText != null && f.getDescription().contains(filterText)) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    private static Consumer<JOptionPane> press(String label) {
        return pane -> {
            AbstractButton button = findButton(pane, label);
            assertNotNull(button, label);
            button.doClick();
        };
    }

    private static AbstractButton findButton(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void saveAsNamesTheWindowAfterTheWrittenFileAndSaveThenWritesThatFile() throws Exception {
        PenFrameWindow w = null;
        try {
            w = newWindow();
            PenDocumentView view = w.getDocumentView();
            PenDocumentModel doc = w.getDocumentModel();
            draw(doc, 10);
            assertTrue(doc.documentHasChangedSinceSave());

            // the user types a name without the extension
            Future<?> answered = whenShown(PenFileWriteChooser.class, choose(new File(dir, "lecture"), null));
            run(view, "File.SaveAs");
            answered.get(10, TimeUnit.SECONDS);
            File written = new File(dir, "lecture.mpn");
            assertEquals(1, strokesIn(written));
            assertTrue(w.getTitle().startsWith("lecture.mpn [Server "), w.getTitle());
            assertEquals(written.getAbsolutePath(), PenDocumentManager.getDocumentInfo(view).getFileName());
            assertFalse(doc.documentHasChangedSinceSave());

            // File > Save asks nothing and rewrites the same file
            draw(doc, 60);
            run(view, "File.Save");
            assertEquals(2, strokesIn(written));
            assertFalse(new File(dir, "lecture").exists());
            assertFalse(doc.documentHasChangedSinceSave());

            // Export As writes the chosen format's file but leaves the name and the unsaved change
            draw(doc, 110);
            answered = whenShown(PenFileWriteChooser.class, choose(new File(dir, "handout"), "PDF"));
            run(view, "File.ExportAs");
            answered.get(10, TimeUnit.SECONDS);
            assertEquals(3, strokesIn(new File(dir, "handout.pdf")));
            assertTrue(w.getTitle().startsWith("lecture.mpn [Server "), w.getTitle());
            assertTrue(doc.documentHasChangedSinceSave());

            // a cancelled Save As writes nothing and keeps the name
            answered = whenShown(PenFileWriteChooser.class, JFileChooser::cancelSelection);
            run(view, "File.SaveAs");
            answered.get(10, TimeUnit.SECONDS);
            assertEquals(2, strokesIn(written));
            assertEquals(written.getAbsolutePath(), PenDocumentManager.getDocumentInfo(view).getFileName());
        } finally {
            dispose(w);
        }
    }

    @Test
    void closingAChangedWindowAsksToSaveAndSaveGoesThroughSaveAs() throws Exception {
        PenFrameWindow keeper = null;
        PenFrameWindow w = null;
        try {
            // the program registers its commands at start; the prompt's Save finds Save As there
            assertNotNull(command("File.SaveAs"));
            // another document stays open, so closing this one never ends the program
            keeper = newWindow();
            w = newWindow();
            PenFrameWindow window = w;
            PenDocumentModel doc = w.getDocumentModel();
            PenDocumentManager manager = PenDocumentManager.getInstance();
            boolean[] closed = new boolean[1];

            // unchanged since it was made: no question is asked
            assertFalse(doc.documentHasChangedSinceSave());
            draw(doc, 10);

            Future<?> answered = whenShown(JOptionPane.class, press("Cancel"));
            SwingUtilities.invokeAndWait(() -> closed[0] = manager.closeDocumentWindow(window));
            answered.get(10, TimeUnit.SECONDS);
            assertFalse(closed[0]);
            assertSame(w, manager.getWindow(w.getDocumentInfo()));

            // Save on an untitled document opens Save As; the window closes once the file is written
            answered = whenShown(JOptionPane.class, press("Save"));
            Future<?> chosen = whenShown(PenFileWriteChooser.class, choose(new File(dir, "notes.mpn"), null));
            SwingUtilities.invokeAndWait(() -> closed[0] = manager.closeDocumentWindow(window));
            answered.get(10, TimeUnit.SECONDS);
            chosen.get(10, TimeUnit.SECONDS);
            assertTrue(closed[0]);
            assertEquals(1, strokesIn(new File(dir, "notes.mpn")));
            assertNull(manager.getWindow(w.getDocumentInfo()));
        } finally {
            dispose(keeper, w);
        }
    }
}
