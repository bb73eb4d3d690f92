// Stand-in for the absent document framework (com.tallezo.mathdoc): a button showing a colour; a click picks a new one and tells the listeners.
package com.tallezo.mathdoc.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class WmiDialogColorSelectButton extends JButton {
    private final List<WmiDialogUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final String title;
    private Color colour;

    public WmiDialogColorSelectButton(String title) {
        this.title = title;
        setIcon(new Swatch());
        addActionListener(e -> chooseColour());
    }

    /** Shows the value when it is a Color; any other value shows no colour. */
    public void updateValue(Object value) {
        colour = value instanceof Color ? (Color) value : null;
        repaint();
    }

    public Color getColour() {
        return colour;
    }

    public void addDialogUpdateListener(WmiDialogUpdateListener listener) {
        listeners.add(listener);
    }

    private void chooseColour() {
        Color chosen = JColorChooser.showDialog(this, title == null || title.isEmpty() ? "Colour" : title,
                colour != null ? colour : Color.BLACK);
        if (chosen != null) {
            updateValue(chosen);
            for (WmiDialogUpdateListener l : listeners) {
                l.update();
            }
        }
    }

    /** The colour square drawn on the button. */
    private class Swatch implements Icon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (colour != null) {
                g.setColor(colour);
                g.fillRect(x, y, getIconWidth(), getIconHeight());
            }
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
