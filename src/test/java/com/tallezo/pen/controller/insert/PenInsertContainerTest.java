/*
 * Runs Insert > Math and Insert > Text on a freshly inserted page and checks the floating
 * container each one places on the page's component layer: its attributes, its view's layout and
 * the pixels painted for it. Setup opens a window and inserts a page, so the caret, and with it
 * every insertion, lands on that page. Mouse drags go straight to the document view as synthetic
 * events, attribute reads take the document's read lock, and paint renders the whole view into an
 * image so that darkPixels can tell whether anything visible was drawn inside a box.
 */
package com.tallezo.pen.controller.insert;

import static com.tallezo.pen.PenTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.PenTestSupport.DocumentWindow;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenFloatingContainerModel;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenFloatingContainerView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Insert > Math and Insert > Text on a page, as the menu runs them, and the mouse on the
 * containers they place (moved and resized with the Select tool, inked over with the Pencil).
 */
class PenInsertContainerTest {

    private DocumentWindow w;
    private PenDocumentView view;
    private PenDocumentModel doc;
    /**
     * The page inserted in setup; its layers are where the containers and strokes are looked for.
     */
    private PenCanvasModel page;

    /** A new document window with a page that has the caret. */
    @BeforeEach
    void openWindowWithPage() throws Exception {
        w = new DocumentWindow(true);
        view = w.view;
        doc = w.doc;
        menu("Insert.Page");
        page = PenInsertCommand.getCurrentPage(view);
    }

    @AfterEach
    void closeWindow() throws Exception {
        w.close();
    }

    private void menu(String command) throws Exception {
        w.command(command);
    }

    /** A press at from, a drag to each point in turn, and the release at the last one (view coordinates). */
    private void drag(Point from, Point... to) throws Exception {
        // Events are aimed at the document view with a zero offset, so the points are taken as
        // view coordinates. The varargs must hold at least one point, since the release uses the
        // last one; an empty list throws ArrayIndexOutOfBoundsException.
        Point zero = new Point();
        edt(() -> {
            mouse(view, zero, MouseEvent.MOUSE_PRESSED, from.x, from.y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            for (Point p : to) {
                mouse(view, zero, MouseEvent.MOUSE_DRAGGED, p.x, p.y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            }
            // The release carries no button-down mask because the button is up by then.
            mouse(view, zero, MouseEvent.MOUSE_RELEASED, to[to.length - 1].x, to[to.length - 1].y, 0, MouseEvent.BUTTON1);
        });
        flush();
    }

    private WmiCompositeModel layer(int index) throws Exception {
        return page.getCompositeLayer(index);
    }

    private Object attribute(WmiModel model, String key) throws Exception {
        // The lock is released in finally, so a failed lookup does not leave the document
        // read-locked for the next step.
        WmiModelLock.readLock(doc, true);
        try {
            WmiAttributeSet attrs = model.getAttributesForRead();
            return attrs.getAttribute(key);
        } finally {
            WmiModelLock.readUnlock(doc);
        }
    }

    private PenFloatingContainerView viewOf(WmiModel container) throws Exception {
        return (PenFloatingContainerView) WmiViewUtil.modelToView(view, container, 0);
    }

    /** The document view painted as on screen. */
    private BufferedImage paint() throws Exception {
        // Sized from the view as it stands, so the view must already be laid out; a zero width or
        // height would make the BufferedImage constructor throw.
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting happens on the event dispatch thread, and the Graphics2D is disposed once the
        // view has drawn into it.
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = image.createGraphics();
            view.paint(g);
            g.dispose();
        });
        return image;
    }

    /**
     * Counts pixels whose red, green and blue are all below 90, which picks out dark ink or text
     * on a light background. The rectangle must lie within the image, since getRGB throws for a
     * point outside it.
     */
    private static int darkPixels(BufferedImage image, Rectangle r) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                Color c = new Color(image.getRGB(x, y));
                if (c.getRed() < 90 && c.getGreen() < 90 && c.getBlue() < 90) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void insertMathPlacesTheDrawnPlaceholderInAContainerViewOnThePageAndIsUndone() throws Exception {
        menu("Insert.Math");
        WmiCompositeModel components = layer(PenCanvasModel.COMPONENT_LAYER);
        assertEquals(1, components.getChildCount());
        WmiModel container = components.getChild(0);
        assertTrue(container instanceof PenFloatingContainerModel);
        // The container is placed at (75, 50) on the page; the later tests move and resize it from
        // this same spot.
        assertEquals(75, attribute(container, "x"));
        assertEquals(50, attribute(container, "y"));
        // The math sits two levels down: the container's first child holds the math model as its
        // own first child.
        WmiModel math = ((WmiCompositeModel) ((WmiCompositeModel) container).getChild(0)).getChild(0);
        assertEquals("%?", ((WmiMathModel) math).getMathText());

        // the project's container view holds it, sized to its content inside the border
        PenFloatingContainerView box = viewOf(container);
        assertNotNull(box);
        WmiPositionedView content = (WmiPositionedView) box.getChild(0);
        assertTrue(content.getWidth() > 0);
        // Both checks demand 10 pixels between the content's far edge and the box's edge, so
        // content that runs into the border fails them.
        assertTrue(content.getHorizontalOffset() + content.getWidth() <= box.getWidth() - 10, "clipped on the right");
        assertTrue(content.getVerticalOffset() + content.getHeight() <= box.getHeight() - 10, "clipped below");
        Point at = WmiViewUtil.getAbsoluteOffset(box);
        // More than 10 dark pixels inside the box's on-screen rectangle show that the placeholder
        // was actually painted.
        assertTrue(darkPixels(paint(), new Rectangle(at.x, at.y, box.getWidth(), box.getHeight())) > 10);

        menu("Edit.Undo");
        assertEquals(0, layer(PenCanvasModel.COMPONENT_LAYER).getChildCount());
    }

    @Test
    void insertTextPlacesATextBoxThatTheSelectToolMovesAndResizesUndoably() throws Exception {
        menu("Insert.Text");
        WmiModel container = layer(PenCanvasModel.COMPONENT_LAYER).getChild(0);
        // A text box is placed 300 by 150, the size that the pixel count and the corner drag below
        // rely on.
        assertEquals(300, attribute(container, "width"));
        assertEquals(150, attribute(container, "height"));
        WmiModel text = ((WmiCompositeModel) ((WmiCompositeModel) container).getChild(0)).getChild(0);
        assertTrue(((WmiTextModel) text).getText().length() > 0);
        PenFloatingContainerView box = viewOf(container);
        Point at = WmiViewUtil.getAbsoluteOffset(box);
        assertTrue(darkPixels(paint(), new Rectangle(at.x, at.y, 300, 150)) > 10, "text drawn");

        menu("Tool.SelectionTool");
        // a drag that starts on the text moves the box
        drag(new Point(at.x + 20, at.y + 15), new Point(at.x + 40, at.y + 40), new Point(at.x + 60, at.y + 75));
        assertEquals(115, attribute(container, "x"));
        assertEquals(110, attribute(container, "y"));
        // The view's offset follows the model, so the box is drawn where the attribute says.
        assertEquals(115, viewOf(container).getHorizontalOffset());
        menu("Edit.Undo");
        assertEquals(75, attribute(container, "x"));
        assertEquals(50, attribute(container, "y"));

        // a drag of the lower right corner resizes it; the paragraph breaks at the new width
        box = viewOf(container);
        at = WmiViewUtil.getAbsoluteOffset(box);
        // The press at (298, 148) is 2 pixels inside the corner of the 300-by-150 box; the release
        // moves it by (-100, +50), giving a width of 200 and a height of 200 while x stays at 75.
        drag(new Point(at.x + 298, at.y + 148), new Point(at.x + 198, at.y + 198));
        assertEquals(75, attribute(container, "x"));
        assertEquals(200, attribute(container, "width"));
        assertEquals(200, attribute(container, "height"));
        WmiCompositeView paragraph = (WmiCompositeView) viewOf(container).getChild(0);
        // 180 is the new width of 200 less 20 pixels, leaving room for the border on both sides.
        assertTrue(paragraph.getWidth() <= 180, "wrapped inside the border: " + paragraph.getWidth());
        menu("Edit.Undo");
        assertEquals(300, attribute(container, "width"));
    }

    @Test
    void thePencilInksOverAContainerInsteadOfMovingIt() throws Exception {
        menu("Insert.Text");
        WmiModel container = layer(PenCanvasModel.COMPONENT_LAYER).getChild(0);
        Point at = WmiViewUtil.getAbsoluteOffset(viewOf(container));
        // Child 0 of the stroke layer is the stroke group; its child count before drawing is the
        // baseline for the new stroke.
        WmiCompositeModel strokes = (WmiCompositeModel) layer(PenCanvasModel.STROKE_LAYER).getChild(0);
        int before = strokes.getChildCount();

        menu("Tool.PencilTool");
        // The drag starts in the middle of the 300-by-150 text box, the kind of press that moves
        // the box under the Select tool.
        drag(new Point(at.x + 150, at.y + 75), new Point(at.x + 170, at.y + 90), new Point(at.x + 190, at.y + 80));
        // x stays at 75, so the container did not move, and the stroke group gains exactly one
        // stroke.
        assertEquals(75, attribute(container, "x"));
        assertEquals(before + 1, strokes.getChildCount());
    }
}
