/*
 * Turns button-1 mouse gestures into a freehand PenStrokeModel: a press creates the stroke with
 * one packet, drags add packets once the pointer has moved far enough, and the release adds a
 * final packet and appends the stroke to the document. The document is then updated under the
 * subclass's undo key. The mouse and motion listeners share the inherited activeStroke and the
 * ox/oy origin, so drags only act between the press that creates a stroke and the release that
 * clears it. Model changes happen under the model's write lock, and each phase is reported to the
 * PenDrawingContext as a stroke begin, segment or end. Subclasses supply the undo key and the
 * canvas layer that receives strokes.
 */
package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeKeys;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeSet;
import com.tallezo.mathdoc.model.graphics2d.G2DPaintValue;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.model.PenStrokeStyleAttributeSet;
import com.tallezo.util.RuntimePlatform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

public abstract class PenStrokeDrawingTool extends PenTool {

    // last position at which a packet was added to the active stroke
    private int ox = -1;
    /**
     * Both start at -1; mousePressed sets them to the press point, and each drag that adds a
     * packet moves them to the drag point.
     */
    private int oy = -1;

    protected PenStrokeDrawingTool(PenDrawingContext context) {
        super(context);
    }

    /**
     * Extends the active stroke while dragging; a drag with no stroke in progress, before a press
     * or after the release, returns at once.
     */
    protected class PenStrokeToolMouseMotionListener
            extends DrawingToolMotionListener {
        protected PenStrokeToolMouseMotionListener() {
            super();
        }

        public void mouseDragged(MouseEvent event) {
            if (activeStroke == null) {
                return;
            }
            // The squared distance must exceed DRAWING_PRECISION_SQ (1): a move of (1,0) gives 1
            // and is skipped, while (1,1) gives 2 and adds a packet. Since ox/oy only advance when
            // a packet is added, small moves accumulate until they pass the threshold.
            int dx = event.getX() - ox;
            int dy = event.getY() - oy;
            //Don't drag it unless we moved far enough
            if ((dx * dx + dy * dy) > DRAWING_PRECISION_SQ) {
                WmiView view = (WmiView) event.getSource();
                WmiModel model = view.getModel();
                try {
                    // A write-access failure is logged and the stroke keeps its earlier packets;
                    // the lock is released in finally either way.
                    WmiModelLock.writeLock(model, true);
                    PenStrokePacket packet = new PenStrokePacket(event.getX(),
                            event.getY());
                    activeStroke.addPacket(packet);
                    ox = event.getX();
                    oy = event.getY();
                } catch (WmiNoWriteAccessException e) {
                    WmiErrorLog.log(e);
                } finally {
                    WmiModelLock.writeUnlock(model);
                }
            }
            ((PenDrawingContext) getDrawingContext()).dispatchStrokeSegment(
                    event, activeStroke);
            event.consume();
        }
    }

    /**
     * Starts a stroke on a button-1 press and commits it on the matching release; clicks are only
     * consumed.
     */
    protected class PenStrokeToolMouseListener
            extends DrawingToolMouseListener {
        protected PenStrokeToolMouseListener() {
            super();
        }

        public void mousePressed(MouseEvent event) {
            super.mousePressed(event);
            if (event.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            WmiView view = getCanvasView(event);
            WmiModel model = view.getModel();
            if (view instanceof WmiPositionedView) {
                ((WmiPositionedView) view)
                        .setPositionMarker(0);
            }
            // Any previous activeStroke is replaced. Attributes and a first packet at the press
            // point are added under the write lock.
            activeStroke = new PenStrokeModel(model.getDocument());
            try {
                WmiModelLock.writeLock(model, true);
                installAttributes(activeStroke);
                ox = event.getX();
                oy = event.getY();
                PenStrokePacket packet = new PenStrokePacket(ox, oy);
                activeStroke.addPacket(packet);
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(model);
            }
            ((PenDrawingContext) getDrawingContext()).dispatchStrokeBegin(
                    event, activeStroke);
            event.consume();
            captureMouse(view);
            view.getDocumentView().setSelection(null);
        }

        public void mouseReleased(MouseEvent event) {
            super.mouseReleased(event);
            // The superclass handler runs for every release; after it, other buttons and releases
            // with no stroke in progress are ignored.
            if (event.getButton() != MouseEvent.BUTTON1
                    || activeStroke == null)
                return;

            WmiView view = getCanvasView(event);
            WmiModel model = view.getModel();
            // If the lock is not granted, nothing is appended and the event is not consumed, but
            // the stroke is still discarded below.
            if (WmiModelLock.writeLock(model, true)) {
                try {
                    PenStrokePacket packet = new PenStrokePacket(event.getX(),
                            event.getY());
                    activeStroke.addPacket(packet);

                    // add the stroke
                    getInsertionParent(model).appendChild(activeStroke);

                    // Marking the model dirty and then calling update with the mapped undo key
                    // commits the stroke. An exception anywhere in this block skips
                    // dispatchStrokeEnd.
                    WmiMathDocumentModel document = model.getDocument();
                    document.markDirty(model);
                    document.update(mapResource(getUndoKey()));

                    PenDrawingContext context = (PenDrawingContext) getDrawingContext();
                    context.dispatchStrokeEnd(event, activeStroke);
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                } catch (WmiNoWriteAccessException e) {
                    WmiErrorLog.log(e);
                } catch (WmiNoUpdateAccessException e) {
                    WmiErrorLog.log(e);
                } finally {
                    WmiModelLock.writeUnlock(view.getModel());
                    event.consume();
                }
            }
            // Clearing the stroke makes later drags return early and makes a second release do
            // nothing.
            activeStroke = null;
        }

        public void mouseClicked(MouseEvent event) {
            event.consume();
        }
    }

    private PenStrokeToolMouseListener mouseListener = new PenStrokeToolMouseListener();

    private PenStrokeToolMouseMotionListener motionListener = new PenStrokeToolMouseMotionListener();

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public MouseMotionListener getMouseMotionListener() {
        return motionListener;
    }

    public MouseWheelListener getMouseWheelListener() {
        return null;
    }

    /**
     * Copies the outline and line thickness onto the stroke, or, from a pen style, its colour,
     * width, height and opacity (stored under the stroke's own keys). With no attribute set nothing
     * is copied, and attributes with null values are skipped.
     */
    protected void installAttributes(WmiModel model)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiAttributeSet attrs = getAttributes();
        if (attrs != null) {
            installAttribute(model, attrs, G2DAttributeKeys.OUTLINE_KEY);
            installAttribute(model, attrs, G2DAttributeKeys.LINE_THICKNESS_KEY);
            String[] penKeys = {"pen-color", "pen-width", "pen-height", "pen-opacity"};
            for (int i = 0; i < penKeys.length; i++) {
                installAttribute(model, attrs, penKeys[i]);
            }
        }
    }

    private void installAttribute(WmiModel model, WmiAttributeSet attrs,
            Object key) throws WmiNoWriteAccessException {
        Object value = attrs.getAttribute(key);
        if (value != null) {
            model.addAttribute(key, value);
        }
    }

    /**
     * Resource key that mapResource turns into the name of the document update in mouseReleased.
     */
    protected abstract String getUndoKey();

    protected abstract int getPenCanvasLayer();

    /**
     * For a pen canvas, strokes go into the first PenStrokeCollectionModel under the subclass's
     * layer; any other model uses the drawing context's insertion parent.
     */
    protected WmiCompositeModel getInsertionParent(WmiModel model)
            throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiCompositeModel parent = (WmiCompositeModel) model;
        if (model instanceof PenCanvasModel) {
            PenCanvasModel pencanvas = (PenCanvasModel) model;
            int layer = getPenCanvasLayer();
            WmiModel layerModel = pencanvas.getCompositeLayer(layer);
            parent = (PenStrokeCollectionModel) WmiModelUtil
                    .findFirstDescendantOfClass(layerModel,
                            PenStrokeCollectionModel.class);
        } else {
            parent = (WmiCompositeModel) getDrawingContext()
                    .getInsertionParent(model);
        }
        return parent;
    }

    /**
     * Replays the last recorded mouse event as a release. That commits a stroke in progress only
     * if the event reports button 1.
     */
    public void notifyToolLostFocus() {
        getMouseListener().mouseReleased(getLastMouseEvent());
    }

    /**
     * Starts from a 4x4 black oval. A pen style raises width and height to at least 4, caps them
     * at 30 on Windows (pen-width 50 gives 30), and uses pen-color. A G2D set uses its truncated
     * line thickness, at least 4, for both sides, and takes the outline colour only when the
     * outline type is 1.
     */
    public Cursor createCursor() throws WmiNoReadAccessException {
        Color color = null;
        Cursor cursor = null;
        int penWidth = 4;
        int penHeight = 4;
        color = Color.BLACK;
        WmiAttributeSet attrs = getAttributes();
        if (attrs instanceof PenStrokeStyleAttributeSet) {
            PenStrokeStyleAttributeSet style = (PenStrokeStyleAttributeSet) attrs;
            if (style != null) {
                Number width = style
                        .getNumericAttribute("pen-width");
                Number height = style
                        .getNumericAttribute("pen-height");
                penWidth = Math.max(penWidth, width.intValue());
                penHeight = Math.max(penHeight, height.intValue());
                if (RuntimePlatform.isWindows()) {
                    penWidth = Math.min(30, penWidth);
                    penHeight = Math.min(30, penHeight);
                }
                color = (Color) style
                        .getAttribute("pen-color");
            }
        } else if (attrs instanceof G2DAttributeSet) {
            G2DAttributeSet g2dattrs = (G2DAttributeSet) attrs;
            penWidth = penHeight = Math.max(4, (int) g2dattrs
                    .getLineThickness());
            G2DPaintValue outline = g2dattrs.getOutline();
            if (outline != null && outline.getType() == 1)
                color = new Color(outline.getColor());
        }
        // The oval fills from the top-left of a 32x32 transparent image, so larger sizes are cut
        // at the image edge. The hotspot is the oval's centre, for example (5,3) for a 10x6 oval.
        BufferedImage customCursorImage = new BufferedImage(32, 32,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gImage = customCursorImage.createGraphics();
        gImage.setColor(color);
        gImage.fillOval(0, 0, penWidth, penHeight);
        gImage.dispose();
        cursor = Toolkit.getDefaultToolkit().createCustomCursor(
                customCursorImage, new Point(penWidth / 2, penHeight / 2),
                "drawing tool");
        return cursor;
    }
}
