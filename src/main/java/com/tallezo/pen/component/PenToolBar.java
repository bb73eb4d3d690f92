package com.tallezo.pen.component;

import com.tallezo.mathdoc.components.WmiScrollableToolBar;
import com.tallezo.mathdoc.controller.WmiStatusListener;
import com.tallezo.mathdoc.controller.WmiTask;
import com.tallezo.mathdoc.controller.WmiTaskMonitor;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.controller.PenStrokeAdapter;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.view.PenDocumentView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class represents the application tool bar.  It is responsible for
 * building out the tool bar and then updating the state of the buttons on
 * the tool bar depending on the state of the controller.
 *
 */
public abstract class PenToolBar extends WmiScrollableToolBar {

   private WmiMathDocumentView docView = null;
   /**
    * A single Runnable is reused for every deferred button refresh.
    */
   private Runnable buttonUpdater = this.new ToolBarButtonUpdater();
   private WmiStatusListener statusListener = this.new ToolBarStatusListener();
   private String[][] commands = null;

   /**
    * Constructs a tool bar for the given view.
    * The commands parameter is an array of array of command strings. Each
    * entry of the outer array represents set of tools to add together. A
    * separator is added between these tool sets.
    */
   public PenToolBar(WmiMathDocumentView view, String[][] commands, int sizeIndex) {
      super(sizeIndex, false);

      this.commands = commands;
      this.docView = view;

      // Any task start or completion reported by the shared task monitor refreshes the buttons.
      // The monitor lets go of the tool bar while its window is hidden, as a closed one is.
      WmiTaskMonitor.getInstance().addStatusListener(statusListener);
      this.addHierarchyListener(new ToolBarShowingListener());
      // Stroke events refresh the buttons only when the view is a PenDocumentView.
      if (view instanceof PenDocumentView) {
         PenDocumentView penView = (PenDocumentView)view;
         PenDrawingContext context = (PenDrawingContext)penView.getDrawingContext();
         context.addStrokeListener(new ToolBarStrokeListener());
      }
      this.resetTools();
   }
   
   /**
    * Constructs a tool bar for the given view, using the default sized tool
    * buttons
    */
   public PenToolBar(WmiMathDocumentView view, String[][] commands) {
      // Size index 1 gives the small separator height of 28.
      this(view, commands, 1);
   }

   /**
    * Constructs an empty tool bar. Essentially a place holder for the derived
    * classes.
    */
   protected PenToolBar(WmiMathDocumentView view) {
      // With null commands, buildTools adds no buttons.
      this(view, null, 1);
   }
   
   public void addSeparator() {
      this.toolBarPnl.add(new ToolBarSeparator(this.getToolBarIconSize()));
   }

   /**
    * Button state is refreshed later on the Swing event thread, after the triggering event
    * returns.
    */
   private void updateButtonsInvokeLater() {
      SwingUtilities.invokeLater(buttonUpdater);
   }

   protected void buildTools() {
      if (this.commands != null) {
         for (int i=0; i < this.commands.length; i++) {
            String[] toolSet = this.commands[i];
            for (int j=0; j < toolSet.length; j++) {
               this.addButtonTool(toolSet[j]);
            }
            // Separators go only between tool sets, so 3 sets give 2 separators. An empty inner
            // set still gets one.
            if (i < this.commands.length - 1) {
               this.addSeparator();
            }
         }
      }
   }

   public WmiMathDocumentView getDocumentView() {
      return this.docView;
   }

   private class ToolBarButtonUpdater implements Runnable {
      public void run() {
         PenToolBar.this.updateButtonTools(PenToolBar.this.docView);
      }
   }

   private static class ToolBarSeparator extends JComponent {
      private static final Dimension SMALL_SIZE = new Dimension(2, 28);
      private static final Dimension LARGE_SIZE = new Dimension(2, 44);

      public ToolBarSeparator(int sizeIndex) {
         // Any size index other than 0, 1 or 2 leaves the separator's size unset.
         switch (sizeIndex) {
            case 0:
            case 1:
               this.setSize(SMALL_SIZE);
               this.setPreferredSize(SMALL_SIZE);
               break;
            case 2:
               this.setSize(LARGE_SIZE);
               this.setPreferredSize(LARGE_SIZE);
               break;
         }
      }

      public void paint(Graphics g) {
         g.setColor(Color.GRAY);
         // Draws one gray 1 pixel line at x = 0 inside the 2 pixel wide component.
         g.drawLine(0, 0, 0, this.getHeight());
      }
   }

   private class ToolBarStatusListener implements WmiStatusListener{

      public void processTaskStart(WmiTask task) {
         updateButtonsInvokeLater();
      }

      public void processTaskCompletion(WmiTask task) {
         updateButtonsInvokeLater();
      }
   }

   private class ToolBarShowingListener implements HierarchyListener {
      public void hierarchyChanged(HierarchyEvent e) {
         if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            WmiTaskMonitor.getInstance().removeStatusListener(statusListener);
            if (isShowing()) {
               WmiTaskMonitor.getInstance().addStatusListener(statusListener);
            }
         }
      }
   }

   private class ToolBarStrokeListener extends PenStrokeAdapter {
      public void strokeEnd(WmiView view, PenStrokeModel model, Point mouse) {
         updateButtonsInvokeLater();
      }

      public void strokeErased(WmiView view, PenStrokeModel model, Point where) {
         updateButtonsInvokeLater();
      }
   }
}
