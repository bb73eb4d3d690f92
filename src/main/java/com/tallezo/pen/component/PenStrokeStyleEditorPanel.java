/*
 * Builds a one-row toolbar panel with a preset drop-down, a size spinner with a "pt" label and a
 * colour button, all editing the attribute set of the current pen tool. The panel listens on the
 * drawing context's tool context; a tool change or a styles update takes a read lock on the
 * document, rebuilds the preset list from the document's styles for the tool's family, and copies
 * width and colour into the controls. Spinner and colour edits write back into that attribute set
 * and then dispatch a tool style update. Picking a preset copies its attributes into the tool's
 * set, and picking the Styles row opens the style editor dialog later on the event thread.
 */
package com.tallezo.pen.component;

import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingTool;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolUpdateListener;
import com.tallezo.mathdoc.dialog.WmiDialogColorSelectButton;
import com.tallezo.mathdoc.dialog.WmiDialogUpdateListener;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenToolContext;
import com.tallezo.pen.dialog.PenStrokeStyleEditorDialog;
import com.tallezo.pen.model.PenDocumentModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 *
 * A PenStrokeStyleEditorPanel is a widget which allows the user to pick a preset
 * style for drawing pen strokes, and to set the stroke size and color.
 *
 */
public class PenStrokeStyleEditorPanel extends JPanel implements G2DToolUpdateListener {
   private static final Integer PENCIL_MIN_SIZE = new Integer(1);
   private static final Integer PENCIL_MAX_SIZE = new Integer(10);
   private static final Integer PENCIL_STEP_SIZE = new Integer(1);

   private static final Integer HIGHLIGHTER_MIN_SIZE = new Integer(8);
   private static final Integer HIGHLIGHTER_MAX_SIZE = new Integer(200);
   private static final Integer HIGHLIGHTER_STEP_SIZE = new Integer(4);

   /**
    * Marker rows compared by identity; the renderer finds them by position as the last two rows,
    * not by these objects.
    */
   private static final Object SEPARATOR_MENU_ITEM = new Object();
   private static final Object STYLES_MENU_ITEM = new Object();

   private static final Dimension COLOR_BUTTON_SIZE = new Dimension(30, 30);

   private WmiMathDocumentModel doc = null;
   private PenDrawingContext settings = null;
   private PenToolContext tc;
   private JComboBox presetList = null;

   private JSpinner sizeSpinner = null;
   private SpinnerNumberModel spinnerModel = null;
   private WmiDialogColorSelectButton colorButton = null;

   /**
    * The current tool's own attribute set, which edits change in place; it is null when the
    * current tool is not a G2DDrawingTool, and every read and write here checks for that.
    */
   private WmiAttributeSet toolAttribs = null;

   // Gates reading from and writing to the tool attributes.
   private boolean updateToolAttribs = true;

   /**
    * setDrawingContext must run first because it sets tc and doc, and addComponents must run
    * before toolChanged because update fills presetList, sizeSpinner and colorButton.
    */
   public PenStrokeStyleEditorPanel(PenDrawingContext settings) {
      super(new GridBagLayout());
      setDrawingContext(settings);
      addComponents();
      this.toolChanged(tc.getCurrentTool(), tc.getCurrentToolIndex());
   }

   /**
    * Switches to the given drawing context, moving this panel's tool update
    * listener from the old tool context to the new one.
    */
   public void setDrawingContext(PenDrawingContext settings) {
      // Passing the same context again does nothing, so the listener is never registered twice on
      // one tool context.
      if (settings != this.settings) {
         if (this.tc != null) {
            this.tc.removeToolUpdateListener(this);
         }
         this.settings = settings;
         this.doc = settings.getDocumentView().getModel().getDocument();
         tc = (PenToolContext) this.settings.getToolContext();
         this.tc.addToolUpdateListener(this);
      }
   }
   
   /**
    * Locks the document model for read-only access, then refreshes the
    * drop down list of presets and the controls from the tool settings.
    */
   public void update() {
      // If the lock is not granted, nothing is refreshed; the unlock in finally runs only after a
      // granted lock.
      if (WmiModelLock.readLock(this.doc, true)) {
         try {
            this.updatePresetList();
            this.readFromToolSettings();
         } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
         } finally {
            WmiModelLock.readUnlock(this.doc);
         }
      }
   }

   /**
    * Takes the current tool's own style as toolAttribs and lists the document's styles of its
    * family (pencil or highlighter; none for a tool without a style), then the separator and the
    * Styles row, with nothing selected.
    */
   private void updatePresetList() throws WmiNoReadAccessException {
      WmiController tool = this.tc.getCurrentTool();
      this.toolAttribs = tool instanceof G2DDrawingTool ? ((G2DDrawingTool) tool).getAttributes() : null;
      // Any index other than HIGHLIGHTER_TOOL, including the eraser and selection tools, lists
      // pencil styles.
      int family = this.tc.getCurrentToolIndex() == PenDrawingContext.HIGHLIGHTER_TOOL
            ? PenDocumentModel.HIGHLIGHTER_STYLE : PenDocumentModel.PENCIL_STYLE;
      this.presetList.removeAllItems();
      for (Iterator names = this.doc.getStyleNames(family); this.toolAttribs != null && names.hasNext();) {
         // Each row is the style's attribute set itself, which the renderer draws and the popup
         // listener copies into the tool on pick.
         this.presetList.addItem(this.doc.getStyle(family, (String) names.next()));
      }
      this.presetList.addItem(SEPARATOR_MENU_ITEM);
      this.presetList.addItem(STYLES_MENU_ITEM);
      // With no selection, the closed combo shows the renderer's index -1 label.
      this.presetList.setSelectedIndex(-1);
   }

   private void readFromToolSettings() {
      if (this.toolAttribs != null && this.updateToolAttribs) {         
         // If the width differs from the spinner's value, the spinner's listener fires, writes the
         // same width back to pen-width and pen-height, and dispatches a style update.
         this.sizeSpinner.setValue(this.toolAttribs.getAttribute("pen-width"));
         this.colorButton.updateValue(this.toolAttribs.getAttribute("pen-color"));        
      }
   }

   private void writeSizeToToolSettings(int size) {
      if (this.toolAttribs != null && this.updateToolAttribs) {
         Integer sizeNum = new Integer(size);
         // Height is kept equal to width, so a spinner value of 6 sets both attributes to 6.
         this.toolAttribs.addAttribute("pen-width", sizeNum);
         this.toolAttribs.addAttribute("pen-height", sizeNum);
      }
   }

   private void writeColorToToolSettings(Color colorAttr) {
      // Only null-checked; unlike the size write, it does not look at updateToolAttribs.
      if (this.toolAttribs != null) {
         this.toolAttribs.addAttribute("pen-color", colorAttr);
      }
   }

   /**
    * Enabling and disabling the controls in this widget cause disabling in
    * all sub-widgets of this widget.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.presetList.setEnabled(enabled);
      this.sizeSpinner.setEnabled(enabled);
      this.colorButton.setEnabled(enabled);
   }

   /**
    * Removes the tool update listener and drops all references held by this panel.
    */
   public void release() {
      this.tc.removeToolUpdateListener(this);
      this.doc = null;
      this.settings = null;
      this.presetList = null;
      this.sizeSpinner = null;
      this.spinnerModel = null;
      this.colorButton = null;
      this.toolAttribs = null;
   }

   /**
    * Add all of the GUI components here
    */
   private void addComponents() {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 0, 0, 2);

      // Cells go left to right on row 0 as gridx rises: presets, separator, spinner, "pt" label,
      // separator, colour button.
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      this.presetList = new JComboBox();
      this.presetList.setRenderer(new PresetDropDownListRenderer());
      this.presetList.setMaximumRowCount(10);
      // Choices are acted on when the popup closes, not on combo selection events.
      this.presetList.addPopupMenuListener(this.new PresetDropDownListener());
      this.presetList.setToolTipText("Choose a preset style");

      this.add(this.presetList, gridBagConstraints);

      gridBagConstraints.gridx++;
      this.add(PenComponentConstants.createHorizontalToolbarSeparator(), gridBagConstraints);

      gridBagConstraints.gridx++;
      // Starts at 1 with step 1 and accepts 1 to 72.
      this.spinnerModel = new SpinnerNumberModel(
                             PENCIL_MIN_SIZE.intValue(), 
                             PENCIL_MIN_SIZE.intValue(), 
                             72, 
                             PENCIL_STEP_SIZE.intValue());
      this.sizeSpinner = new JSpinner(this.spinnerModel);
      this.sizeSpinner.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            PenStrokeStyleEditorPanel.this.writeSizeToToolSettings(
                    PenStrokeStyleEditorPanel.this.spinnerModel.getNumber().intValue());
            // The update is dispatched even when the write was skipped because the tool has no
            // attribute set.
            PenStrokeStyleEditorPanel.this.tc.dispatchToolStyleUpdate(PenStrokeStyleEditorPanel.this.tc.getCurrentTool());
         }
      });
      this.sizeSpinner.setFocusable(false);
      this.sizeSpinner.setRequestFocusEnabled(false);
      this.add(this.sizeSpinner, gridBagConstraints);
      gridBagConstraints.gridx++;
      this.add(new JLabel("pt"), gridBagConstraints);
     
      gridBagConstraints.gridx++;
      this.add(PenComponentConstants.createHorizontalToolbarSeparator(), gridBagConstraints);

      gridBagConstraints.gridx++;

      this.colorButton = new WmiDialogColorSelectButton("");
      this.colorButton.setToolTipText("Select the sketch color");
      // White is shown only until readFromToolSettings supplies the tool's colour.
      this.colorButton.updateValue(Color.WHITE);
      // Minimum, maximum and preferred are all set so layout keeps the button at 30 by 30.
      this.colorButton.setMaximumSize(COLOR_BUTTON_SIZE);
      this.colorButton.setMinimumSize(COLOR_BUTTON_SIZE);
      this.colorButton.setPreferredSize(COLOR_BUTTON_SIZE);
      this.colorButton.addDialogUpdateListener(new WmiDialogUpdateListener() {
         public void update() {
            PenStrokeStyleEditorPanel.this.writeColorToToolSettings(PenStrokeStyleEditorPanel.this.colorButton.getColour());
            PenStrokeStyleEditorPanel.this.tc.dispatchToolStyleUpdate(PenStrokeStyleEditorPanel.this.tc.getCurrentTool());
         }
      });
      this.add(this.colorButton, gridBagConstraints);
   }
   
   public void toolChanged(WmiController controller, int newTool) {
      // With editsEnabled fixed at true, each tool change refreshes the controls and enables them;
      // the constructor also calls this to fill the panel.
      boolean editsEnabled = true;
      if (editsEnabled) {
         this.update();
      }
      this.setEnabled(editsEnabled);
   }

   /**
    * Style updates dispatched by this panel or others do not refresh the controls; only
    * toolChanged and stylesUpdated do.
    */
   public void toolStyleChanged(WmiController controller, int toolIndex) {
   }

   public void stylesUpdated() {
      this.update();
   }

   private class PresetDropDownListener implements PopupMenuListener, Runnable {
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
      /**
       * Acts on whatever item is selected when the popup hides, whether or not the user just
       * picked it.
       */
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         if (updateToolAttribs) {
            Object obj = PenStrokeStyleEditorPanel.this.presetList.getSelectedItem();
            if (obj instanceof WmiAttributeSet) {
               WmiAttributeSet newAttrs = ((WmiAttributeSet)obj);
               // Preset rows exist only while toolAttribs is non-null, so this branch always has a
               // set to copy into.
               PenStrokeStyleEditorPanel.this.toolAttribs.addAttributes(newAttrs);
               PenStrokeStyleEditorPanel.this.tc.dispatchToolStyleUpdate(tc.getCurrentTool());
               // Runs after the copy so the spinner and colour button show the preset's width and
               // colour.
               readFromToolSettings();
            } else if (obj == PenStrokeStyleEditorPanel.STYLES_MENU_ITEM) {
               // Deferred so the dialog opens after the popup has finished closing; run is then
               // called on the event thread.
               SwingUtilities.invokeLater(this);
            }
         }
      }
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void run() {
         // Null when the panel has no JFrame ancestor.
         JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, PenStrokeStyleEditorPanel.this);
         if (WmiModelLock.readLock(doc, true)) {
            try {
               new PenStrokeStyleEditorDialog(frame, doc).show();
            } catch (WmiNoReadAccessException e) {
               WmiErrorLog.log(e);
            } finally {
               WmiModelLock.readUnlock(doc);
            }
         }
      }
   }

   /**
    * Render the splitters differently from the guts of the list,
    * using a single cell renderer for the whole list
    * which delegates to the proper sub-renderer per row.
    */
   private static class PresetDropDownListRenderer extends PenStrokeStyleListCellRenderer {
      /**
       * Static, so these components are shared by every renderer instance.
       */
      private static JLabel topLabel = new JLabel("Presets...");
      private static JSeparator separator = new JSeparator();
      private static JMenuItem stylesMenuItem = new JMenuItem("Styles...");

      public Component getListCellRendererComponent(JList list, Object obj, int index, boolean selected, boolean hasFocus) {
         Component c;
         // Index -1 is the closed combo's own display area, so it always reads "Presets..." even
         // after a pick.
         if (index == -1) {
          c = topLabel;
         } else if (index == list.getModel().getSize() - 2) {
            c = separator;
         } else if (index == list.getModel().getSize() - 1) {
            // Armed so the Styles row highlights like a menu item when it is the selected row.
            stylesMenuItem.setArmed(selected);
            c = stylesMenuItem;
         } else {
            c = super.getListCellRendererComponent(list, obj, index, selected, hasFocus);
         }
         return c;
      }
   }
}
