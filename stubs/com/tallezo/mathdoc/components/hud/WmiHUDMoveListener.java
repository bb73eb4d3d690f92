// Stand-in for the absent document framework (com.tallezo.mathdoc): lets the user drag a floating panel around inside its parent.
package com.tallezo.mathdoc.components.hud;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class WmiHUDMoveListener extends MouseAdapter {
    private final JComponent component;
    private Point grab;

    public WmiHUDMoveListener(JComponent component) {
        this.component = component;
    }

    public void mousePressed(MouseEvent e) {
        grab = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
        grab = null;
    }

    /** Moves the panel by the drag, kept inside its parent. */
    public void mouseDragged(MouseEvent e) {
        if (grab == null) {
            return;
        }
        int x = component.getX() + e.getX() - grab.x;
        int y = component.getY() + e.getY() - grab.y;
        Container parent = component.getParent();
        if (parent != null) {
            x = Math.max(0, Math.min(x, parent.getWidth() - component.getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - component.getHeight()));
        }
        component.setLocation(x, y);
        if (parent != null) {
            parent.repaint();
        }
    }
}
