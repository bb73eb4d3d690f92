/*
 * Draws a debugging overlay of the spatial anchors found for each pen stroke, and lets the user
 * change what is shown from the keyboard. The constructor takes a map from each stroke's
 * bounding-box model to its ranked anchor groups. updateDeterministicMap reduces that map to one
 * anchor per direction at the chosen rank, and the constructor caches each stroke's bounds. draw
 * then paints the anchors for every stroke, or for one focused stroke, plus a text key.
 * ToggleListener changes the shared flags, rank and focus fields, rebuilds the anchor map when the
 * rank changes, and repaints the attached view.
 */
package com.tallezo.pen.controller.recognition.inline;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.controller.inline.PenInlineControl;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.recognition.structural.geometric.PenGroupingAnchorLocator;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Acts as an inline control so that a container view can host it, draw it and route key events to
 * it through getController.
 */
public class PenAnchorRenderer implements PenInlineControl
{
    /**
     * Each flag is its own bit, from 0x0001 to 0x0100, so flags combine with OR, are tested with
     * AND and are toggled with XOR without affecting each other.
     */
    private static final int DRAW_NORTH = 0x0001;
    private static final int DRAW_SOUTH = 0x0002;
    private static final int DRAW_EAST = 0x0004;
    private static final int DRAW_WEST = 0x0008;
    private static final int DRAW_OVERLAP = 0x0010;
    private static final int DRAW_NORTHEAST = 0x0020;
    private static final int DRAW_SOUTHEAST = 0x0040;
    private static final int DRAW_OVER = 0x0080;
    private static final int DRAW_UNDER = 0x0100;

    /**
     * Some colors are shared: OVERLAP and SOUTHEAST are cyan, EAST and OVER are blue, SOUTH and
     * UNDER are green. The shapes tell them apart: single anchors get lines, overlap gets a plain
     * rectangle, and set members get rectangles enlarged by 2 pixels.
     */
    private static final Color NORTH_ANCHOR_COLOR = Color.MAGENTA;
    private static final Color SOUTH_ANCHOR_COLOR = Color.GREEN;
    private static final Color EAST_ANCHOR_COLOR = Color.BLUE;
    private static final Color WEST_ANCHOR_COLOR = Color.RED;
    private static final Color OVERLAP_COLOR = Color.CYAN;
    private static final Color NORTHEAST_COLOR = Color.ORANGE;
    private static final Color SOUTHEAST_COLOR = Color.CYAN;
    private static final Color OVER_COLOR = Color.BLUE;
    private static final Color UNDER_COLOR = Color.GREEN;

    /**
     * Set by attach and cleared by detach; the key handler reads it for locking and repainting, so
     * keys are expected only while a view is attached.
     */
    private PenInlineControlContainerView view = null;

    /**
     * Keys are PenBoundingBoxModel strokes and values are PenGroupingAnchorLocator.Anchor objects
     * whose directional fields hold ranked candidate groups.
     */
    private Map originalMap = null;
    /**
     * Maps each stroke to a DeterministicAnchor for the current rank; a new map replaces it
     * whenever the rank changes.
     */
    private Map strokeToAnchorMap = null;
    /**
     * Stroke bounds are read once in the constructor, and every later drawing lookup, including
     * lookups for anchor strokes, goes through this map.
     */
    private Map strokeToBoundsMap = null;
    private boolean visible = true;
    private WmiController toggleController = null;
    /**
     * Bitmask of DRAW_ flags that chooses which anchor kinds are painted and listed in the key.
     */
    private int drawFlags = 0;
    /**
     * Zero-based rank of the candidate taken from each ranked group; keys '1' to '4' set it to 0
     * to 3.
     */
    private int rankToDraw = 0;
    /**
     * When non-null, only this stroke is drawn, with extra detail; when null, every stroke is
     * drawn.
     */
    private PenBoundingBoxModel focused = null;
    /**
     * Tab advances this iterator over the original map's keys; it is recreated when it is null or
     * exhausted.
     */
    private Iterator focusIterator = null;

    /**
     * Builds the rank-0 anchor map and the bounds cache from the given stroke-to-anchor map. It
     * throws WmiNoReadAccessException if the anchor data cannot be read.
     */
    public PenAnchorRenderer(Map originalMap) throws WmiNoReadAccessException
    {
        super();
        this.originalMap = originalMap;
        this.toggleController = new ToggleController();
        // South, east, northeast and southeast are shown at first; north, west, overlap, over and
        // under start off.
        this.drawFlags = DRAW_SOUTH | DRAW_EAST | DRAW_NORTHEAST | DRAW_SOUTHEAST;
        // Can run before the bounds cache exists because updateDeterministicMap reads only
        // originalMap and rankToDraw.
        updateDeterministicMap();
        this.strokeToBoundsMap = new HashMap();
        for (Iterator iter = originalMap.keySet().iterator(); iter.hasNext();) {
            PenBoundingBoxModel penBoundingBoxModel = (PenBoundingBoxModel) iter.next();
            Rectangle bb = penBoundingBoxModel.getBounds();
            strokeToBoundsMap.put(penBoundingBoxModel, bb);
        }
    }

    // ** PenInlineControl interface methods

    public void attach(PenInlineControlContainerView view)
    {
        this.view = view;
    }

    public void detach()
    {
        this.view = null;
    }

    public PenInlineControlContainerView getView()
    {
        return this.view;
    }

    public void layout(Rectangle bounds)
    {
    }

    public WmiController getController()
    {
        return this.toggleController;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    /**
     * Draws the anchors first and then the text key, both shifted by the given offsets. The key
     * lists the active flags and, when a stroke is focused, that stroke's bounds as
     * x,y,width,height.
     */
    public void draw(Graphics g, int horizOffset, int vertOffset, Rectangle clipRect)
    {
        if (this.focused != null) {
            drawBoxAnchors(focused, g, horizOffset, vertOffset, clipRect);
        } else {
            // draw for all strokes
            for (Iterator iter = this.strokeToAnchorMap.keySet().iterator(); iter.hasNext();) {
                PenBoundingBoxModel penBoundingBoxModel = (PenBoundingBoxModel) iter.next();
                drawBoxAnchors(penBoundingBoxModel, g, horizOffset, vertOffset, clipRect);
            }
        }

        // draw the "Key" of drawn stuff
        g.setColor(Color.BLACK);
        // The key is built by appending one word per set flag in a fixed order. For example, the
        // default flags give " Drawing: SOUTH EAST NORTHEAST SOUTHEAST".
        String drawing = " Drawing:";
        if ((this.drawFlags & DRAW_NORTH) != 0) {
            drawing += " NORTH";
        }
        if ((this.drawFlags & DRAW_SOUTH) != 0) {
            drawing += " SOUTH";
        }
        if ((this.drawFlags & DRAW_EAST) != 0) {
            drawing += " EAST";
        }
        if ((this.drawFlags & DRAW_WEST) != 0) {
            drawing += " WEST";
        }
        if ((this.drawFlags & DRAW_OVERLAP) != 0) {
            drawing += " OVERLAP";
        }
        if ((this.drawFlags & DRAW_NORTHEAST) != 0) {
            drawing += " NORTHEAST";
        }
        if ((this.drawFlags & DRAW_SOUTHEAST) != 0) {
            drawing += " SOUTHEAST";
        }
        if ((this.drawFlags & DRAW_OVER) != 0) {
            drawing += " OVER";
        }
        if ((this.drawFlags & DRAW_UNDER) != 0) {
            drawing += " UNDER";
        }

        if (this.focused != null) {
            Rectangle bounds = (Rectangle) this.strokeToBoundsMap.get(this.focused);
            drawing += " Focus:" + bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height;
        }
        // Shows the rank as one-based, so rankToDraw 0 appears as "Rank: 1".
        g.drawString("Rank: " + (this.rankToDraw + 1) + drawing, horizOffset + 20, vertOffset + 40);
    }

    /**
     * Marks the stroke's center with a small red dot. It then draws a line to each enabled single
     * anchor, ending at the anchor edge facing the stroke. When a stroke is focused, it also
     * outlines each anchor and prints its confidence in a fixed column at x+20, one row every 20
     * pixels from y+60 down to y+220.
     */
    private void drawBoxAnchors(PenBoundingBoxModel item, Graphics g, int horizOffset, int vertOffset, Rectangle clipRect)
    {
        Rectangle center = (Rectangle) this.strokeToBoundsMap.get(item);
        // Center of the cached bounds in view coordinates. For example, bounds (10,20,30,40) with
        // zero offsets give the point (25,40), and the dot is filled in the 4x4 box from (23,38).
        Point centerPt = new Point(center.x + center.width / 2 + horizOffset, center.y + center.height / 2 + vertOffset);
        DeterministicAnchor anchor = (DeterministicAnchor) this.strokeToAnchorMap.get(item);
        g.setColor(Color.RED);
        g.fillOval(centerPt.x - 2, centerPt.y - 2, 4, 4);

        // draw the anchors relevant to this stroke with anchors
        Rectangle anchorBounds = null;
        // NORTH
        if (((this.drawFlags & DRAW_NORTH) != 0) && anchor.north != null) {
            anchorBounds = (Rectangle) this.strokeToBoundsMap.get(anchor.north);
            g.setColor(NORTH_ANCHOR_COLOR);
            // Ends at the bottom-center of the north anchor, because that edge faces the stroke
            // below it.
            g.drawLine(centerPt.x, centerPt.y, anchorBounds.x + anchorBounds.width / 2 + horizOffset, anchorBounds.y + anchorBounds.height + vertOffset);
            if (this.focused != null) {
                g.drawRect(horizOffset + anchorBounds.x, vertOffset + anchorBounds.y, anchorBounds.width, anchorBounds.height);
                g.drawString("N:" + anchor.northConfidence, horizOffset + 20, vertOffset + 60);
            }
        }

        // SOUTH
        if (((this.drawFlags & DRAW_SOUTH) != 0) && anchor.south != null) {
            anchorBounds = (Rectangle) this.strokeToBoundsMap.get(anchor.south);
            g.setColor(SOUTH_ANCHOR_COLOR);
            // Ends at the top-center of the south anchor.
            g.drawLine(centerPt.x, centerPt.y, anchorBounds.x + anchorBounds.width / 2 + horizOffset, anchorBounds.y + vertOffset);
            if (this.focused != null) {
                g.drawRect(horizOffset + anchorBounds.x, vertOffset + anchorBounds.y, anchorBounds.width, anchorBounds.height);
                g.drawString("S:" + anchor.southConfidence, horizOffset + 20, vertOffset + 80);
            }
        }

        // EAST
        if (((this.drawFlags & DRAW_EAST) != 0) && anchor.east != null) {
            anchorBounds = (Rectangle) this.strokeToBoundsMap.get(anchor.east);
            g.setColor(EAST_ANCHOR_COLOR);
            // Ends at the left-middle of the east anchor.
            g.drawLine(centerPt.x, centerPt.y, anchorBounds.x + horizOffset, anchorBounds.y + anchorBounds.height / 2 + vertOffset);
            if (this.focused != null) {
                g.drawRect(horizOffset + anchorBounds.x, vertOffset + anchorBounds.y, anchorBounds.width, anchorBounds.height);
                g.drawString("E:" + anchor.eastConfidence, horizOffset + 20, vertOffset + 100);
            }
        }

        // WEST
        if (((this.drawFlags & DRAW_WEST) != 0) && anchor.west != null) {
            anchorBounds = (Rectangle) this.strokeToBoundsMap.get(anchor.west);
            g.setColor(WEST_ANCHOR_COLOR);
            // Ends at the right-middle of the west anchor.
            g.drawLine(centerPt.x, centerPt.y, anchorBounds.x + anchorBounds.width + horizOffset, anchorBounds.y + anchorBounds.height / 2 + vertOffset);
            if (this.focused != null) {
                g.drawRect(horizOffset + anchorBounds.x, vertOffset + anchorBounds.y, anchorBounds.width, anchorBounds.height);
                g.drawString("W:" + anchor.westConfidence, horizOffset + 20, vertOffset + 120);
            }
        }

        // OVERLAP
        if (((this.drawFlags & DRAW_OVERLAP) != 0) && anchor.overlap != null) {
            anchorBounds = (Rectangle) this.strokeToBoundsMap.get(anchor.overlap);
            g.setColor(OVERLAP_COLOR);
            // An overlapping stroke gets no line, only its own outline, since its box intersects
            // the stroke's box.
            g.drawRect(horizOffset + anchorBounds.x, vertOffset + anchorBounds.y, anchorBounds.width, anchorBounds.height);
            if (this.focused != null) {
                g.drawString("O:" + anchor.overlapConfidence, horizOffset + 20, vertOffset + 140);
            }
        }

        // NORTHEAST - draw it a different color (ORANGE)
        if (this.focused != null) {
            // The candidate sets are drawn only in focus mode, because drawing them for every
            // stroke at once would cover the whole view.
            if (((this.drawFlags & DRAW_NORTHEAST) != 0)) {
                drawBoxesInSet(g, horizOffset, vertOffset, anchor.northEast, NORTHEAST_COLOR);
                g.drawString("NE", horizOffset + 20, vertOffset + 160);
            }
            // SOUTHEAST - draw it a different color (CYAN)
            if (((this.drawFlags & DRAW_SOUTHEAST) != 0)) {
                drawBoxesInSet(g, horizOffset, vertOffset, anchor.southEast, SOUTHEAST_COLOR);
                g.drawString("SE", horizOffset + 20, vertOffset + 180);
            }
            // OVER - draw it a different color (BLUE)
            if (((this.drawFlags & DRAW_OVER) != 0)) {
                drawBoxesInSet(g, horizOffset, vertOffset, anchor.over, OVER_COLOR);
                g.drawString("OVER", horizOffset + 20, vertOffset + 200);
            }
            // UNDER - draw it a different color (GREEN)
            if (((this.drawFlags & DRAW_UNDER) != 0)) {
                drawBoxesInSet(g, horizOffset, vertOffset, anchor.under, UNDER_COLOR);
                g.drawString("UNDER", horizOffset + 20, vertOffset + 220);
            }
        }
    }

    /**
     * Outlines every stroke in the set in one color and does nothing for a null set. Each member
     * must be a key of the bounds cache, since its bounds come only from there.
     */
    private void drawBoxesInSet(Graphics g, int horizOffset, int vertOffset, Set actSet, Color color)
    {
        if (actSet != null) {
            g.setColor(color);
            for (Iterator iterNE = actSet.iterator(); iterNE.hasNext();) {
                Object possibleNEAdcent = iterNE.next();
                Rectangle neBounds = (Rectangle) this.strokeToBoundsMap.get(possibleNEAdcent);
                // Enlarges each box by 2 pixels on every side, so it stays visible next to a plain
                // outline of the same stroke. For example, bounds (10,10,20,5) with zero offsets
                // draw a rectangle at (8,8) of size 24x9.
                g.drawRect(horizOffset + neBounds.x - 2, vertOffset + neBounds.y - 2, neBounds.width + 4, neBounds.height + 4);
            }
        }
    }

    /**
     * Controller that only handles the keyboard; it creates one ToggleListener and hands it to
     * whatever asks for the key listener.
     */
    private class ToggleController implements WmiController
    {
        private KeyListener keyListener = null;

        public ToggleController()
        {
            super();
            this.keyListener = new ToggleListener();
        }

        public KeyListener getKeyListener()
        {
            return this.keyListener;
        }

        public MouseListener getMouseListener()
        {
            // Returns null for all mouse listeners, which tells the caller there is no mouse
            // handling.
            return null;
        }

        public MouseMotionListener getMouseMotionListener()
        {
            return null;
        }

        public MouseWheelListener getMouseWheelListener()
        {
            return null;
        }
    }

    /**
     * Maps typed characters to changes in the outer renderer's drawFlags, rankToDraw and focus
     * state, then repaints if anything changed.
     */
    private class ToggleListener extends KeyAdapter
    {
        public void keyTyped(KeyEvent e)
        {
            boolean doUpdate = false;

            // Both upper and lower case work. W, S, D and A toggle north, south, east and west; E
            // toggles overlap; R, F, T and G toggle northeast, southeast, over and under. Digits 1
            // to 4 choose the rank, Tab moves the focus and X clears it. Any other key changes
            // nothing and causes no repaint.
            switch (e.getKeyChar()) {
                case 'W':
                case 'w':
                    // XOR flips a single bit, so pressing the same key twice restores the previous
                    // state.
                    drawFlags ^= DRAW_NORTH;
                    doUpdate = true;
                    break;
                case 'S':
                case 's':
                    drawFlags ^= DRAW_SOUTH;
                    doUpdate = true;
                    break;
                case 'D':
                case 'd':
                    drawFlags ^= DRAW_EAST;
                    doUpdate = true;
                    break;
                case 'A':
                case 'a':
                    drawFlags ^= DRAW_WEST;
                    doUpdate = true;
                    break;
                case 'E':
                case 'e':
                    drawFlags ^= DRAW_OVERLAP;
                    doUpdate = true;
                    break;
                case '1':
                case '2':
                case '3':
                case '4':
                    // Converts the digit to a zero-based rank; for example, '3' minus '1' gives 2.
                    // Pressing the digit for the rank already shown skips the rebuild and the
                    // repaint.
                    int newRank = e.getKeyChar() - '1';
                    if (newRank != rankToDraw) {
                        try {
                            // Takes the model read lock that updateDeterministicMap requires
                            // before the rank is changed and the map is rebuilt.
                            WmiModelLock.readLock(view.getModel(), true);
                            rankToDraw = newRank;
                            updateDeterministicMap();
                            doUpdate = true;
                        } catch (WmiNoReadAccessException e1) {
                            WmiErrorLog.log(e1);
                        } finally {
                            // Releases the lock in finally so that it is released even when the
                            // rebuild throws.
                            WmiModelLock.readUnlock(view.getModel());
                        }
                    }
                    break;
                case 'R':
                case 'r':
                    drawFlags ^= DRAW_NORTHEAST;
                    doUpdate = true;
                    break;
                case 'F':
                case 'f':
                    drawFlags ^= DRAW_SOUTHEAST;
                    doUpdate = true;
                    break;
                case 'T':
                case 't':
                    drawFlags ^= DRAW_OVER;
                    doUpdate = true;
                    break;
                case 'G':
                case 'g':
                    drawFlags ^= DRAW_UNDER;
                    doUpdate = true;
                    break;
                // Steps the focus through the strokes in the original map's iteration order and
                // wraps back to the first stroke after the last one.
                case 0x09: // tab
                     // cycle through strokes
                    if (focusIterator == null || !focusIterator.hasNext()) {
                        focusIterator = originalMap.keySet().iterator();
                    }
                    focused = (PenBoundingBoxModel) focusIterator.next();
                    doUpdate = true;
                    break;
                case 'X':
                case 'x':
                    // Clears the iterator as well, so the next Tab starts again from the first
                    // stroke.
                    focused = null;
                    focusIterator = null;
                    doUpdate = true;
                    break;
            }

            // Repaints only the area this control covers. The view's absolute offset turns its
            // local area into document coordinates.
            if (doUpdate) {
                // Repaint
                PenDocumentView docView = (PenDocumentView) view.getDocumentView();
                Point newPoint = WmiViewUtil.getAbsoluteOffset(view);
                docView.repaint(newPoint.x, newPoint.y, view.getWidth(), view.getHeight());
            }
        }
    }

    /*
    * @pre has model lock
    */
    private void updateDeterministicMap() throws WmiNoReadAccessException
    {
        // Fills a new map rather than clearing the old one, so draw always sees a single complete
        // assignment of the field.
        this.strokeToAnchorMap = new HashMap();
        Iterator iter = this.originalMap.keySet().iterator();
        try {
            while (iter.hasNext()) {
                PenBoundingBoxModel penBoundingBoxModel = (PenBoundingBoxModel) iter.next();
                // found a stroke
                PenGroupingAnchorLocator.Anchor rankedAnchor = (PenGroupingAnchorLocator.Anchor) this.originalMap.get(penBoundingBoxModel);
                DeterministicAnchor strippedAnchor = new DeterministicAnchor();
                // Takes the child at rankToDraw when the group has enough children, and records
                // that child's confidence. For example, with rank 2 and a group of two children,
                // the index is out of range and north stays null, so no north line is drawn.
                if (rankedAnchor.north != null) {
                    if (rankToDraw < rankedAnchor.north.getChildCount()) {
                        strippedAnchor.north = (PenBoundingBoxModel) rankedAnchor.north.getChild(rankToDraw);
                        strippedAnchor.northConfidence = rankedAnchor.north.getConfidence(strippedAnchor.north);
                    } else {
                        // Leaves the confidence at its default of 0.0, and drawing checks only the
                        // anchor field.
                        strippedAnchor.north = null;
                    }
                }
                if (rankedAnchor.south != null) {
                    if (rankToDraw < rankedAnchor.south.getChildCount()) {
                    strippedAnchor.south = (PenBoundingBoxModel) rankedAnchor.south.getChild(rankToDraw);
                    strippedAnchor.southConfidence = rankedAnchor.south.getConfidence(strippedAnchor.south);
                    } else {
                        strippedAnchor.south = null;
                    }
                }
                if (rankedAnchor.east != null) {
                    if (rankToDraw < rankedAnchor.east.getChildCount()) {
                        strippedAnchor.east = (PenBoundingBoxModel) rankedAnchor.east.getChild(rankToDraw);
                        strippedAnchor.eastConfidence = rankedAnchor.east.getConfidence(strippedAnchor.east);
                    } else {
                        strippedAnchor.east = null;
                    }
                }
                if (rankedAnchor.west != null) {
                    if (rankToDraw < rankedAnchor.west.getChildCount()) {
                        strippedAnchor.west = (PenBoundingBoxModel) rankedAnchor.west.getChild(rankToDraw);
                        strippedAnchor.westConfidence = rankedAnchor.west.getConfidence(strippedAnchor.west);
                    } else {
                        strippedAnchor.west = null;
                    }
                }
                if (rankedAnchor.overlap != null) {
                    if (rankToDraw < rankedAnchor.overlap.getChildCount()) {
                        strippedAnchor.overlap = (PenBoundingBoxModel) rankedAnchor.overlap.getChild(rankToDraw);
                        strippedAnchor.overlapConfidence = rankedAnchor.overlap.getConfidence(strippedAnchor.overlap);
                    } else {
                        strippedAnchor.overlap = null;
                    }
                }

                // The four candidate sets do not depend on the rank. The same Set objects from the
                // ranked anchor are referenced, not filtered.
                strippedAnchor.northEast = rankedAnchor.northEast;
                strippedAnchor.southEast = rankedAnchor.southEast;
                strippedAnchor.over = rankedAnchor.over;
                strippedAnchor.under = rankedAnchor.under;
                strokeToAnchorMap.put(penBoundingBoxModel, strippedAnchor);
            }
        } catch (WmiModelNoSuchChildException e) {
            // Logs the error and stops the loop, so strokes after the failing one get no entry in
            // the new map.
            WmiErrorLog.log(e);
        }
    }

    /**
     * deterministic version of the anchor information
     */
    private static class DeterministicAnchor
    {
        /**
         * Each field holds the single anchor chosen at the current rank, or null when there is
         * none. The confidence next to it comes from the ranked group.
         */
        public PenBoundingBoxModel north = null;
        public float northConfidence = 0.0f;
        public PenBoundingBoxModel south = null;
        public float southConfidence = 0.0f;
        public PenBoundingBoxModel east = null;
        public float eastConfidence = 0.0f;
        public PenBoundingBoxModel west = null;
        public float westConfidence = 0.0f;
        public PenBoundingBoxModel overlap = null;
        public float overlapConfidence = 0.0f;

        // the following sets are only drawn for the stroke in focus
        public Set northEast = null;
        public Set southEast = null;
        public Set over = null;
        public Set under = null;
    }
}
