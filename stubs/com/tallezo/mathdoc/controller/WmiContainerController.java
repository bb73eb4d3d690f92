// Stand-in for the absent document framework (com.tallezo.mathdoc): container controller; a press marks the container view, and the mouse events go on to that view.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiContainerView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class WmiContainerController implements WmiController {

    private final ContainerMouseListener mouseListener = new ContainerMouseListener();

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public MouseMotionListener getMouseMotionListener() {
        return mouseListener;
    }

    /** Hands each event (source = a view) to the container view that is the source or holds it. */
    private static class ContainerMouseListener extends MouseAdapter {

        /** The container, with the event moved into its coordinates; null when there is none. */
        private static WmiContainerView containerOf(MouseEvent e) {
            if (!(e.getSource() instanceof WmiView)) {
                return null;
            }
            WmiView source = (WmiView) e.getSource();
            WmiView container = source instanceof WmiContainerView ? source
                    : WmiViewUtil.findAncestorOfClass(source, WmiContainerView.class);
            if (container != source && source instanceof WmiPositionedView) {
                Point from = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) source);
                Point to = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) container);
                e.translatePoint(from.x - to.x, from.y - to.y);
                e.setSource(container);
            }
            return (WmiContainerView) container;
        }

        public void mousePressed(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null && e.getButton() == MouseEvent.BUTTON1) {
                view.setPositionMarker(0);
                view.onMousePressed(e);
                WmiMathDocumentView docView = view.getDocumentView();
                if (e.isConsumed() && docView != null) {
                    docView.getMouseListener().setMouseDragView(view);
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null) {
                view.onMouseReleased(e);
            }
        }

        public void mouseClicked(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null) {
                view.onMouseClicked(e);
            }
        }

        public void mouseExited(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null) {
                view.onMouseExited(e);
            }
        }

        public void mouseMoved(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null) {
                view.onMouseMoved(e);
            }
        }

        public void mouseDragged(MouseEvent e) {
            WmiContainerView view = containerOf(e);
            if (view != null) {
                view.onMouseDragged(e);
            }
        }
    }
}
