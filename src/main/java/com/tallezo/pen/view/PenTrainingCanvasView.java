/*
 * Training pad view built on the bordered canvas: after the base canvas paints, it draws the
 * target character, a detail line, up to ten recognition results with the correct one in blue, and
 * three green guide lines. updateView adds a training button control once, then reloads the
 * training attributes from the model that drawCanvas reads. Once the "_training-done" attribute
 * appears, the target text is drawn in gray and stays that way.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.font.WmiFontResolver;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.pen.controller.training.PenTrainingButtonControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * This class defines a training pad view for pen input
 */
public class PenTrainingCanvasView extends PenBorderCanvasView {

    private static final float TRAINING_CHARACTER_FONT_SIZE = 36f;

    private static final float TRAINING_DETAIL_FONT_SIZE = 12f;

    /**
     * Guide line offsets in pixels from the canvas top, before the 2 pixel shift in drawCanvas.
     */
    public static final int CHAR_TOP_LINE = 150;
    public static final int CHAR_HEIGHT = 100;
    public static final int CHAR_MIDDLE_LINE = 200;
    public static final int CHAR_BASE_LINE = 250;

    private static final Font DEFAULT_RESOLVE_FONT = new Font("Times", Font.PLAIN, 12);


    private boolean trainingDone;
    private boolean hasTrainingControl;
    private String trainingDataAttribute;
    private String trainingDetailAttribute;
    /**
     * -1 marks no result as correct until the model supplies an index.
     */
    private int correctIndex;
    private String[] results;


    public PenTrainingCanvasView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
        this.trainingDone = false;
        this.hasTrainingControl = false;
        this.trainingDataAttribute = null;
        this.trainingDetailAttribute = null;
        this.correctIndex = -1;
        this.results = null;
    }

    public void drawCanvas(Graphics graphics, WmiRenderPath renderPath, Rectangle invalidRect) {
        super.drawCanvas(graphics, renderPath, invalidRect);

        Graphics2D g2d = (Graphics2D) graphics;

        if (this.trainingDone) {
            // The gray applies to the target character and detail text; each result then sets its
            // own colour.
            g2d.setColor(Color.GRAY);
        }

        int x = renderPath.getHorizontalOffset() + this.x;
        int right = x + this.width;
        int y = this.y + renderPath.getVerticalOffset();

        if (this.trainingDataAttribute != null && this.trainingDataAttribute.length() > 0) {
            try {
                // A failure clears the attribute so later repaints skip it until updateView
                // reloads it.
                drawUnicodeString(g2d, this.trainingDataAttribute, x + 20 + 10, y + 40);

            } catch (Exception e) {
                e.printStackTrace();
                this.trainingDataAttribute = null;
            }
        }

        if (this.trainingDetailAttribute != null) {
            Font newFont = g2d.getFont().deriveFont(TRAINING_DETAIL_FONT_SIZE);
            g2d.setFont(newFont);
            g2d.drawString(this.trainingDetailAttribute, x + 20 + 10, y + 60);
        }

        if (this.results != null) {
            // At most ten results are drawn, 30 pixels apart: result 3 starts at x + 120.
            int numResults = Math.min(this.results.length, 10);
            for (int i = 0; i < numResults; i++) {
                if (this.results[i] != null) {
                    if (i == this.correctIndex) {
                        g2d.setColor(Color.BLUE);
                    } else {
                        g2d.setColor(Color.GRAY);
                    }
                    drawUnicodeString(g2d, this.results[i], x + 20 + 10
                            + i * 30, y + this.height
                            - 10);
                }
            }
        }

        // The guide lines span from 20 pixels in to 2 pixels short of the right edge, shifted down
        // 2: the top line falls at y + 152.
        x += 20;
        right -= 2;
        y += 2;

        g2d.setColor(Color.GREEN);
        g2d.setStroke(new BasicStroke(1));

        g2d.drawLine(x, y + CHAR_TOP_LINE, right, y + CHAR_TOP_LINE);
        g2d.drawLine(x, y + CHAR_MIDDLE_LINE, right, y + CHAR_MIDDLE_LINE);
        g2d.drawLine(x, y + CHAR_BASE_LINE, right, y + CHAR_BASE_LINE);
    }


    private void drawUnicodeString(Graphics2D g2d, String str, int x, int y) {

        // first, attempt to find a font for the string
        Font oldFont = g2d.getFont();

        // Looks for a font able to show the string, starting from a plain 12 point font.
        Font searchFont = WmiFontResolver.getFontForCharacter(str, PenTrainingCanvasView.DEFAULT_RESOLVE_FONT);

        String fontString = str;

        if (searchFont != null) {
            // the characters may need remapping for the resolved font
            fontString = WmiFontResolver.mapCharactersForFont(str, searchFont, 1);

        } else {
            // use whatever font we currently have
            searchFont = g2d.getFont();
        }

        // create a new font based on this, but keep the original font intact
        Font newFont = searchFont.deriveFont(TRAINING_CHARACTER_FONT_SIZE);
        // Whichever font was chosen is enlarged to 36 points before drawing.
        g2d.setFont(newFont);

        g2d.drawString(fontString, x, y);

        // The caller's font is restored, so each call leaves the Graphics font unchanged.
        g2d.setFont(oldFont);
    }


    public void updateView() throws WmiNoReadAccessException {
        super.updateView();

        // The flag keeps the control from being added twice across repeated updates, and adding
        // waits until a document view exists.
        if (!this.hasTrainingControl && this.getDocumentView() != null) {
            addInlineControl(new PenTrainingButtonControl());
            this.hasTrainingControl = true;
        }

        WmiAttributeSet attr = this.getModel().getAttributesForRead();
        this.trainingDataAttribute = (String) attr.getAttribute("training-data");
        this.trainingDetailAttribute = (String) attr.getAttribute("training-details");
        this.results = (String[]) attr.getAttribute("__rec_results");
        Integer correctIndexAttr = (Integer) attr.getAttribute("__rec_results_correct_index");
        // A missing index keeps the previous value rather than resetting it to -1.
        if (correctIndexAttr != null) {
            this.correctIndex = correctIndexAttr.intValue();
        }
        // Only ever set, never cleared, so a finished session stays finished for this view.
        if (attr.getAttribute("_training-done") != null) {
            this.trainingDone = true;
        }
    }
}
