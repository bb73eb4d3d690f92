// Stand-in for the absent document framework (com.tallezo.mathdoc): a corner grip that resizes the floating panel it sits in.
package com.tallezo.mathdoc.components.hud;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class WmiHUDResizeWidget extends JComponent {
    private static final int SIZE = 12;
    private final JComponent target;
    private Point grab;
    private Dimension startSize;

    public WmiHUDResizeWidget(JComponent target) {
        this.target = target;
        Dimension d = new Dimension(SIZE, SIZE);
        setPreferredSize(d);
        setMinimumSize(d);
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        MouseAdapter resizer = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                grab = SwingUtilities.convertPoint(WmiHUDResizeWidget.this, e.getPoint(), target.getParent());
                startSize = target.getSize();
            }

            public void mouseReleased(MouseEvent e) {
                grab = null;
            }

            public void mouseDragged(MouseEvent e) {
                if (grab == null || target.getParent() == null) {
                    return;
                }
                Point p = SwingUtilities.convertPoint(WmiHUDResizeWidget.this, e.getPoint(), target.getParent());
                Dimension min = target.getMinimumSize();
                int w = Math.max(min.width, startSize.width + p.x - grab.x);
                int h = Math.max(min.height, startSize.height + p.y - grab.y);
                target.setSize(w, h);
                target.setPreferredSize(new Dimension(w, h));
                target.revalidate();
                target.getParent().repaint();
            }
        };
        addMouseListener(resizer);
        addMouseMotionListener(resizer);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Color.GRAY);
        for (int i = 3; i < SIZE; i += 3) {
            g.drawLine(SIZE - 1, i, i, SIZE - 1);
        }
    }
}
