package com.tallezo.pen.component;

import com.tallezo.mathdoc.view.WmiMathDocumentView;

/**
 *
 * Toolbar for selecting which tool is used (and therefore which settings panel is displayed).
 *
 */
public class PenToolSelectToolBar extends PenToolBar {
   public static final String[] TOOLBAR_ITEMS = new String[] {"Tool.PencilTool", "Tool.HiliteTool", "Tool.EraserTool", "Tool.SelectionTool"};
   

   public PenToolSelectToolBar(WmiMathDocumentView docView) {
      // All four tools form a single set, so no separator is added.
      super(docView, new String[][]{TOOLBAR_ITEMS});
      this.resetTools();
   }
}
