// Stand-in for the absent document framework (com.tallezo.mathdoc): controls that edit a canvas model's size, colours and grid attributes.
package com.tallezo.mathdoc.controller.graphics2d;

import com.tallezo.mathdoc.dialog.WmiDialogColorSelectButton;
import com.tallezo.mathdoc.dialog.WmiDialogUpdateListener;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class G2DCanvasPropertiesPanel extends JPanel {
    private final WmiModel canvas;
    private final String prefix;
    private final JSpinner width = new JSpinner(new SpinnerNumberModel(100, 10, 5000, 10));
    private final JSpinner height = new JSpinner(new SpinnerNumberModel(100, 10, 5000, 10));
    private final WmiDialogColorSelectButton background = new WmiDialogColorSelectButton("Background colour");
    private final WmiDialogColorSelectButton gridColour = new WmiDialogColorSelectButton("Grid colour");
    private final JCheckBox showHGrid = new JCheckBox("Horizontal lines");
    private final JCheckBox showVGrid = new JCheckBox("Vertical lines");
    private final JSpinner hSpace = new JSpinner(new SpinnerNumberModel(20, 2, 500, 1));
    private final JSpinner vSpace = new JSpinner(new SpinnerNumberModel(20, 2, 500, 1));
    private boolean reading;
    private final List<WmiDialogUpdateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param prefix the attribute prefix of the canvas keys ("canvas" for "canvas-grid-color")
     */
    public G2DCanvasPropertiesPanel(WmiMathDocumentView docView, WmiModel canvas, String prefix) throws WmiNoReadAccessException {
        super(new GridBagLayout());
        this.canvas = canvas;
        this.prefix = prefix;
        setBorder(BorderFactory.createTitledBorder("Canvas"));
        addRow(0, "Width", width, "Height", height);
        addRow(1, "Background", background, "Grid", gridColour);
        addRow(2, null, showHGrid, null, showVGrid);
        addRow(3, "Line spacing", hSpace, "Column spacing", vSpace);
        readFromModel();
        width.addChangeListener(e -> write("width", width.getValue()));
        height.addChangeListener(e -> write("height", height.getValue()));
        background.addDialogUpdateListener(() -> write(prefix + "-background-color", background.getColour()));
        gridColour.addDialogUpdateListener(() -> write(prefix + "-grid-color", gridColour.getColour()));
        showHGrid.addActionListener(e -> write(prefix + "-show-h-grid", Boolean.valueOf(showHGrid.isSelected())));
        showVGrid.addActionListener(e -> write(prefix + "-show-v-grid", Boolean.valueOf(showVGrid.isSelected())));
        hSpace.addChangeListener(e -> write(prefix + "-grid-h-space", hSpace.getValue()));
        vSpace.addChangeListener(e -> write(prefix + "-grid-v-space", vSpace.getValue()));
    }

    private void addRow(int row, String label1, JComponent c1, String label2, JComponent c2) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = row;
        gc.insets = new Insets(2, 4, 2, 4);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 0;
        add(new JLabel(label1 != null ? label1 : ""), gc);
        gc.gridx = 1;
        add(c1, gc);
        gc.gridx = 2;
        add(new JLabel(label2 != null ? label2 : ""), gc);
        gc.gridx = 3;
        add(c2, gc);
    }

    /** Shows the model's current attribute values. */
    public void readFromModel() throws WmiNoReadAccessException {
        WmiAttributeSet attrs = canvas.getAttributesForRead();
        reading = true;
        try {
            setNumber(width, attrs.getAttribute("width"));
            setNumber(height, attrs.getAttribute("height"));
            background.updateValue(attrs.getAttribute(prefix + "-background-color"));
            gridColour.updateValue(attrs.getAttribute(prefix + "-grid-color"));
            showHGrid.setSelected(!Boolean.FALSE.equals(attrs.getAttribute(prefix + "-show-h-grid")));
            showVGrid.setSelected(!Boolean.FALSE.equals(attrs.getAttribute(prefix + "-show-v-grid")));
            setNumber(hSpace, attrs.getAttribute(prefix + "-grid-h-space"));
            setNumber(vSpace, attrs.getAttribute(prefix + "-grid-v-space"));
        } finally {
            reading = false;
        }
    }

    private static void setNumber(JSpinner spinner, Object value) {
        if (value instanceof Number) {
            SpinnerNumberModel m = (SpinnerNumberModel) spinner.getModel();
            int v = ((Number) value).intValue();
            int min = ((Number) m.getMinimum()).intValue();
            int max = ((Number) m.getMaximum()).intValue();
            spinner.setValue(Integer.valueOf(Math.max(min, Math.min(max, v))));
        }
    }

    /** Told after each value the user changes has been written into the model. */
    public void addDialogUpdateListener(WmiDialogUpdateListener listener) {
        listeners.add(listener);
    }

    /** Writes one attribute into the model (null values are skipped), tells the listeners, then repaints the window. */
    private void write(String key, Object value) {
        if (reading || value == null) {
            return;
        }
        if (WmiModelLock.writeLock(canvas, true)) {
            try {
                canvas.addAttribute(key, value);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(canvas);
            }
        }
        for (WmiDialogUpdateListener l : listeners) {
            l.update();
        }
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.repaint();
        }
    }
}
