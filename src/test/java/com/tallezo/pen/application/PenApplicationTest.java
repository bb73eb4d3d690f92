package com.tallezo.pen.application;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.component.PenToolSettingsPanel;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.training.PenTrainingController;
import com.tallezo.pen.controller.training.PenTrainingControllerManager;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenExpressionInputCanvasModel;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the editor through PenApplication.main, as the README does. Its first window is never
 * closed: closing the last one (or File > Exit) ends the process.
 */
class PenApplicationTest {

    private PenDocumentManager previous;
    private PenDocumentManager manager;
    private PenFrameWindow first;

    @BeforeEach
    void start() throws Exception {
        previous = PenDocumentManager.getInstance();
        PenDocumentManager.setActiveDocumentManager(null); // main gets a manager of its own
        String logged = stderr(() -> PenApplication.main(new String[] {"-kernel=none", "--"}));
        manager = PenDocumentManager.getInstance();
        first = other();
        flush();
        // A nameless option is rejected by the option parser and logged; the program goes on.
        assertTrue(logged.contains("CommandOptionException") && logged.contains(": --"), logged);
        assertFalse(logged.contains("-kernel=none"));
    }

    @AfterEach
    void stop() throws Exception {
        edt(() -> {
            for (Iterator it = manager.getWindowIterator(); it.hasNext(); ) {
                ((Window) it.next()).dispose();
            }
        });
        PenDocumentManager.setActiveDocumentManager(previous);
    }

    @Test
    void mainShowsAnUntitledWindowWithMenusToolBarAndInputCanvas() throws Exception {
        assertEquals(1, manager.getDocumentCount());
        assertTrue(first.isShowing());
        assertTrue(first.getTitle().startsWith("Untitled [Server "), first.getTitle());
        assertEquals(600, first.getWidth());
        assertEquals(800, first.getHeight());

        JMenuBar bar = first.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Edit", "Insert", "Format", "Recognition", "Tools", "Training"), menus);
        assertEquals(List.of("New", "Open...", "Close", "-", "Save", "Save As...", "Export As...", "-",
                "Print Setup...", "Print Preview", "Print...", "-", "Exit"), items(bar.getMenu(0)));
        for (int i = 0; i < bar.getMenuCount(); i++) {
            List<String> labels = items(bar.getMenu(i));
            assertFalse(labels.isEmpty());
            // labels, no bundle keys; separators only between items
            assertFalse(labels.get(0).equals("-") || labels.get(labels.size() - 1).equals("-"), labels.toString());
            assertFalse(String.join(" ", labels).contains("- -"), labels.toString());
            for (String label : labels) {
                assertFalse(label.contains("~") || label.startsWith(menus.get(i) + "."), label);
            }
        }

        // The standard tool bar: a button for each of its commands, then the tool settings panel;
        // the sideways scrollbar of the 600 pixel window leaves the buttons their full height.
        PenStandardToolBar toolBar = find(first, PenStandardToolBar.class);
        PenToolSettingsPanel settings = find(toolBar, PenToolSettingsPanel.class);
        Container row = settings.getParent();
        assertSame(settings, row.getComponent(row.getComponentCount() - 1));
        List<String> buttons = new ArrayList<>();
        for (Component c : row.getComponents()) {
            if (c instanceof AbstractButton) {
                buttons.add(((AbstractButton) c).getText());
            }
        }
        assertEquals(List.of("New", "Open", "Save", "Print", "Cut", "Copy", "Paste", "Undo", "Redo",
                "Pencil", "Highlighter", "Eraser", "Select"), buttons);
        JScrollPane scroller = find(toolBar, JScrollPane.class);
        for (int i = 0; i < 40 && scroller.getViewport().getHeight() < row.getPreferredSize().height; i++) {
            Thread.sleep(50); // the tool bar grows once its width is known
        }
        assertTrue(scroller.getHorizontalScrollBar().isVisible());
        assertTrue(scroller.getViewport().getHeight() >= row.getPreferredSize().height);

        // The document holds an expression input canvas with a view; it is not an undo step and
        // not a change to save.
        PenDocumentModel doc = first.getDocumentModel();
        assertEquals(1, doc.getChildCount());
        assertTrue(doc.getChild(0) instanceof PenExpressionInputCanvasModel);
        assertNotNull(WmiViewUtil.modelToView(first.getDocumentView(), doc.getChild(0), 0));
        assertFalse(doc.getUndoManager().canUndo());
        assertFalse(doc.documentHasChangedSinceSave());
    }

    @Test
    void fileNewOpensAWindowAndClosingAChangedOneAsksToSave() throws Exception {
        click(first, "File", "New");
        assertEquals(2, manager.getDocumentCount());
        PenFrameWindow second = other(first);
        assertTrue(second.isShowing());
        assertTrue(second.getTitle().startsWith("Untitled 2 [Server "), second.getTitle());

        AbstractButton eraser = onEdt(() -> PenTestSupport.button(find(second, PenStandardToolBar.class), "Eraser"));
        // Unchanged: the close box closes it without a prompt.
        assertFalse(answer(() -> close(second), null));
        assertEquals(1, manager.getDocumentCount());
        assertFalse(second.isVisible());

        // The closed window's tool bar no longer follows the tasks run in the others.
        edt(() -> second.getDocumentView().getDrawingContext().getToolContext().setCurrentTool(PenDrawingContext.ERASER_TOOL));
        click(first, "File", "New");
        assertFalse(eraser.isSelected());
        PenFrameWindow third = other(first);
        click(third, "Insert", "Expression Canvas");
        assertTrue(third.getDocumentModel().documentHasChangedSinceSave());

        // Changed: File > Close asks; Cancel keeps the window, Don't Save closes it.
        assertTrue(answer(() -> click(third, "File", "Close"), "Cancel"));
        assertEquals(2, manager.getDocumentCount());
        assertTrue(third.isVisible());
        assertTrue(answer(() -> close(third), "Don't Save"));
        assertEquals(1, manager.getDocumentCount());
        assertFalse(third.isVisible());
        assertTrue(first.isVisible());
    }

    @Test
    void trainingMenuWithoutATrainingControllerLeavesTheDocumentAndTheRecognizerAlone() throws Exception {
        PenTrainingController active = PenTrainingControllerManager.getActiveController();
        PenTrainingControllerManager.setActiveController(null); // the editor starts none
        try {
            click(first, "Training", "Prune");
            assertEquals(1, first.getDocumentModel().getChildCount());

            // A file that holds no matrix is reported; the recognizer keeps its data.
            PenCharacterRecognizer recognizer = PenRecognizerFactory.getMathCharacterRecognizer();
            PenRecognitionData data = recognizer.getDatabase();
            File bad = File.createTempFile("bad", ".confusionmatrix");
            bad.deleteOnExit();
            Files.writeString(bad.toPath(), "not serialized data");
            JMenuItem open = menuItem(first, "Training", "Open Confusion Matrix...");
            Future<JDialog> chosen = whenShown(d -> !findAll(d, JFileChooser.class).isEmpty(), d -> {
                JFileChooser chooser = find(d, JFileChooser.class);
                chooser.setSelectedFile(bad);
                chooser.approveSelection();
            }, 5000);
            String logged = stderr(() -> {
                edt(open::doClick);
                shown(chosen);
                flush();
            });
            assertTrue(logged.contains("PenRecognizerCorruptDatabaseException"), logged);
            assertSame(data, recognizer.getDatabase());
        } finally {
            PenTrainingControllerManager.setActiveController(active);
        }
    }

    /**
     * Runs the action while a watcher presses the given button of the "Save Changes" prompt (any
     * button, if null); returns whether the prompt appeared.
     */
    private static boolean answer(Action action, String button) throws Exception {
        Future<JDialog> watcher = whenShown(d -> "Save Changes".equals(d.getTitle()),
                d -> PenTestSupport.button(d, button != null ? button : "Cancel").doClick(), button == null ? 1500 : 5000);
        action.run();
        return watcher.get() != null;
    }

    /** As the window's activation and the menu item do, on the event thread. */
    private static void click(PenFrameWindow w, String menu, String label) throws Exception {
        JMenuItem item = menuItem(w, menu, label);
        edt(() -> {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_ACTIVATED));
            item.doClick();
        });
        flush();
    }

    /** The close box. */
    private static void close(PenFrameWindow w) throws Exception {
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        flush();
    }

    /** The one open window that is none of the given ones. */
    private PenFrameWindow other(PenFrameWindow... known) {
        List<PenFrameWindow> open = new ArrayList<>();
        for (Iterator it = manager.getWindowIterator(); it.hasNext(); ) {
            open.add((PenFrameWindow) it.next());
        }
        open.removeAll(List.of(known));
        assertEquals(1, open.size());
        return open.get(0);
    }

    private static List<String> items(JMenu menu) {
        List<String> labels = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) {
            labels.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : c instanceof JPopupMenu.Separator ? "-" : "?");
        }
        return labels;
    }
}
