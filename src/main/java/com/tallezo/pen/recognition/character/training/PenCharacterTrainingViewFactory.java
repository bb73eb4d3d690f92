/*
 * Builds the Swing views for the training controller. The token panel registers as a training
 * listener, keeps the latest PenStrokeFeatureList from partial results and paints each token into
 * its own cell. The confusion-matrix window loads the controller's recognition data at once,
 * reloads it on every completed step and unregisters when disposed. matricesOf flattens composite
 * data into its confusion-matrix parts, and MatrixTableModel turns one matrix into observation
 * rows and sorted label columns. The frame is returned sized but not shown, so the caller must
 * make it visible.
 */
package com.tallezo.pen.recognition.character.training;

import com.tallezo.pen.controller.training.PenTrainingListener;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeShape;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Builds the training app's views. Both listen to the controller: the token panel shows the
 * stroke tokens of the latest sample, and the confusion-matrix window shows the counts of the
 * recogniser's database (observations as rows, labels as columns).
 */
public class PenCharacterTrainingViewFactory {

    /**
     * May be null; the views then show data but register no listener and show no label or
     * statistics.
     */
    private final PenCharacterTrainingController controller;

    public PenCharacterTrainingViewFactory(PenCharacterTrainingController c) {
        this.controller = c;
    }

    /** The bottom panel of the training window. */
    public Component buildTokenResultPanel() {
        TokenPanel panel = new TokenPanel();
        if (this.controller != null) {
            this.controller.addTrainingListener(panel);
        }
        return panel;
    }

    /** A window with the current matrix; it stops listening when it closes. */
    public JFrame buildConfusionMatrixWindow() {
        final JFrame frame = new JFrame("Confusion Matrix");
        // Disposing on close is what makes windowClosed fire, and that is where the panel
        // unregisters.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final MatrixPanel panel = new MatrixPanel();
        frame.getContentPane().add(panel);
        if (this.controller != null) {
            this.controller.addTrainingListener(panel);
            // Loads the current data right away so the window is not empty before the next
            // training step.
            panel.setData(this.controller.getRecognitionData());
        }
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (PenCharacterTrainingViewFactory.this.controller != null) {
                    PenCharacterTrainingViewFactory.this.controller.removeTrainingListener(panel);
                }
            }
        });
        frame.setSize(700, 450);
        return frame;
    }

    /** The matrices held by data: itself, or the matrices inside composite data. */
    private static List matricesOf(PenRecognitionData data) {
        // Only one level of composite data is searched; other data types, including null, give an
        // empty list.
        List result = new ArrayList();
        if (data instanceof PenConfusionMatrix) {
            result.add(data);
        } else if (data instanceof PenCompositeRecognizerData && ((PenCompositeRecognizerData) data).data != null) {
            PenRecognitionData[] parts = ((PenCompositeRecognizerData) data).data;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] instanceof PenConfusionMatrix) {
                    result.add(parts[i]);
                }
            }
        }
        return result;
    }

    /** Draws the tokens of the latest feature list, one cell each, with a gap at each stroke end. */
    private class TokenPanel extends JPanel implements PenTrainingListener {
        private static final int CELL = 40;
        private static final int GAP = 14;
        private static final int MARGIN = 6;
        /**
         * Stays null until a partial result carries a feature list; until then only the label is
         * drawn.
         */
        private PenStrokeFeatureList features = null;

        TokenPanel() {
            setBackground(Color.WHITE);
            setPreferredSize(new Dimension(600, CELL + 2 * MARGIN + 16));
            // The frame's grid bag falls back to minimum sizes when the document does not fit.
            setMinimumSize(new Dimension(0, CELL + 2 * MARGIN + 16));
        }

        public void trainingStepPartialResult(PenRecognitionData results) {
            // Composite features (the training recognizer's) hold the feature list as one part.
            PenRecognitionData[] parts = results instanceof PenCompositeRecognizerData
                    ? ((PenCompositeRecognizerData) results).data : new PenRecognitionData[] { results };
            // If several parts are feature lists, the last one wins.
            for (int i = 0; parts != null && i < parts.length; i++) {
                if (parts[i] instanceof PenStrokeFeatureList) {
                    this.features = (PenStrokeFeatureList) parts[i];
                    repaint();
                }
            }
        }

        /**
         * Repainting refreshes the character label, which is read from the controller at paint
         * time.
         */
        public void trainingStepComplete(PenRecognitionData results) {
            repaint();
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(Color.BLACK);
            String label = controller != null ? controller.getClassification() : null;
            g.drawString("Character: " + (label != null ? label : ""), MARGIN, MARGIN + 10);
            if (this.features == null) {
                return;
            }
            int x = MARGIN;
            int y = MARGIN + 16;
            // Non-shape tokens advance the cursor by GAP without drawing. Nothing wraps, so tokens
            // past the panel width are clipped.
            for (Iterator it = this.features.getShapeIterator(); it.hasNext();) {
                Object token = it.next();
                if (token instanceof PenStrokeShape) {
                    Rectangle cell = new Rectangle(x, y, CELL, CELL);
                    g.setColor(Color.LIGHT_GRAY);
                    g.drawRect(cell.x, cell.y, cell.width, cell.height);
                    g.setColor(Color.BLACK);
                    ((PenStrokeShape) token).paint(g, cell);
                    x += CELL + 2;
                } else {
                    x += GAP;
                }
            }
        }
    }

    /** A matrix chooser (for composite data), the count table and a summary line. */
    private class MatrixPanel extends JPanel implements PenTrainingListener {
        private final MatrixTableModel tableModel = new MatrixTableModel();
        private final JComboBox chooser = new JComboBox();
        private final JLabel summary = new JLabel(" ");
        /**
         * Replaced on each setData; its indices match the chooser items.
         */
        private List matrices = new ArrayList();

        MatrixPanel() {
            super(new BorderLayout());
            add(this.chooser, BorderLayout.NORTH);
            JTable table = new JTable(this.tableModel);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            add(new JScrollPane(table), BorderLayout.CENTER);
            add(this.summary, BorderLayout.SOUTH);
            this.chooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showSelected();
                }
            });
        }

        void setData(PenRecognitionData data) {
            this.matrices = matricesOf(data);
            // The selection is remembered before removeAllItems clears it, so a reload keeps e.g.
            // Matrix 2 chosen when it still exists.
            int selected = Math.max(0, this.chooser.getSelectedIndex());
            this.chooser.removeAllItems();
            for (int i = 0; i < this.matrices.size(); i++) {
                this.chooser.addItem("Matrix " + (i + 1));
            }
            // The chooser is hidden with zero or one matrix.
            this.chooser.setVisible(this.matrices.size() > 1);
            if (selected < this.matrices.size()) {
                this.chooser.setSelectedIndex(selected);
            }
            // Called explicitly because the item changes may not fire an action event, for example
            // when there are no matrices.
            showSelected();
        }

        private void showSelected() {
            int index = this.chooser.getSelectedIndex();
            // A missing or out-of-range selection gives a null matrix and an empty table.
            PenConfusionMatrix matrix = index >= 0 && index < this.matrices.size()
                    ? (PenConfusionMatrix) this.matrices.get(index) : null;
            this.tableModel.setMatrix(matrix);
            // One is subtracted for the Observation column; e.g. 3 rows and 3 columns read "3
            // observations, 2 labels".
            String text = this.tableModel.getRowCount() + " observations, " + (this.tableModel.getColumnCount() - 1)
                    + " labels, " + this.tableModel.total + " samples";
            // Recognition statistics appear only after at least one recognition.
            if (controller != null && controller.getTotalRecognitionCount() > 0) {
                text += "; recognised " + controller.getCorrectRecognitionCount() + " of "
                        + controller.getTotalRecognitionCount() + " (" + controller.getCorrectAsBestRecognitionCount() + " as best)";
            }
            this.summary.setText(text);
        }

        /** The controller's own data arrives here when it is replaced (Open / Import). */
        public void trainingStepPartialResult(PenRecognitionData results) {
            // Identity comparison: only the controller's own data object triggers a reload, so
            // feature-list partial results are ignored.
            if (controller != null && results == controller.getRecognitionData()) {
                trainingStepComplete(results);
            }
        }

        public void trainingStepComplete(final PenRecognitionData results) {
            // Listeners may be called off the event dispatch thread, so the Swing update is
            // deferred to it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setData(results);
                }
            });
        }
    }

    /** Column 0 is the observation; the others are labels in sorted order with the counts. */
    private static class MatrixTableModel extends AbstractTableModel {
        private Object[] observations = new Object[0];
        private String[] labels = new String[0];
        private Map[] counts = new Map[0];
        int total = 0;

        void setMatrix(PenConfusionMatrix matrix) {
            // A null matrix gives no rows, so the loop never calls lookup on it.
            this.observations = matrix != null ? matrix.getObservationArray(new Object[0]) : new Object[0];
            this.counts = new Map[this.observations.length];
            this.total = 0;
            // A TreeSet sorts the label union of all observations as strings, which fixes the
            // column order.
            TreeSet labelSet = new TreeSet();
            for (int i = 0; i < this.observations.length; i++) {
                this.counts[i] = new HashMap();
                PenConfusionMatrix.ClassificationMapEntry[] entries = matrix.lookup(this.observations[i]);
                for (int j = 0; entries != null && j < entries.length; j++) {
                    // String.valueOf turns a null classification into the text "null".
                    String label = String.valueOf(entries[j].classification);
                    labelSet.add(label);
                    // If one observation lists the same label twice, the cell shows the later
                    // count while total adds both.
                    this.counts[i].put(label, Integer.valueOf(entries[j].count));
                    this.total += entries[j].count;
                }
            }
            this.labels = (String[]) labelSet.toArray(new String[labelSet.size()]);
            // The column set may change, so a structure event is fired to make JTable rebuild its
            // columns.
            fireTableStructureChanged();
        }

        public int getRowCount() {
            return this.observations.length;
        }

        public int getColumnCount() {
            return this.labels.length + 1;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Observation" : this.labels[column - 1];
        }

        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return String.valueOf(this.observations[row]);
            }
            Object count = this.counts[row].get(this.labels[column - 1]);
            // A label never seen with this observation shows an empty cell rather than 0.
            return count != null ? count : "";
        }
    }
}
