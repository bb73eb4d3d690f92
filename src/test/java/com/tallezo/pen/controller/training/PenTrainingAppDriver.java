package com.tallezo.pen.controller.training;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.application.PenCharacterTrainingApp;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The training application as PenCharacterTrainingApp.main starts it, driven as a user drives it:
 * pencil strokes as mouse events on the document view, the canvases' Train / Recognize buttons,
 * menu items, and the file choosers the commands open. close() disposes its windows and puts the
 * shared state back (document manager, training controller, packet-details flag).
 */
public class PenTrainingAppDriver implements AutoCloseable {

    /** A small character table (test resources): a, c, x and the entity character not-equal. */
    public static final String SYMBOLS = "com.tallezo.pen.controller.training.I9characters";
    public static final String ALIASES = "com.tallezo.pen.controller.training.I9aliases";

    /** Shapes in canvas coordinates (the guide lines are at 150, 200 and 250). */
    public static final int[] LINE = {60, 220, 100, 221, 140, 220, 180, 221};
    public static final int[] CIRCLE = circle(120, 205, 40);
    public static final int[] VLINE = {120, 150, 121, 190, 120, 250};

    private final PenDocumentManager previousManager;
    private final PenTrainingController previousController;
    private final boolean previousPacketDetails;
    private final PenDocumentManager manager;
    public final PenFrameWindow window;
    public final PenDocumentView view;
    public final PenDocumentModel doc;

    public PenTrainingAppDriver(String... args) throws Exception {
        previousManager = PenDocumentManager.getInstance();
        previousController = PenTrainingControllerManager.getActiveController();
        previousPacketDetails = PenStrokeView.drawPacketDetails();
        onEdt(() -> {
            PenCharacterTrainingApp.main(args);
            return null;
        });
        flush();
        manager = PenDocumentManager.getInstance();
        window = (PenFrameWindow) manager.getWindowIterator().next();
        view = window.getDocumentView();
        doc = window.getDocumentModel();
        onEdt(() -> {
            window.setSize(800, 900);
            window.validate();
            return null;
        });
        activate();
        onEdt(() -> {
            for (AbstractButton b : findAll(find(window, PenStandardToolBar.class), AbstractButton.class)) {
                if ("Pencil".equals(b.getText())) {
                    b.doClick();
                }
            }
            return null;
        });
        flush();
    }

    public void close() throws Exception {
        onEdt(() -> {
            for (Iterator it = manager.getWindowIterator(); it.hasNext();) {
                ((Window) it.next()).dispose();
            }
            for (Frame f : Frame.getFrames()) {
                if ("Confusion Matrix".equals(f.getTitle())) {
                    f.dispose();
                }
            }
            return null;
        });
        PenDocumentManager.setActiveDocumentManager(previousManager);
        PenTrainingControllerManager.setActiveController(previousController);
        PenStrokeView.setDrawPacketDetails(previousPacketDetails);
    }

    /** The window becomes the active one, so its view is the one the commands act on. */
    public void activate() throws Exception {
        onEdt(() -> {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED));
            return null;
        });
        flush();
    }

    public List<PenTrainingCanvasModel> canvases() throws Exception {
        return onEdt(() -> {
            List<PenTrainingCanvasModel> list = new ArrayList<>();
            for (int i = 0; i < doc.getChildCount(); i++) {
                if (doc.getChild(i) instanceof PenTrainingCanvasModel) {
                    list.add((PenTrainingCanvasModel) doc.getChild(i));
                }
            }
            return list;
        });
    }

    public PenTrainingCanvasModel canvas(int i) throws Exception {
        return canvases().get(i);
    }

    public Object attribute(WmiModel model, String name) throws Exception {
        return onEdt(() -> model.getAttributesForRead().getAttribute(name));
    }

    public String label(WmiModel canvas) throws Exception {
        return (String) attribute(canvas, "training-data");
    }

    /** One pencil stroke through the points (canvas coordinates), as mouse press, drags, release. */
    public void draw(PenTrainingCanvasModel canvas, int[] xy) throws Exception {
        activate();
        onEdt(() -> {
            view.layoutView();
            Point o = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(view, canvas, 0));
            mouse(MouseEvent.MOUSE_PRESSED, o.x + xy[0], o.y + xy[1], InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            for (int k = 2; k < xy.length; k += 2) {
                for (int s = 1; s <= 4; s++) {
                    int x = xy[k - 2] + (xy[k] - xy[k - 2]) * s / 4;
                    int y = xy[k - 1] + (xy[k + 1] - xy[k - 1]) * s / 4;
                    mouse(MouseEvent.MOUSE_DRAGGED, o.x + x, o.y + y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
                }
            }
            mouse(MouseEvent.MOUSE_RELEASED, o.x + xy[xy.length - 2], o.y + xy[xy.length - 1], 0, MouseEvent.BUTTON1);
            return null;
        });
        flush();
    }

    private void mouse(int id, int x, int y, int modifiers, int button) {
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, x, y,
            id == MouseEvent.MOUSE_PRESSED ? 1 : 0, false, button));
    }

    /** The canvas's inline button (Train, then Recognize). */
    public AbstractButton button(PenTrainingCanvasModel canvas) throws Exception {
        return onEdt(() -> {
            AbstractButton found = null;
            for (Component c : view.getComponents()) {
                Object v = c instanceof JComponent ? ((JComponent) c).getClientProperty("__WmiView__") : null;
                if (c instanceof AbstractButton && v instanceof WmiView && ((WmiView) v).getModel() == canvas) {
                    found = (AbstractButton) c;
                }
            }
            assertNotNull(found, "no button on the canvas");
            return found;
        });
    }

    /** Presses the canvas's button; returns what the program printed meanwhile. */
    public String press(PenTrainingCanvasModel canvas) throws Exception {
        AbstractButton b = button(canvas);
        return printed(() -> {
            onEdt(() -> {
                b.doClick();
                return null;
            });
            flush();
            return null;
        });
    }

    /** Clicks the item of a menu of the window's menu bar. */
    public void menu(String menuText, String itemText) throws Exception {
        JMenuItem item = menuItem(menuText, itemText);
        activate();
        onEdt(() -> {
            item.doClick();
            return null;
        });
        flush();
    }

    public JMenuItem menuItem(String menuText, String itemText) throws Exception {
        return onEdt(() -> {
            JMenuBar bar = window.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                if (menuText.equals(m.getText())) {
                    for (int k = 0; k < m.getItemCount(); k++) {
                        if (m.getItem(k) != null && itemText.equals(m.getItem(k).getText())) {
                            return m.getItem(k);
                        }
                    }
                }
            }
            fail("no menu item " + menuText + " > " + itemText);
            return null;
        });
    }

    /**
     * Clicks a menu item that opens a file chooser, then picks the file in it and approves, as the
     * user does in the dialog.
     */
    public void menuWithFile(String menuText, String itemText, File file) throws Exception {
        JMenuItem item = menuItem(menuText, itemText);
        activate();
        SwingUtilities.invokeLater(item::doClick);
        JFileChooser chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            chooser = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog) {
                        List<JFileChooser> c = findAll((Container) w, JFileChooser.class);
                        if (!c.isEmpty()) {
                            return c.get(0);
                        }
                    }
                }
                return null;
            });
        }
        assertNotNull(chooser, "no file chooser after " + itemText);
        JFileChooser open = chooser;
        onEdt(() -> {
            open.setSelectedFile(file);
            open.approveSelection();
            return null;
        });
        for (int i = 0; i < 200 && onEdt(open::isShowing); i++) {
            Thread.sleep(25);
        }
        flush();
    }

    /** What the program prints on System.out while the task runs. */
    public static String printed(Callable<?> task) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            task.call();
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    /** The lines the controller prints for the candidates of one recognition. */
    public static String candidates(String printed) {
        StringBuilder sb = new StringBuilder();
        for (String line : printed.split("\n")) {
            if (line.startsWith("result ")) {
                sb.append(line).append('\n');
            }
        }
        assertEquals(true, sb.length() > 0, printed);
        return sb.toString();
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw (Error) failure.get();
        }
        return result.get();
    }

    public static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    public static <T> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        if (all.isEmpty()) {
            fail("no " + type.getName());
        }
        return all.get(0);
    }

    public static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        if (root instanceof JMenu) {
            found.addAll(findAll(((JMenu) root).getPopupMenu(), type));
        }
        return found;
    }

    private static int[] circle(int cx, int cy, int r) {
        int[] xy = new int[2 * 17];
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI / 2 + 2 * Math.PI * i / 16;
            xy[2 * i] = cx + (int) Math.round(r * Math.cos(a));
            xy[2 * i + 1] = cy - (int) Math.round(r * Math.sin(a));
        }
        return xy;
    }
}
