// Stand-in for the absent document framework (com.tallezo.mathdoc): the document canvas; owns the view tree, marker, selection and input dispatch.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiAbstractViewFactory;
import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.WmiTask;
import com.tallezo.mathdoc.controller.WmiTaskMonitor;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingContext;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolContext;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelListener;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.graphics2d.G2DMutableView;

import javax.swing.JComponent;
import javax.swing.JViewport;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class WmiMathDocumentView extends JComponent implements WmiCompositeView {

    private static WmiMathDocumentView activeView;

    protected WmiClipboardManager clipboardManager;
    protected WmiRowView rootView;
    protected WmiDocumentMouseListener documentMouseListener;

    private final WmiMathDocumentModel model;
    private final WmiAbstractViewFactory factory;
    private final WmiModelListener modelListener = new WmiModelListener() {
        public void modelUpdated(WmiMathDocumentModel doc, String name) {
            documentUpdated();
        }
    };
    private final DocumentKeyListener keyListener = new DocumentKeyListener();
    private final List<WmiAbstractSelectionHighlighter> highlightPainters = new ArrayList<>();
    private final Set<G2DMutableView> highlighted = Collections.newSetFromMap(new IdentityHashMap<>());
    private Color background = Color.WHITE;

    private WmiPositionMarker positionMarker;
    private WmiPositionUpdateHandler pendingHandler;
    private Point lastMousePoint = new Point();
    private WmiView dropTargetView;
    private boolean viewsBuilt = false;
    private boolean layoutValid = false;
    private boolean listenersInstalled = false;

    public WmiMathDocumentView(WmiMathDocumentModel model, WmiAbstractViewFactory factory) {
        this.model = model;
        this.factory = factory;
        setLayout(null);
        setOpaque(true);
        if (factory != null) {
            factory.setDocumentView(this);
        }
        rootView = createRootView(model, null);
        rootView.setParentView(this);
        documentMouseListener = new WmiDocumentMouseListener();
        if (model != null) {
            model.addModelListener(modelListener);
        }
    }

    public static WmiMathDocumentView getActiveDocumentView() {
        return activeView;
    }

    public static void setActiveDocumentView(WmiMathDocumentView view) {
        activeView = view;
    }

    protected abstract WmiRowView createRootView(WmiModel model, String name);

    // ---- WmiView / WmiCompositeView ----

    public WmiModel getModel() {
        return model;
    }

    public WmiMathDocumentView getDocumentView() {
        return this;
    }

    public WmiCompositeView getParentView() {
        return null;
    }

    public void setParentView(WmiView parent) {
    }

    public WmiAbstractViewFactory getViewFactory() {
        return factory;
    }

    /** Rebuilds the whole view tree from the model. */
    public void updateView() throws WmiNoReadAccessException {
        viewsBuilt = true;
        rootView.updateView();
        layoutValid = false;
    }

    void ensureViewsBuilt() {
        if (!viewsBuilt) {
            boolean locked = WmiModelLock.readLock(model, true);
            try {
                updateView();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                if (locked) {
                    WmiModelLock.readUnlock(model);
                }
            }
        }
    }

    /** Runs on the committing thread after each model update. */
    protected void documentUpdated() {
        try {
            updateView();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
        dropReleasedFromSelection();
        layoutView();
        WmiPositionUpdateHandler handler = pendingHandler;
        pendingHandler = null;
        WmiPositionMarker marker = getPositionMarker();
        try {
            if (handler != null) {
                handler.updatePosition();
            }
            if (marker != null) {
                marker.resync();
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
        repaint();
    }

    /** Lays the tree out at the break width, sizes this component and places the inline controls. */
    public void layoutView() {
        ensureViewsBuilt();
        boolean locked = WmiModelLock.readLock(model, true);
        try {
            rootView.setHorizontalOffset(getRootViewLeftIndent());
            rootView.setVerticalOffset(0);
            rootView.layoutView();
            revalidateLayout();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            if (locked) {
                WmiModelLock.readUnlock(model);
            }
        }
        layoutValid = true;
        int w = rootView.getWidth();
        int h = rootView.getHeight();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            WmiView c = rootView.getChild(i);
            if (c instanceof WmiPositionedView) {
                WmiPositionedView p = (WmiPositionedView) c;
                w = Math.max(w, p.getHorizontalOffset() + p.getWidth());
                h = Math.max(h, p.getVerticalOffset() + p.getHeight());
            }
        }
        Dimension pref = new Dimension(w + getRootViewLeftIndent(), h);
        if (!pref.equals(getPreferredSize())) {
            setPreferredSize(pref);
        }
        placeInlineComponents();
        revalidate();
        repaint();
    }

    protected abstract void revalidateLayout() throws WmiNoReadAccessException;

    protected int getRootViewLeftIndent() {
        return 0;
    }

    public boolean isLayoutValid() {
        return layoutValid;
    }

    public void invalidate(int level) {
        layoutValid = false;
        rootView.setLayoutValid(false);
    }

    /** Invalidates every view below subtreeRoot whose model has the tag. */
    public void invalidate(WmiView subtreeRoot, WmiModelTag tag) {
        if (subtreeRoot instanceof WmiCompositeView) {
            WmiCompositeView c = (WmiCompositeView) subtreeRoot;
            for (int i = 0; i < c.getChildCount(); i++) {
                WmiView child = c.getChild(i);
                if (child != null) {
                    WmiModel m = child.getModel();
                    if (m != null && tag != null && tag.equals(m.getTag())) {
                        child.invalidate(1);
                    }
                    invalidate(child, tag);
                }
            }
        }
    }

    public int getChildCount() {
        return 1;
    }

    public WmiView getChild(int i) {
        return i == 0 ? rootView : null;
    }

    public WmiPositionedView getChildView(Point p) {
        return rootView.getBounds().contains(p) ? rootView : null;
    }

    public WmiPositionedView getNearestChildView(Point p) {
        return rootView;
    }

    public int getHorizontalOffset() {
        return 0;
    }

    public int getVerticalOffset() {
        return 0;
    }

    public void setHorizontalOffset(int x) {
    }

    public void setVerticalOffset(int y) {
    }

    public void setPositionMarker(int where) {
    }

    public void release() {
        if (model != null) {
            model.removeModelListener(modelListener);
        }
        rootView.release();
        if (activeView == this) {
            activeView = null;
        }
    }

    // ---- painting ----

    /** Colour 0 is the background (the pen code sets no other). */
    public void setColor(Color c, int index) {
        if (index == 0) {
            background = c;
            setBackground(c);
        }
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(background);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        draw(g, new WmiRenderPath(this), clip);
    }

    /** Paints the document: the views, then the position marker, then the highlight painters. */
    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
        ensureViewsBuilt();
        if (!layoutValid) {
            layoutView();
        }
        rootView.resetPaintStatus();
        syncSelectionHighlight();
        Graphics g2 = g.create();
        try {
            rootView.draw(g2, path, clip);
        } finally {
            g2.dispose();
        }
        WmiPositionMarker marker = getPositionMarker();
        if (marker != null) {
            marker.paint(g);
        }
        for (WmiAbstractSelectionHighlighter painter : new ArrayList<>(highlightPainters)) {
            painter.paint(g);
        }
    }

    /**
     * Views that the update released (they have no parent any more) leave the selection; an
     * emptied selection is cleared.
     */
    private void dropReleasedFromSelection() {
        WmiSelection current = getSelection();
        if (current instanceof WmiAggregateSelection) {
            WmiAggregateSelection sel = (WmiAggregateSelection) current;
            for (Iterator it = sel.getViewIterator(); it.hasNext();) {
                WmiView v = (WmiView) it.next();
                if (v.getParentView() == null) {
                    sel.remove(v);
                }
            }
            if (sel.getViewCount() == 0) {
                setSelection(null);
            }
        }
    }

    /** Selected 2-D views carry highlight state 1; views no longer selected lose it. */
    private void syncSelectionHighlight() {
        Set<G2DMutableView> now = Collections.newSetFromMap(new IdentityHashMap<>());
        WmiSelection sel = getSelection();
        if (sel instanceof WmiAggregateSelection) {
            for (Iterator it = ((WmiAggregateSelection) sel).getViewIterator(); it.hasNext();) {
                Object v = it.next();
                if (v instanceof G2DMutableView) {
                    now.add((G2DMutableView) v);
                }
            }
        }
        for (G2DMutableView v : highlighted) {
            if (!now.contains(v)) {
                v.clearHighlightState(1);
            }
        }
        for (G2DMutableView v : now) {
            v.setHighlightState(1);
        }
        highlighted.clear();
        highlighted.addAll(now);
    }

    public void addHighlightPainter(WmiAbstractSelectionHighlighter painter) {
        if (painter != null && !highlightPainters.contains(painter)) {
            highlightPainters.add(painter);
        }
        repaint();
    }

    public void removeHighlightPainter(WmiAbstractSelectionHighlighter painter) {
        highlightPainters.remove(painter);
        repaint();
    }

    /** Places each inline control at its view's absolute offset plus its own offset. */
    private void placeInlineComponents() {
        for (Component c : getComponents()) {
            if (c instanceof JComponent) {
                Object v = ((JComponent) c).getClientProperty("__WmiView__");
                Object off = ((JComponent) c).getClientProperty("__WmiViewOffset__");
                if (v instanceof WmiPositionedView && off instanceof Point) {
                    Point abs = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) v);
                    c.setLocation(abs.x + ((Point) off).x, abs.y + ((Point) off).y);
                }
            }
        }
    }

    public void doLayout() {
        placeInlineComponents();
    }

    // ---- markers, selection, tools ----

    public WmiPositionMarker getPositionMarker() {
        return positionMarker;
    }

    public void setPositionMarker(WmiPositionMarker marker) {
        if (positionMarker != null && positionMarker != marker) {
            positionMarker.hide();
        }
        positionMarker = marker;
        if (marker != null) {
            marker.show();
        }
        repaint();
    }

    public abstract WmiSelection getSelection();

    public abstract void setSelection(WmiSelection sel);

    public abstract WmiClipboardManager getClipboardManager();

    public abstract G2DDrawingContext getDrawingContext();

    public G2DToolContext getDrawingToolContext() {
        G2DDrawingContext ctx = getDrawingContext();
        return ctx != null ? ctx.getToolContext() : null;
    }

    public void setPendingPositionUpdateHandler(WmiPositionUpdateHandler handler) {
        pendingHandler = handler;
    }

    // ---- geometry ----

    /** The width the root lays out at: the viewport's width, else this component's. */
    public int getBreakWidth() {
        Component p = getParent();
        int w = (p instanceof JViewport) ? ((JViewport) p).getExtentSize().width : getWidth();
        w -= getRootViewLeftIndent();
        return w > 0 ? w : 600;
    }

    /** The visible part of the document, in document coordinates. */
    public Rectangle getVisibleRegion() {
        return getVisibleRect();
    }

    public Cursor getDefaultCursor() {
        return Cursor.getDefaultCursor();
    }

    /** Scrolls the view's absolute bounds into sight. */
    public void setScrollPositionToView(WmiView view) {
        if (view instanceof WmiPositionedView) {
            Point abs = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) view);
            WmiPositionedView pv = (WmiPositionedView) view;
            scrollRectToVisible(new Rectangle(abs.x, abs.y, pv.getWidth(), pv.getHeight()));
        }
    }

    // ---- input ----

    public Point getLastMousePoint() {
        return new Point(lastMousePoint);
    }

    public WmiView getDropTargetView() {
        return dropTargetView;
    }

    public void notifyDragAndDropComplete(WmiModel model, Point p) {
        repaint();
    }

    public WmiDocumentMouseListener getMouseListener() {
        return documentMouseListener;
    }

    /** Installs the Swing mouse, motion and key listeners that dispatch to the controllers. */
    protected void createListeners() {
        if (!listenersInstalled) {
            listenersInstalled = true;
            addMouseListener(documentMouseListener);
            addMouseMotionListener(documentMouseListener);
            addKeyListener(keyListener);
            setFocusable(true);
        }
    }

    /** The deepest view whose box contains p (document coordinates); the root when none. */
    WmiView hitTest(Point p) {
        WmiPositionedView view = rootView;
        Point q = new Point(p.x - rootView.getHorizontalOffset(), p.y - rootView.getVerticalOffset());
        while (view instanceof WmiCompositeView) {
            WmiPositionedView child = ((WmiCompositeView) view).getChildView(q);
            if (child == null) {
                break;
            }
            q.translate(-child.getHorizontalOffset(), -child.getVerticalOffset());
            view = child;
        }
        return view;
    }

    private WmiController controllerOf(WmiView view) {
        return factory != null ? factory.getController(view.getModel()) : null;
    }

    /**
     * The mouse/motion listener of the document view: hit-tests and hands each event to the
     * controller of the hit view; an event left unconsumed goes on to the controllers of its ancestors.
     */
    public class WmiDocumentMouseListener implements MouseListener, MouseMotionListener {

        private WmiView dragView;
        private boolean autoscroll = true;

        public void setAutoscroll(boolean on) {
            autoscroll = on;
        }

        /** Sends every mouse event to this view until the button is released. */
        public void setMouseDragView(WmiView view) {
            dragView = view;
        }

        private void dispatch(MouseEvent e) {
            ensureViewsBuilt();
            if (!layoutValid) {
                layoutView();
            }
            Point p = e.getPoint();
            lastMousePoint = new Point(p);
            WmiView hit = hitTest(p);
            dropTargetView = hit;
            WmiView target = dragView != null ? dragView : hit;
            int id = e.getID();
            for (WmiView v = target; v != null && v != WmiMathDocumentView.this; v = v.getParentView()) {
                WmiController c = controllerOf(v);
                if (c == null) {
                    continue;
                }
                boolean motion = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED;
                Object listener = motion ? c.getMouseMotionListener() : c.getMouseListener();
                if (listener == null) {
                    continue;
                }
                Point abs = v instanceof WmiPositionedView ? WmiViewUtil.getAbsoluteOffset((WmiPositionedView) v) : new Point();
                MouseEvent e2 = new MouseEvent(WmiMathDocumentView.this, id, e.getWhen(), e.getModifiersEx(),
                        p.x - abs.x, p.y - abs.y, e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
                e2.setSource(v);
                deliver(listener, e2);
                if (e2.isConsumed()) {
                    e.consume();
                    break;
                }
            }
        }

        private void deliver(Object l, MouseEvent e) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED -> ((MouseListener) l).mousePressed(e);
                case MouseEvent.MOUSE_RELEASED -> ((MouseListener) l).mouseReleased(e);
                case MouseEvent.MOUSE_CLICKED -> ((MouseListener) l).mouseClicked(e);
                case MouseEvent.MOUSE_ENTERED -> ((MouseListener) l).mouseEntered(e);
                case MouseEvent.MOUSE_EXITED -> ((MouseListener) l).mouseExited(e);
                case MouseEvent.MOUSE_MOVED -> ((MouseMotionListener) l).mouseMoved(e);
                case MouseEvent.MOUSE_DRAGGED -> ((MouseMotionListener) l).mouseDragged(e);
                default -> { }
            }
        }

        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            dispatch(e);
        }

        public void mouseReleased(MouseEvent e) {
            try {
                dispatch(e);
            } finally {
                dragView = null;
                // A finished gesture (a new selection, say) is reported as a task, so the
                // tool bar's buttons follow it.
                WmiTaskMonitor.getInstance().fireTaskCompletion(new WmiTask());
            }
        }

        public void mouseClicked(MouseEvent e) {
            dispatch(e);
        }

        public void mouseEntered(MouseEvent e) {
            dispatch(e);
        }

        public void mouseExited(MouseEvent e) {
            dispatch(e);
        }

        public void mouseMoved(MouseEvent e) {
            dispatch(e);
        }

        public void mouseDragged(MouseEvent e) {
            dispatch(e);
            if (autoscroll) {
                scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
            }
        }
    }

    /** Sends keys to the controller of the marked view (or its nearest ancestor with a key listener). */
    private class DocumentKeyListener implements KeyListener {

        private void dispatch(KeyEvent e) {
            WmiPositionMarker marker = getPositionMarker();
            WmiView start = marker != null ? marker.getView() : null;
            for (WmiView v = start; v != null && v != WmiMathDocumentView.this; v = v.getParentView()) {
                WmiController c = controllerOf(v);
                KeyListener l = c != null ? c.getKeyListener() : null;
                if (l == null) {
                    continue;
                }
                KeyEvent e2 = new KeyEvent(WmiMathDocumentView.this, e.getID(), e.getWhen(), e.getModifiersEx(),
                        e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
                e2.setSource(v);
                switch (e.getID()) {
                    case KeyEvent.KEY_PRESSED -> l.keyPressed(e2);
                    case KeyEvent.KEY_RELEASED -> l.keyReleased(e2);
                    default -> l.keyTyped(e2);
                }
                if (e2.isConsumed()) {
                    e.consume();
                }
                break;
            }
        }

        public void keyPressed(KeyEvent e) {
            dispatch(e);
        }

        public void keyReleased(KeyEvent e) {
            dispatch(e);
        }

        public void keyTyped(KeyEvent e) {
            dispatch(e);
        }
    }
}
