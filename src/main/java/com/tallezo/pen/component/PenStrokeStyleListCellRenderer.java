/*
 * Draws one preset row: an alternating background, the 1-based row number (circled when selected)
 * and a horizontal line in the style's width, colour and opacity. getListCellRendererComponent
 * copies the row's values into fields and returns this component, and paint then reads those
 * fields.
 */
package com.tallezo.pen.component;

import com.tallezo.pen.model.PenStrokeStyleAttributeSet;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renders the drop-down list for PenStrokeStyleEditorPanel. A numbered icon
 * is drawn to the left of a horizontal rule drawn in the appropriate style
 * and color, appropriately accounting for the opacity setting.
 */
public class PenStrokeStyleListCellRenderer extends JComponent implements ListCellRenderer {

   /**
    * Fixed at 200 by 36, though getPreferredSize raises the height for wide pens.
    */
   private final static Dimension LIST_ITEM_SIZE = new Dimension(200, 36);
   private final static int LIST_ITEM_INSET = 6;
   private static final int NUMBER_ICON_BORDER = 8;

   /**
    * These keep the values of the last style row; rows that are not style sets reuse them.
    */
   private int penWidth = 0;
   private int penHeight = 0;
   private Color penColor = null;
   private float penOpacity = 0.0F;
   private int index = 0;
   private boolean isSelected = false;

   public PenStrokeStyleListCellRenderer() {
      this.setMinimumSize(LIST_ITEM_SIZE);
      this.setMaximumSize(LIST_ITEM_SIZE);
      this.setPreferredSize(LIST_ITEM_SIZE);
   }

   public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      // Stash away the original state
      Stroke origStroke = g2.getStroke();
      // Saved and restored at the end so later painting with this Graphics does not inherit the
      // pen stroke, colour or composite.
      Color origColor = g2.getColor();
      Composite origComposite = g2.getComposite();

      // background
      if (index % 2 == 0) {
         g.setColor(PenComponentConstants.LIST_EVEN_ROW_BACKGROUND);
      } else {
         g.setColor(PenComponentConstants.LIST_ODD_ROW_BACKGROUND);
      }
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      // draw item number icon
      String iconText = Integer.toString(index + 1);
      Rectangle2D iconTextBounds = new TextLayout(iconText, g2.getFont(), g2.getFontRenderContext()).getBounds();
      // Used as the circle's width and height: text height plus 8 on each side, so text 10 high
      // gives 26.
      int iconRadius = (int)iconTextBounds.getHeight() + 2 * NUMBER_ICON_BORDER;
      if (isSelected) {
         g.setColor(UIManager.getColor("Table.selectionBackground"));
         g2.fillOval(LIST_ITEM_INSET, LIST_ITEM_INSET, iconRadius, iconRadius);
      }

      if (isSelected) {
         g.setColor(UIManager.getColor("Table.selectionForeground"));
      } else {
         g.setColor(Color.BLACK);
      }
      // The x centres the number across the circle; the baseline sits one border below the
      // circle's top plus the text height.
      g2.drawString(iconText, LIST_ITEM_INSET + (iconRadius - (int)iconTextBounds.getWidth()) / 2, LIST_ITEM_INSET + NUMBER_ICON_BORDER + (int)iconTextBounds.getHeight());

      g2.setColor(this.penColor);
      g2.setStroke(new BasicStroke(this.penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      // The composite changes only below full opacity; 0.5 draws the line half blended over the
      // background.
      if (this.penOpacity < 1F) {
         AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.penOpacity);
         g2.setComposite(composite);
      }

      // Starts past the number by half the pen width, so the round cap clears it; with width 4 and
      // text 7 wide, the line runs from 39 to width minus 39.
      int lineStart = this.penWidth / 2 + (int)iconTextBounds.getWidth() + LIST_ITEM_INSET * 5;
      int lineY = this.getHeight() / 2;
      g2.drawLine(lineStart, lineY, this.getWidth() - lineStart, lineY);

      g2.setStroke(origStroke);
      g2.setColor(origColor);
      g2.setComposite(origComposite);
   }

   public Dimension getPreferredSize() {
      Dimension size = new Dimension(super.getPreferredSize());
      // At least 36, or the pen width plus 12; a 40 wide pen gives 52.
      size.height = Math.max(LIST_ITEM_SIZE.height, this.penWidth + 2 * LIST_ITEM_INSET);
      return size;
   }

   public Component getListCellRendererComponent(JList list, Object val, int index, boolean isSelected, boolean cellHasFocus) {
      if (val instanceof PenStrokeStyleAttributeSet) {
         PenStrokeStyleAttributeSet penStyle = (PenStrokeStyleAttributeSet) val;
         this.penWidth = penStyle.getNumericAttribute("pen-width").intValue();
         this.penHeight = penStyle.getNumericAttribute("pen-height").intValue();
         this.penOpacity = penStyle.getNumericAttribute("pen-opacity").floatValue();
         this.penColor = (Color) penStyle.getAttribute("pen-color");
      }
      // Index and selection are updated for every row, even when the pen values are not.
      this.index = index;
      this.isSelected = isSelected;
      return this;
   }
}
