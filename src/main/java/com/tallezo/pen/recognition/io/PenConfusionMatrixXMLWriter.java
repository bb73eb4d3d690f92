/*
 * Serializes a confusion matrix, or composite recognizer data holding several, into an XML
 * document and writes it to a file as UTF-8. writeToFile builds the whole document in memory first
 * through appendMatrix, which walks each matrix's observations and their classification counts,
 * and attribute, which escapes every attribute value. Only when that text is complete does it open
 * the file. A build failure therefore returns false before the file is opened or truncated, while
 * an IO error during the write can leave a partial file. The element and attribute name constants
 * are package-visible and make up the document's whole vocabulary.
 */
package com.tallezo.pen.recognition.io;

import com.tallezo.pen.recognition.character.PenCharacterConfusionMatrix;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.character.stroketokenization.PenCurvatureData;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a confusion matrix as XML (UTF-8):
 * <pre>
 * &lt;confusion-matrix kind="character" id="feature-recognizer"&gt;
 *   &lt;observation type="featurelist" quadrants="495" tokens="LINE-S / LINE-E /"&gt;
 *     &lt;classification label="+" count="3"/&gt;
 *   &lt;/observation&gt;
 *   &lt;observation type="curvaturedata" angles="4 8 2 8"&gt;...&lt;/observation&gt;
 * &lt;/confusion-matrix&gt;
 * </pre>
 * <code>kind="character"</code> marks a PenCharacterConfusionMatrix, whose identifier (if any) is
 * in <code>id</code>. Feature lists are written as their token text ("/" ends a stroke) and
 * quadrant mask; curvature data as its orientation list (8 ends a stroke).
 * Composite data (one matrix per sub-recognizer) is written as its matrices, in order, inside
 * <code>&lt;composite-data&gt;</code>. {@link PenConfusionMatrixXMLReader} reads this form back.
 */
public class PenConfusionMatrixXMLWriter {

    /**
     * Element and attribute names of the document; changing any of them changes the written format
     * that PenConfusionMatrixXMLReader is documented to read back.
     */
    static final String COMPOSITE = "composite-data";
    static final String MATRIX = "confusion-matrix";
    static final String OBSERVATION = "observation";
    static final String CLASSIFICATION = "classification";
    static final String KIND = "kind";
    static final String KIND_CHARACTER = "character";
    static final String ID = "id";
    static final String TYPE = "type";
    static final String TOKENS = "tokens";
    static final String QUADRANTS = "quadrants";
    static final String ANGLES = "angles";
    static final String LABEL = "label";
    static final String COUNT = "count";

    public PenConfusionMatrixXMLWriter() {
    }

    /**
     * @param matrix a PenConfusionMatrix, or PenCompositeRecognizerData holding matrices
     * @return true if the whole matrix was written, false on any failure (null matrix, other
     * data, an observation type without a text form, or an IO error)
     */
    public boolean writeToFile(PenRecognitionData matrix, File file) {
        // A null matrix or file fails at once, before anything is built or opened.
        if (matrix == null || file == null) {
            return false;
        }
        String xml;
        try {
            // The declaration names UTF-8 to match the writer's charset below; the two must agree
            // for non-ASCII labels or tokens to read back correctly.
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            if (matrix instanceof PenCompositeRecognizerData) {
                // Each part is cast to PenConfusionMatrix, so a part of any other class throws
                // ClassCastException, which is caught below and fails the whole write with no file
                // touched. A null parts array gives an empty composite-data element.
                PenRecognitionData[] parts = ((PenCompositeRecognizerData) matrix).data;
                sb.append('<').append(COMPOSITE).append(">\n");
                for (int i = 0; parts != null && i < parts.length; i++) {
                    appendMatrix(sb, (PenConfusionMatrix) parts[i]);
                }
                sb.append("</").append(COMPOSITE).append(">\n");
            } else {
                // Data that is not composite must itself be a confusion matrix, or the cast fails
                // the same way.
                appendMatrix(sb, (PenConfusionMatrix) matrix);
            }
            xml = sb.toString();
        } catch (IllegalArgumentException | ClassCastException e) {
            System.err.println(e.getMessage());
            return false;
        }
        // try-with-resources closes the writer before the stream, which flushes buffered
        // characters. A close that fails throws IOException after the return, so the result
        // becomes false.
        try (OutputStream out = new FileOutputStream(file);
             Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            writer.write(xml);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends one confusion-matrix element: the optional kind and id attributes, then one
     * observation element per observation with its classification children, indented two spaces
     * per level.
     */
    private static void appendMatrix(StringBuilder sb, PenConfusionMatrix matrix) {
        sb.append('<').append(MATRIX);
        // Only character matrices get kind and id; any other matrix writes a bare opening tag.
        if (matrix instanceof PenCharacterConfusionMatrix) {
            attribute(sb, KIND, KIND_CHARACTER);
            String id = ((PenCharacterConfusionMatrix) matrix).getIdentifier();
            if (id != null) {
                attribute(sb, ID, id);
            }
        }
        sb.append(">\n");
        // Observations come back as an Object array and are each cast to PenRecognitionData, so an
        // element of any other class throws ClassCastException and fails the write.
        Object[] observations = matrix.getObservationArray(new Object[0]);
        for (int i = 0; i < observations.length; i++) {
            PenRecognitionData obs = (PenRecognitionData) observations[i];
            sb.append("  <").append(OBSERVATION);
            // A feature list writes its serialized file extension as type, its quadrant mask as a
            // decimal integer and its toString text as tokens.
            if (obs instanceof PenStrokeFeatureList) {
                PenStrokeFeatureList list = (PenStrokeFeatureList) obs;
                attribute(sb, TYPE, list.getSerializedFileExtension());
                attribute(sb, QUADRANTS, Integer.toString(list.getQuadrants()));
                attribute(sb, TOKENS, list.toString());
            } else if (obs instanceof PenCurvatureData) {
                // Angles are joined with single spaces and no trailing separator, e.g. 4, 8, 2, 8
                // becomes "4 8 2 8".
                Integer[] angles = ((PenCurvatureData) obs).getAngleArray();
                StringBuilder text = new StringBuilder();
                for (int k = 0; k < angles.length; k++) {
                    text.append(k > 0 ? " " : "").append(angles[k]);
                }
                attribute(sb, TYPE, obs.getSerializedFileExtension());
                attribute(sb, ANGLES, text.toString());
            } else {
                // Any other observation type aborts the whole document; writeToFile catches this
                // and returns false.
                throw new IllegalArgumentException("no XML form for observation type " + obs.getClass().getName());
            }
            sb.append(">\n");
            // A null lookup result is treated as no classifications, and the observation element
            // is then written with no children.
            PenConfusionMatrix.ClassificationMapEntry[] entries = matrix.lookup(obs);
            for (int k = 0; entries != null && k < entries.length; k++) {
                sb.append("    <").append(CLASSIFICATION);
                attribute(sb, LABEL, String.valueOf(entries[k].classification));
                attribute(sb, COUNT, Integer.toString(entries[k].count));
                sb.append("/>\n");
            }
            sb.append("  </").append(OBSERVATION).append(">\n");
        }
        sb.append("</").append(MATRIX).append(">\n");
    }

    /**
     * Writes name="value" with a leading space, escaping markup characters. Newline, carriage
     * return and tab become character references so that XML attribute-value normalization does
     * not turn them into spaces when the file is read.
     */
    private static void attribute(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        sb.append('"');
    }
}
