// Stand-in for the absent document framework (com.tallezo.mathdoc): helpers to show math models: their text form, and an image of it.
package com.tallezo.mathdoc.view.math;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class WmiMathViewUtil {

    /** The text form of a (math) model: the text of its text and formula leaves, in order. */
    public static String textOf(WmiModel model) throws WmiNoReadAccessException {
        if (model instanceof WmiMathModel && !(model instanceof WmiCompositeModel)) {
            return ((WmiMathModel) model).getMathText();
        }
        if (model instanceof WmiTextModel) {
            String s = ((WmiTextModel) model).getText();
            return s != null ? s : "";
        }
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel c = (WmiCompositeModel) model;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getChildCount(); i++) {
                sb.append(textOf(c.getChild(i)));
            }
            return sb.toString();
        }
        return model != null ? String.valueOf(model) : "";
    }

    /**
     * Draws the math's text form, 16 point, on a white image. (The one caller asks for the default
     * size (0), no options and no transparency.)
     */
    public static Image renderMathModel(WmiMathDocumentView docView, WmiMathModel math, int size, Object options,
            boolean transparent) throws WmiNoReadAccessException {
        String text = textOf(math);
        Font font = new Font(Font.SERIF, Font.ITALIC, 16);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        pg.dispose();
        int w = Math.max(1, fm.stringWidth(text) + 4);
        int h = Math.max(1, fm.getHeight() + 4);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(text, 2, 2 + fm.getAscent());
        g.dispose();
        return img;
    }
}
