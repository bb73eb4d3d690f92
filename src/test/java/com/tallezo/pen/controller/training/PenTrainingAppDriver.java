/*
 * Starts the character training application through its main entry point and drives its single
 * window the way a user would. The constructor saves three pieces of shared static state before
 * main replaces them: the document manager, the active training controller and the packet-details
 * flag. close() disposes the windows and restores that state, so the driver belongs in a
 * try-with-resources block. Every drawing and menu action first activates the window so the
 * commands act on its view. draw turns canvas coordinates into absolute view positions and
 * interpolated mouse points, and the static helpers read printed candidate lines and label counts
 * from a matrix.
 */
package com.tallezo.pen.controller.training;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport;
import com.tallezo.pen.application.PenCharacterTrainingApp;
import com.tallezo.pen.application.PenDocumentManager;
import com.tallezo.pen.component.PenFrameWindow;
import com.tallezo.pen.component.PenStandardToolBar;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenTrainingCanvasModel;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

/**
 * The training application as PenCharacterTrainingApp.main starts it, driven as a user drives it:
 * pencil strokes as mouse events on the document view, the canvases' Train / Recognize buttons,
 * menu items, and the file choosers the commands open. close() disposes its windows and puts the
 * shared state back (document manager, training controller, packet-details flag).
 */
public class PenTrainingAppDriver implements AutoCloseable {

    /** A small character table (test resources): a, c, x and the entity character not-equal. */
    public static final String SYMBOLS = "com.tallezo.pen.controller.training.trainingcharacters";
    /**
     * Resource name passed to the application as its second argument, next to SYMBOLS.
     */
    public static final String ALIASES = "com.tallezo.pen.controller.training.trainingaliases";

    /** Shapes in canvas coordinates (the guide lines are at 150, 200 and 250). */
    public static final int[] LINE = {60, 220, 100, 221, 140, 220, 180, 221};
    /**
     * A closed ring of radius 40 around (120,205), reaching from y 165 to y 245.
     */
    public static final int[] CIRCLE = circle(120, 205, 40);
    /**
     * A vertical stroke from y 150 to y 250; together with LINE it crosses at x 120, which the
     * tests use as a cross shape.
     */
    public static final int[] VLINE = {120, 150, 121, 190, 120, 250};

    /**
     * The three previous values are what close() puts back once the application has replaced them.
     */
    private final PenDocumentManager previousManager;
    private final PenTrainingController previousController;
    private final boolean previousPacketDetails;
    private final PenDocumentManager manager;
    public final PenFrameWindow window;
    public final PenDocumentView view;
    public final PenDocumentModel doc;

    public PenTrainingAppDriver(String... args) throws Exception {
        // Read before main runs, because main installs its own manager and controller.
        previousManager = PenDocumentManager.getInstance();
        previousController = PenTrainingControllerManager.getActiveController();
        previousPacketDetails = PenStrokeView.drawPacketDetails();
        // The application builds Swing components, so it is started on the EDT and its queued work
        // is flushed before the window is looked up.
        edt(() -> PenCharacterTrainingApp.main(args));
        flush();
        manager = PenDocumentManager.getInstance();
        // Takes the first window of the new manager; this assumes main opened exactly that one.
        window = (PenFrameWindow) manager.getWindowIterator().next();
        view = window.getDocumentView();
        doc = window.getDocumentModel();
        edt(() -> {
            // A fixed size, so that the layout, and with it the canvas offsets used by draw, does
            // not depend on the screen.
            window.setSize(800, 900);
            window.validate();
        });
        // Activated first so that the toolbar and its Pencil button belong to the current window.
        activate();
        click(onEdt(() -> PenTestSupport.button(find(window, PenStandardToolBar.class), "Pencil")));
    }

    public void close() throws Exception {
        edt(() -> {
            for (Iterator it = manager.getWindowIterator(); it.hasNext();) {
                ((Window) it.next()).dispose();
            }
            // Confusion-matrix frames are not among the manager's windows, so they are found by
            // their title and disposed separately.
            for (Frame f : Frame.getFrames()) {
                if ("Confusion Matrix".equals(f.getTitle())) {
                    f.dispose();
                }
            }
        });
        PenDocumentManager.setActiveDocumentManager(previousManager);
        PenTrainingControllerManager.setActiveController(previousController);
        PenStrokeView.setDrawPacketDetails(previousPacketDetails);
    }

    /** The window becomes the active one, so its view is the one the commands act on. */
    public void activate() throws Exception {
        // A synthetic activation event makes this window the active one without waiting for the
        // platform's focus handling.
        edt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED)));
        flush();
    }

    /**
     * All training canvases of the document, read on the EDT; the tests index them in the order
     * this returns.
     */
    public List<PenTrainingCanvasModel> canvases() throws Exception {
        return onEdt(() -> models(doc, PenTrainingCanvasModel.class));
    }

    public PenTrainingCanvasModel canvas(int i) throws Exception {
        return canvases().get(i);
    }

    public Object attribute(WmiModel model, String name) throws Exception {
        return onEdt(() -> model.getAttributesForRead().getAttribute(name));
    }

    public String label(WmiModel canvas) throws Exception {
        // The character a canvas asks for is stored in its "training-data" attribute.
        return (String) attribute(canvas, "training-data");
    }

    /** One pencil stroke through the points (canvas coordinates), as mouse press, drags, release. */
    public void draw(PenTrainingCanvasModel canvas, int[] xy) throws Exception {
        activate();
        Point origin = onEdt(() -> {
            // Lays out the view first, so the canvas offset reflects canvases inserted since the
            // last layout.
            view.layoutView();
            return WmiViewUtil.getAbsoluteOffset((WmiPositionedView) WmiViewUtil.modelToView(view, canvas, 0));
        });
        // four drag steps along each segment
        float[][] points = new float[1 + 4 * (xy.length / 2 - 1)][];
        points[0] = new float[] {xy[0], xy[1]};
        for (int k = 2, i = 1; k < xy.length; k += 2) {
            for (int s = 1; s <= 4; s++) {
                points[i++] = new float[] {xy[k - 2] + (xy[k] - xy[k - 2]) * s / 4, xy[k - 1] + (xy[k + 1] - xy[k - 1]) * s / 4};
            }
        }
        // The points are a single stroke, offset by the canvas origin inside the document view.
        PenTestSupport.draw(view, origin, List.<float[][]>of(points));
    }

    /** The canvas's inline button (Train, then Recognize). */
    public AbstractButton button(PenTrainingCanvasModel canvas) throws Exception {
        return onEdt(() -> {
            AbstractButton found = null;
            for (Component c : view.getComponents()) {
                // An inline button is a child of the view that carries the "__WmiView__" client
                // property, and the canvas is identified by that view's model; if several match,
                // the last one is kept.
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
        return stdout(() -> click(b));
    }

    /** Clicks the item of a menu of the window's menu bar. */
    public void menu(String menuText, String itemText) throws Exception {
        // The item is looked up before activation; only the click needs this window to be the
        // active one.
        JMenuItem item = menuItem(menuText, itemText);
        activate();
        click(item);
    }

    public JMenuItem menuItem(String menuText, String itemText) throws Exception {
        return PenTestSupport.menuItem(window, menuText, itemText);
    }

    /**
     * Clicks a menu item that opens a file chooser, then picks the file in it and approves, as the
     * user does in the dialog.
     */
    public void menuWithFile(String menuText, String itemText, File file) throws Exception {
        JMenuItem item = menuItem(menuText, itemText);
        activate();
        // The handler is registered before the click, because the chooser dialog opens during
        // doClick on the EDT. The handler picks the file and approves it once a dialog containing
        // a JFileChooser appears, within the 5000 limit passed to whenShown.
        Future<JDialog> chosen = whenShown(d -> !findAll(d, JFileChooser.class).isEmpty(), d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }, 5000);
        edt(item::doClick);
        // Waits for the chooser to have been handled, then flushes the work the command queued
        // after approval.
        shown(chosen);
        flush();
    }

    /** The lines the controller prints for the candidates of one recognition. */
    public static String candidates(String printed) {
        StringBuilder sb = new StringBuilder();
        for (String line : printed.split("\n")) {
            // Only lines starting with "result " are kept; if none are found, the assertion fails
            // and shows all the printed text.
            if (line.startsWith("result ")) {
                sb.append(line).append('\n');
            }
        }
        assertEquals(true, sb.length() > 0, printed);
        return sb.toString();
    }

    /** label -> count over the observations of a trained matrix. */
    public static Map<String, Integer> counts(PenConfusionMatrix matrix) {
        Map<String, Integer> counts = new TreeMap<>();
        // Each observation maps to classification entries, and their counts are summed per label.
        // For example, a matrix with two observations that record "a" once and twice yields a=3.
        for (Object obs : matrix.getObservationArray(new Object[0])) {
            for (PenConfusionMatrix.ClassificationMapEntry e : matrix.lookup(obs)) {
                counts.merge((String) e.classification, e.count, Integer::sum);
            }
        }
        return counts;
    }

    private static int[] circle(int cx, int cy, int r) {
        int[] xy = new int[2 * 17];
        for (int i = 0; i <= 16; i++) {
            // Seventeen points starting at the top: i=0 and i=16 both give angle pi/2, so the ring
            // closes at (cx, cy-r). Because y is subtracted, the ring runs counterclockwise on
            // screen; the second point of CIRCLE is (105,168).
            double a = Math.PI / 2 + 2 * Math.PI * i / 16;
            xy[2 * i] = cx + (int) Math.round(r * Math.cos(a));
            xy[2 * i + 1] = cy - (int) Math.round(r * Math.sin(a));
        }
        return xy;
    }
}
