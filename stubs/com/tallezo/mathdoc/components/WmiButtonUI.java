// Stand-in for the absent document framework (com.tallezo.mathdoc): a flat button look; the icon only, with a light pressed shade.
package com.tallezo.mathdoc.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class WmiButtonUI extends BasicButtonUI {
    public void installUI(JComponent c) {
        super.installUI(c);
        if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) c;
            b.setBorderPainted(false);
            b.setContentAreaFilled(false);
            b.setFocusPainted(false);
            b.setRolloverEnabled(true);
        }
    }

    protected void paintButtonPressed(Graphics g, AbstractButton b) {
        g.setColor(new Color(0, 0, 0, 40));
        Rectangle r = new Rectangle(0, 0, b.getWidth(), b.getHeight());
        g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 6, 6);
    }
}
