// Stand-in for the absent document framework (com.tallezo.mathdoc): a leaf view that draws a text model's string, word-wrapped at its paragraph's break width.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiFontAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class WmiTextView extends WmiAbstractView {

    private static final Graphics MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

    protected String text = "";
    protected Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private final List<String> lines = new ArrayList<>();

    public WmiTextView(WmiModel model, WmiMathDocumentView docView) {
        super(model, docView);
    }

    public void updateView() throws WmiNoReadAccessException {
        text = readText();
        WmiAttributeSet attrs = getModel().getAttributesForRead();
        Object size = attrs != null ? attrs.getAttribute(WmiFontAttributeSet.SIZE_KEY) : null;
        if (size instanceof Number) {
            font = font.deriveFont(((Number) size).floatValue());
        }
        super.updateView();
    }

    /** The string this view shows. */
    protected String readText() throws WmiNoReadAccessException {
        String s = ((WmiTextModel) getModel()).getText();
        return s != null ? s : "";
    }

    public void layoutView() throws WmiNoReadAccessException {
        FontMetrics fm = MEASURE.getFontMetrics(font);
        int wrap = Integer.MAX_VALUE;
        WmiCompositeView parent = getParentView();
        if (parent instanceof WmiParagraphView) {
            wrap = ((WmiParagraphView) parent).getLinebreakWidth();
        }
        lines.clear();
        StringBuilder line = new StringBuilder();
        for (String word : text.split("(?<= )")) {
            if (line.length() > 0 && fm.stringWidth(line + word) > wrap) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(word);
        }
        lines.add(line.toString());
        width = 0;
        for (String l : lines) {
            width = Math.max(width, fm.stringWidth(l));
        }
        height = fm.getHeight() * lines.size();
        super.layoutView();
    }

    public void draw(Graphics g, WmiRenderPath path, Rectangle clip) {
        g.setFont(font);
        g.setColor(Color.BLACK);
        FontMetrics fm = g.getFontMetrics();
        int bx = x + path.getHorizontalOffset();
        int by = y + path.getVerticalOffset() + fm.getAscent();
        for (String l : lines) {
            g.drawString(l, bx, by);
            by += fm.getHeight();
        }
    }
}
