/*
 * Draws a coloured outline for every box in a recognised structural tree on top of the pen canvas,
 * and lets a press on a character box open its candidate popup. The constructor and each draw walk
 * the tree with collect, which flattens it into Box records in pre-order and gives each box its
 * height above the character level, so outlines of nested boxes spread apart. draw refreshes that
 * list only when it can take the read lock without waiting, and otherwise reuses the previous
 * list, which characterAt also searches for mouse hits. BoxController hands out one
 * BoxMouseListener, which calls showPopup on a press and swallows the release and click that
 * belong to a handled press.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.recognition.model.structural.geometric.PenStructuralBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Overlay that outlines every box of a recognised structural tree, coloured by box kind, with the
 * recognised text above each character box. Pressing inside a character box opens a
 * PenCharacterSelectionPopup for that character's candidates.
 */
public class PenBoundingBoxRenderer implements PenInlineControl {

    /** Colour of the root box; also used for the border of the result overlay. */
    public static final Color ROOT_COLOR = new Color(0x30, 0x60, 0xC0);

    /**
     * Colours per box tag, chosen by colorFor; the root box always gets ROOT_COLOR instead,
     * whatever its tag.
     */
    private static final Color HORIZONTAL_RUN_COLOR = new Color(0x00, 0x99, 0xCC);
    private static final Color VERTICAL_RUN_COLOR = new Color(0x00, 0x99, 0x33);
    private static final Color ENCLOSURE_COLOR = new Color(0xFF, 0x80, 0x00);
    private static final Color SCRIPT_COLOR = Color.MAGENTA;
    private static final Color CHARACTER_COLOR = Color.RED;
    private static final Color OTHER_COLOR = Color.GRAY;

    /** Each level above the characters grows the outline by this much, so nested boxes stay apart. */
    private static final int LEVEL_GAP = 2;

    /**
     * The tree this overlay draws; when null, nothing is collected and the box list stays empty.
     */
    private final PenStructuralBoxModel root;
    /**
     * Passed unchanged to every popup created in showPopup, where it receives the user's pick.
     */
    private final PenCharacterSelectionPopup.SelectionListener listener;
    /**
     * Created once, so the container always receives the same controller and mouse listener, and
     * the press state kept in that listener survives between events.
     */
    private final WmiController controller = new BoxController();
    /**
     * Set by attach and cleared by detach; while null, showPopup does nothing, because it needs
     * the document view to place the popup.
     */
    private PenInlineControlContainerView view = null;
    private boolean visible = true;

    /** Boxes in drawing order (parents before children), refreshed under a read lock. */
    private List boxes = new ArrayList();

    public PenBoundingBoxRenderer(PenStructuralBoxModel preprocessedRoot, PenCharacterSelectionPopup.SelectionListener l) throws WmiNoReadAccessException {
        this.root = preprocessedRoot;
        this.listener = l;
        // collectBoxes takes no lock of its own, so here the tree is read with whatever access the
        // caller holds, and a read failure is passed on as WmiNoReadAccessException.
        this.boxes = collectBoxes();
    }

    // ** PenInlineControl interface methods

    public void attach(PenInlineControlContainerView view) {
        this.view = view;
    }

    public void detach() {
        this.view = null;
    }

    public PenInlineControlContainerView getView() {
        return this.view;
    }

    /**
     * Boxes are drawn at their model bounds plus the draw offsets, so the given bounds are not
     * used.
     */
    public void layout(Rectangle bounds) {
    }

    public WmiController getController() {
        return this.controller;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Re-reads the tree when the read lock is free (painting never waits), otherwise draws the
     * boxes read last time.
     */
    public void draw(Graphics g, int xOffset, int yOffset, Rectangle clip) {
        // If the root is null or the lock attempt fails, this.boxes keeps its earlier contents,
        // which may describe an older state of the tree.
        if (this.root != null && WmiModelLock.readLock(this.root, false)) {
            try {
                this.boxes = collectBoxes();
            } catch (WmiNoReadAccessException e) {
                // On a read failure the old list stays in place and the error is only logged, so
                // this frame is drawn from the previous read.
                WmiErrorLog.log(e);
            } finally {
                // Unlocking in finally releases the lock even when collectBoxes throws.
                WmiModelLock.readUnlock(this.root);
            }
        }
        // Parents come before children in the list, so inner outlines are painted over outer ones
        // where they touch.
        for (int i = 0; i < this.boxes.size(); i++) {
            Box box = (Box) this.boxes.get(i);
            // The outline is the bounds grown by level, while the label below is placed from the
            // ungrown bounds, 3 pixels above their top edge.
            Rectangle r = box.outline();
            g.setColor(box.color);
            g.drawRect(r.x + xOffset, r.y + yOffset, r.width, r.height);
            if (box.text != null) {
                g.drawString(box.text, box.bounds.x + xOffset, box.bounds.y + yOffset - 3);
            }
        }
    }

    // ** tree walk

    private List collectBoxes() throws WmiNoReadAccessException {
        // A new list is built and only then assigned by the caller, so characterAt never sees a
        // half-filled list.
        List result = new ArrayList();
        if (this.root != null) {
            collect(this.root, true, result);
        }
        return result;
    }

    /** Adds model and its structural descendants; returns the level of model above the characters. */
    private static int collect(PenBoundingBoxModel model, boolean isRoot, List result) throws WmiNoReadAccessException {
        // The bounds are copied into the Box. A box with null bounds is still walked for its
        // children but is never added, so draw and characterAt never meet null bounds.
        Rectangle bounds = model.getBounds();
        Box box = new Box(bounds == null ? null : new Rectangle(bounds), isRoot ? ROOT_COLOR : colorFor(model.getTag()));
        if (box.bounds != null) {
            result.add(box);
        }
        // Level is 0 for character boxes and leaves; a composite gets one more than its highest
        // structural child. For a run holding a character and an enclosure that holds a character,
        // the enclosure gets level 1 and the run level 2.
        int level = 0;
        if (model.getTag() == PenModelTag.CHARACTER_BOX) {
            // The children of a character box are not walked, so its candidate list and text boxes
            // get no outlines of their own; null candidates mark the box as not clickable in
            // characterAt.
            box.candidates = candidatesOf(model);
            box.text = bestText(box.candidates);
        } else if (model instanceof PenStructuralBoxModel) {
            PenStructuralBoxModel composite = (PenStructuralBoxModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                WmiModel child = composite.getChild(i);
                // Non-structural children are skipped and do not raise the level.
                if (child instanceof PenStructuralBoxModel) {
                    level = Math.max(level, collect((PenBoundingBoxModel) child, false, result) + 1);
                }
            }
        }
        // Set only after the children return, because the level depends on the whole subtree
        // below.
        box.level = level;
        return level;
    }

    /**
     * Superscript and subscript share one colour; any tag not listed falls back to grey.
     */
    private static Color colorFor(WmiModelTag tag) {
        if (tag == PenModelTag.HORIZONTAL_RUN_BOX) {
            return HORIZONTAL_RUN_COLOR;
        } else if (tag == PenModelTag.VERTICAL_RUN_BOX) {
            return VERTICAL_RUN_COLOR;
        } else if (tag == PenModelTag.ENCLOSURE_BOX) {
            return ENCLOSURE_COLOR;
        } else if (tag == PenModelTag.SUPERSCRIPT_BOX || tag == PenModelTag.SUBSCRIPT_BOX) {
            return SCRIPT_COLOR;
        } else if (tag == PenModelTag.CHARACTER_BOX) {
            return CHARACTER_COLOR;
        }
        return OTHER_COLOR;
    }

    /** The candidate list of a character box is its child 0. */
    private static PenTextCandidateBoxModel candidatesOf(PenBoundingBoxModel characterBox) throws WmiNoReadAccessException {
        // Returns null when the box is not structural, has no children, or child 0 is of another
        // type; callers then treat it as a character without candidates.
        if (characterBox instanceof PenStructuralBoxModel) {
            PenStructuralBoxModel box = (PenStructuralBoxModel) characterBox;
            if (box.getChildCount() > 0 && box.getChild(0) instanceof PenTextCandidateBoxModel) {
                return (PenTextCandidateBoxModel) box.getChild(0);
            }
        }
        return null;
    }

    /**
     * Returns null when there are no candidates or the best one is not a text box; draw then
     * writes no label.
     */
    private static String bestText(PenTextCandidateBoxModel candidates) throws WmiNoReadAccessException {
        if (candidates != null) {
            WmiModel best = candidates.getBestCandidate();
            if (best instanceof PenTextBoxModel) {
                return ((PenTextBoxModel) best).getContents();
            }
        }
        return null;
    }

    /** The smallest character box containing (x, y) in canvas coordinates, or null. */
    private Box characterAt(int x, int y) {
        // Among nested or overlapping character boxes the smallest area wins: for a 20x30 box and
        // a 10x10 box that both contain the point, the 10x10 one (area 100 against 600) is
        // returned. On equal areas the earlier box in the list stays.
        Box found = null;
        for (int i = 0; i < this.boxes.size(); i++) {
            Box box = (Box) this.boxes.get(i);
            if (box.candidates != null && box.bounds.contains(x, y)) {
                if (found == null || box.bounds.width * box.bounds.height < found.bounds.width * found.bounds.height) {
                    found = box;
                }
            }
        }
        return found;
    }

    /** Opens the candidate popup of the character box under the press; consumes the press then. */
    private void showPopup(MouseEvent e) {
        Box box = characterAt(e.getX(), e.getY());
        if (box == null || this.view == null) {
            return;
        }
        // The press is consumed before the popup opens, so BoxMouseListener sees it as consumed
        // even if the lock or the popup creation fails below.
        e.consume();
        JComponent invoker = (JComponent) this.view.getDocumentView();
        // The popup is shown on the document view, so the press position is shifted by this
        // container's absolute offset within it.
        Point origin = WmiViewUtil.getAbsoluteOffset(this.view);
        // This read lock waits until granted, unlike the one in draw; box.candidates comes from
        // the box list of the last successful read.
        if (WmiModelLock.readLock(box.candidates, true)) {
            try {
                // The popup is built while the lock is held; the entries it makes keep only the
                // strings shown.
                PenCharacterSelectionPopup popup = PenCharacterSelectionPopup.createCharacterPopup(box.candidates.getStrokes(), box.candidates, this.listener);
                popup.show(invoker, origin.x + e.getX(), origin.y + e.getY());
            } catch (WmiNoReadAccessException ex) {
                WmiErrorLog.log(ex);
            } finally {
                WmiModelLock.readUnlock(box.candidates);
            }
        }
    }

    /** One outlined box: bounds, colour, level above the characters and, for a character, its candidates. */
    private static class Box {
        /**
         * Never null for boxes placed in the list; text stays null when no best candidate is a
         * text box.
         */
        final Rectangle bounds;
        final Color color;
        int level = 0;
        PenTextCandidateBoxModel candidates = null;
        String text = null;

        Box(Rectangle bounds, Color color) {
            this.bounds = bounds;
            this.color = color;
        }

        Rectangle outline() {
            Rectangle r = new Rectangle(this.bounds);
            // grow widens every side by the amount, so a level-2 box of 20x20 at (10,10) is drawn
            // as 28x28 at (6,6).
            r.grow(LEVEL_GAP * this.level, LEVEL_GAP * this.level);
            return r;
        }
    }

    /** Press inside a character box: popup; the matching release and click are consumed too. */
    private class BoxMouseListener extends MouseAdapter {
        /**
         * True from a press that opened a popup until the following click; a press that hits no
         * box sets it back to false.
         */
        private boolean pressConsumed = false;

        public void mousePressed(MouseEvent e) {
            showPopup(e);
            // The consumed flag set by showPopup is the only sign that a character box was hit.
            this.pressConsumed = e.isConsumed();
        }

        public void mouseReleased(MouseEvent e) {
            if (this.pressConsumed) {
                // The flag is kept here, because the click that follows still has to be swallowed.
                e.consume();
            }
        }

        public void mouseClicked(MouseEvent e) {
            if (this.pressConsumed) {
                e.consume();
                // Cleared only here; if no click follows the press, the flag stays set until the
                // next press overwrites it, so any release in between is consumed too.
                this.pressConsumed = false;
            }
        }
    }

    /** Mouse buttons only; key and motion events pass through. */
    private class BoxController implements WmiController {
        private final MouseListener mouseListener = new BoxMouseListener();

        public MouseListener getMouseListener() {
            return this.mouseListener;
        }
    }
}
