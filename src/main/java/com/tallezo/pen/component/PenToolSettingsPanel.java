package com.tallezo.pen.component;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenToolContext;

import javax.swing.JPanel;

/**
 *
 * The control panel for a pen window, containing editable controls for 
 * all of the settings exposed by the pen tools.
 * Mouse motion and click events mean different things depending on
 * which tool is active, but that's mirrored by which settings panel
 * is active; when the internal {@link PenToolContext} switches from the pen or highlighter
 * to the eraser, this panel switches the active sub-panel to reveal
 * the erasure settings instead of the stroke style settings.
 * When the user switches back, we go back to showing the stroke
 * style editor.
 *
 * @see PenToolContext
 *
 */
public class PenToolSettingsPanel extends JPanel {
   private PenStrokeStyleEditorPanel styleEditor;
   private PenEraserOptionsPanel eraserPanel;
   private JPanel activePanel;

   private PanelUpdateToolListener listener = null;

   private PenDrawingContext context;
   private PenToolContext tc = null;
   

   /**
    * Creates the stroke style editor panel, and sets it as the active panel.
    * Also creates the eraser options panel, but doesn't show it by default.
    */
   public PenToolSettingsPanel(PenDrawingContext context) {
      // The tool context is read before the sub-panels are built and before the listener is
      // registered on it.
      this.context = context;
      this.tc = (PenToolContext)this.context.getToolContext();
      addComponents();
      this.listener = this.new PanelUpdateToolListener();
      this.tc.addToolUpdateListener(this.listener);
      this.setActiveControlPanel(this.styleEditor);
   }

   /**
    * Switches the active sub-panel which displays this panel's controls.
    * If we're already displaying the requested panel, does nothing.
    * Used to switch between the pen/highlighter panel and the
    * eraser panel.
    *
    */
   public void setActiveControlPanel(JPanel newActiveControlPanel) {
      // Passing the panel already shown does nothing. The first call always adds.
      if (this.activePanel != newActiveControlPanel || this.activePanel == null) {
         if (this.activePanel != null) {
            this.remove(this.activePanel);
         }
         this.add(newActiveControlPanel);        
         this.revalidate();
         this.activePanel = newActiveControlPanel;
      }
   }

   public void releaseResources() {
      // Repeated calls do nothing. After this, setDrawingContext must not be called because it
      // dereferences tc.
      if (this.tc != null) {
         this.tc.removeToolUpdateListener(listener);
         this.tc = null;
         this.listener = null;
      }
   }

   private void addComponents() {
      styleEditor = new PenStrokeStyleEditorPanel(this.context);
      eraserPanel = new PenEraserOptionsPanel(this.context);
   }

   public void setDrawingContext(PenDrawingContext pdc) {
      // The sub-panels move first, then the listener moves from the old tool context to the new
      // one.
      styleEditor.setDrawingContext(pdc);
      eraserPanel.setDrawingContext(pdc);

      tc.removeToolUpdateListener(this.listener);
      this.context = pdc;
      tc = (PenToolContext)pdc.getToolContext();
      tc.addToolUpdateListener(this.listener);
   }

   private class PanelUpdateToolListener implements G2DToolUpdateListener {

     public void stylesUpdated() {
     }

     public void toolChanged(WmiController controller, int newTool) {
        // Tools 0, 1 and 3 show the stroke style editor and tool 2 shows the eraser panel. Any
        // other index keeps the current panel.
        switch (newTool) {
           case PenDrawingContext.PENCIL_TOOL:
           case PenDrawingContext.HIGHLIGHTER_TOOL:
              PenToolSettingsPanel.this.setActiveControlPanel(styleEditor);
              break;
           case PenDrawingContext.ERASER_TOOL:
              PenToolSettingsPanel.this.setActiveControlPanel(eraserPanel);
              break;
           case PenDrawingContext.SELECTION_TOOL:
              PenToolSettingsPanel.this.setActiveControlPanel(styleEditor);
              break;
           default:
        }
     }

     public void toolStyleChanged(WmiController controller, int toolId) {
     }
   }
}
