/*
 * Edits the style attributes of the canvas at the document's position marker, using a copy of that
 * canvas. The constructor deep-copies the canvas model and builds a view for the copy. It also
 * keeps the copy's starting attributes for Revert. The settings panel edits the copy, and each
 * change redraws the preview panel. OK writes the copy's attributes onto the document canvas under
 * a write lock as one undoable update. Cancel only hides the dialog, and Revert puts the starting
 * attributes back on the copy.
 */
package com.tallezo.pen.dialog;

import com.tallezo.mathdoc.controller.graphics2d.G2DCanvasPropertiesPanel;
import com.tallezo.mathdoc.dialog.WmiDialogUpdateListener;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.view.PenCanvasView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class PenCanvasStyleEditorDialog extends PenDialog {
    private static final Dimension DEFAULT_PREVIEW_SIZE = new Dimension(400, 200);
    private static final String UNDO_NAME = "Canvas Style";
    /**
     * The document view the dialog was opened from; the constructor sets it.
     */
    private WmiMathDocumentView docView = null;
    /**
     * The canvas in the document; it changes only in okAction.
     */
    private PenCanvasModel documentCanvasModel = null;
    /**
     * The deep copy that the settings panel, the preview and Revert all work on.
     */
    private PenCanvasModel previewCanvasModel = null;
    private PenCanvasView canvasView = null;
    private CanvasPreviewPanel previewPanel = null;
    private G2DCanvasPropertiesPanel settingsPanel = null;
    /**
     * The copy's attributes taken before any edit; Revert applies them again.
     */
    private WmiAttributeSet savedSet = null;

    public PenCanvasStyleEditorDialog(JFrame owner, WmiMathDocumentView view) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        super(owner);
        this.docView = view;
        // The position marker's view decides which canvas is edited; any other kind of model makes
        // the constructor throw IllegalArgumentException.
        WmiView selectedView = (WmiView)view.getPositionMarker().getView();
        WmiModel selectedModel = selectedView.getModel();
        if (selectedModel instanceof PenCanvasModel) {
            this.documentCanvasModel = (PenCanvasModel)selectedModel;
            // The copy is made in the same document as the original, so it can use that document's
            // locks and update.
            this.previewCanvasModel = (PenCanvasModel)WmiModelUtil.deepCopy(selectedModel, (WmiMathDocumentModel)this.documentCanvasModel.getDocument());
            // The view has no parent view, so it is not part of the document's view tree.
            this.canvasView = (PenCanvasView)view.getViewFactory().createView(this.previewCanvasModel, (WmiView)null);
            this.canvasView.updateView();
            this.savedSet = this.previewCanvasModel.getAttributes();
            // The layout is built here instead of in addComponents, once the copy, its view and
            // savedSet exist, because the preview and settings panels need them.
            this.addComponentsDeferred();
            this.setTitle("Canvas_style_editor_dialog_title");
            this.layoutDialog();
        } else {
            throw new IllegalArgumentException("selected model is not a canvas");
        }
    }

    /**
     * Lays the components out in one column: the label, a strut, the preview (which gets all extra
     * space), a strut, the settings panel, a strut and the buttons. Each row comes from
     * incrementing gridy.
     */
    private void addComponentsDeferred() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        Container canvas = this.getContentPane();
        canvas.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        JLabel previewLabel = this.createLabel("Preview_label");
        canvas.add(previewLabel, constraints);
        ++constraints.gridy;
        Component vStrut = Box.createVerticalStrut(4);
        canvas.add(vStrut, constraints);
        constraints.gridx = 0;
        ++constraints.gridy;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        this.previewPanel = new CanvasPreviewPanel(this.canvasView);
        // Both scroll bars are turned off; the preview is centered and clipped instead of
        // scrolled.
        JScrollPane previewScrollPane = new JScrollPane(this.previewPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        previewScrollPane.setPreferredSize(DEFAULT_PREVIEW_SIZE);
        previewScrollPane.setMinimumSize(DEFAULT_PREVIEW_SIZE);
        canvas.add(previewScrollPane, constraints);
        constraints.gridx = 0;
        ++constraints.gridy;
        constraints.weighty = 0.0D;
        vStrut = Box.createVerticalStrut(4);
        canvas.add(vStrut, constraints);
        constraints.gridx = 0;
        ++constraints.gridy;
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The settings panel has no document view and writes straight to the preview copy, so the
        // document canvas stays untouched until OK.
        this.settingsPanel = new G2DCanvasPropertiesPanel((WmiMathDocumentView)null, this.previewCanvasModel, "canvas");
        // Each change made in the settings panel is shown in the preview.
        this.settingsPanel.addDialogUpdateListener(new WmiDialogUpdateListener() {
            public void update() {
                try {
                    // Passing null redraws the preview from attributes the settings panel has
                    // already written, without merging any set again.
                    PenCanvasStyleEditorDialog.this.previewPanel.updateView(null);
                } catch (WmiNoWriteAccessException e) {
                    WmiErrorLog.log(e);
                }
            }
        });
        canvas.add(this.settingsPanel, constraints);
        constraints.gridx = 0;
        ++constraints.gridy;
        constraints.weighty = 0.0D;
        vStrut = Box.createVerticalStrut(8);
        canvas.add(vStrut, constraints);
        // Pressing Enter in the dialog triggers OK.
        this.okButton = this.createOKButton();
        this.getRootPane().setDefaultButton(this.okButton);
        this.cancelButton = this.createCancelButton();
        JButton revertButton = this.createButton("Revert_button");
        revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PenCanvasStyleEditorDialog.this.revertAction();
            }
        });
        // createButtonPanel gives the first button all extra width, so Revert sits apart on the
        // left of the row and Cancel and OK follow it.
        JPanel buttonPanel = createButtonPanel(new JButton[]{revertButton, this.cancelButton, this.okButton});
        constraints.gridx = 0;
        ++constraints.gridy;
        constraints.weighty = 0.0D;
        canvas.add(Box.createVerticalStrut(4));
        ++constraints.gridy;
        canvas.add(buttonPanel, constraints);
    }

    /**
     * Left empty; the constructor calls addComponentsDeferred instead.
     */
    protected void addComponents() {
    }

    protected boolean makeResizable() {
        return true;
    }

    /**
     * Merges the copy's attributes into the document canvas and updates the document under the
     * undo name. Each access failure is only logged, the lock is released in finally, and the
     * dialog hides whether or not the update worked.
     */
    protected void okAction() {
        WmiMathDocumentModel doc = (WmiMathDocumentModel)this.previewCanvasModel.getDocument();

        try {
            WmiModelLock.writeLock(this.documentCanvasModel, true);
            this.documentCanvasModel.addAttributes(this.previewCanvasModel.getAttributesForRead());
            // The name given to the update is the same text as UNDO_NAME.
            doc.update("Canvas Style");
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.writeUnlock(this.documentCanvasModel);
        }

        this.hide();
    }

    /**
     * Hiding is enough, because every edit so far went to the copy and the document canvas was
     * never changed.
     */
    protected void cancelAction() {
        this.hide();
    }

    /**
     * Applies savedSet to the copy under a write lock, redraws the preview and makes the settings
     * panel read the model again, so its controls show the restored values.
     */
    protected void revertAction() {
        try {
            WmiModelLock.writeLock(this.previewCanvasModel, true);
            this.previewCanvasModel.addAttributes(this.savedSet);
            // updateView merges this set into its own canvas model before it redraws.
            this.previewPanel.updateView(this.previewCanvasModel.getAttributesForRead());
            this.settingsPanel.readFromModel();
            this.repaint();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        } catch (WmiNoWriteAccessException e) {
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.writeUnlock(this.previewCanvasModel);
        }

    }

    /**
     * Shows a parentless copy of a canvas view, centered on a gray background, inside a scroll
     * pane without scroll bars. It keeps the canvas model of the view it was given, so updateView
     * can merge attributes into that model and redraw.
     */
    private static class CanvasPreviewPanel extends JPanel implements Scrollable {
        private WmiMathDocumentView docView = null;
        private PenCanvasModel canvas = null;
        private PenCanvasView preview = null;
        private WmiRenderPath path = null;
        private JScrollPane scrollPane = null;

        /**
         * canvas is the model of the view passed in, here the dialog's preview copy. preview is a
         * view copy without a parent view, and the panel's starting size is taken from the
         * original view.
         */
        public CanvasPreviewPanel(PenCanvasView original) throws WmiNoReadAccessException, WmiNoWriteAccessException {
            this.docView = original.getDocumentView();
            this.canvas = (PenCanvasModel)original.getModel();
            this.path = new WmiRenderPath(this.docView);
            this.preview = (PenCanvasView)original.copyView();
            this.preview.setParentView((WmiView)null);
            this.setOpaque(false);
            Dimension size = new Dimension(original.getWidth(), original.getHeight());
            this.setMinimumSize(size);
            this.setPreferredSize(size);
        }

        /**
         * Attributes are merged only when attrs is not null; after that the preview is
         * invalidated, updated and repainted. A failed read is logged and the repaint is skipped.
         */
        public void updateView(WmiAttributeSet attrs) throws WmiNoWriteAccessException
        {
            if (attrs != null) {
                this.canvas.addAttributes(attrs);
            }

            try {
                this.preview.invalidate(2);
                this.preview.updateView();
                this.repaint();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            }
        }

        /**
         * Clips to the panel's bounds, intersected with the current clip when that clip is a
         * Rectangle, and paints gray. The preview is then offset to the center. Example: clip
         * width 400 and preview width 300 give offset 50, while a preview width of 500 gives -50,
         * which is clamped to 0. The old clip is restored afterwards.
         */
        public void paint(Graphics g) {
            Shape saveClip = g.getClip();
            Rectangle drawClip = new Rectangle(0, 0, this.getWidth(), this.getHeight());
            if (saveClip instanceof Rectangle) {
                drawClip = drawClip.intersection((Rectangle)saveClip);
            }

            g.setClip(drawClip);
            g.setColor(Color.GRAY);
            g.fillRect(drawClip.x, drawClip.y, drawClip.width, drawClip.height);
            this.preview.setHorizontalOffset(Math.max(0, (drawClip.width - this.preview.getWidth()) / 2));
            this.preview.setVerticalOffset(Math.max(0, (drawClip.height - this.preview.getHeight()) / 2));
            this.preview.draw(g, this.path, drawClip);
            g.setClip(saveClip);
        }

        /**
         * The preferred size always follows the preview view's current size, which overrides the
         * size set in the constructor.
         */
        public Dimension getPreferredSize() {
            return new Dimension(this.preview.getWidth(), this.preview.getHeight());
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return this.getPreferredSize();
        }

        /**
         * Orientation 0 is horizontal and 1 is vertical, as in SwingConstants, so a block scroll
         * moves by one full visible width or height.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            switch(orientation) {
                case 0:
                    return visibleRect.width;
                case 1:
                    return visibleRect.height;
                default:
                    return 0;
            }
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A unit scroll is always 15 pixels, whatever the direction.
            return 15;
        }

        /**
         * Finds the enclosing JScrollPane on first use and caches it, so the panel must be inside
         * one by then. The panel stretches to the viewport height only while the preview is
         * shorter than the pane; it works the same way for width.
         */
        public boolean getScrollableTracksViewportHeight() {
            if (this.scrollPane == null) {
                this.scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
            }

            return this.preview.getHeight() < this.scrollPane.getHeight();
        }

        public boolean getScrollableTracksViewportWidth() {
            if (this.scrollPane == null) {
                this.scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
            }

            return this.preview.getWidth() < this.scrollPane.getWidth();
        }
    }
}
