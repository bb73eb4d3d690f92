/*
 * Loads the handwritten training characters once and turns them into ready-made stroke input for
 * recognition tests. The first call to layout goes through samples(), which reads both training
 * files into one shared static map keyed "label#index". layout then copies each requested sample's
 * points, moving and scaling them, into one list of strokes. collection wraps such a list in new
 * stroke models of a given document, so it runs after layout and needs the caller to hold that
 * document's write lock.
 */
package com.tallezo.pen.recognition;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.controller.file.PenFileOpen;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.util.ResourceLoader;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handwritten characters of the shipped training documents (x y a b c + - = ( ), six of each),
 * read with the program's own reader, and laid out into expressions for the recognition tests.
 */
public final class PenHandwritingSamples {

    /**
     * Resource folder of the training documents; read appends the file name and ".mpn".
     */
    private static final String PATH = "com/tallezo/pen/trainingdata/character/penmath/";

    /** "x#0" (label, then the index of that label's sample) -> strokes, each as {x, y} points. */
    private static Map<String, List<float[][]>> samples;

    private PenHandwritingSamples() {
    }

    /**
     * The strokes of a row of characters. A token is "label#index@dx,dy" or "label#index@dx,dy,scale":
     * the sample's left edge goes to x0 + dx and its point (.., 150) of the 400x400 training pad
     * to y0 + dy, and it is scaled about that point.
     */
    public static List<float[][]> layout(float x0, float y0, String... tokens) throws Exception {
        List<float[][]> out = new ArrayList<>();
        for (String token : tokens) {
            // A token without "@" fails here with an index exception, before any lookup.
            String[] parts = token.split("@");
            String[] offset = parts[1].split(",");
            // dx and dy are offsets from x0 and y0; a third comma field, if present, is the scale,
            // otherwise the sample keeps its size.
            float dx = Float.parseFloat(offset[0]);
            float dy = Float.parseFloat(offset[1]);
            float scale = offset.length > 2 ? Float.parseFloat(offset[2]) : 1f;
            // The key is the part before "@", so an unknown label or index is reported by name
            // rather than failing later on a null list.
            List<float[][]> strokes = samples().get(parts[0]);
            if (strokes == null) {
                throw new IllegalArgumentException("no sample " + parts[0]);
            }
            // The smallest x over all the sample's strokes is its left edge, so every token is
            // aligned by its ink and not by where it sat on the pad.
            float minX = Float.MAX_VALUE;
            for (float[][] stroke : strokes) {
                for (float[] p : stroke) {
                    minX = Math.min(minX, p[0]);
                }
            }
            for (float[][] stroke : strokes) {
                float[][] placed = new float[stroke.length][];
                for (int i = 0; i < stroke.length; i++) {
                    // Example: with x0 = 100, y0 = 200 and token "x#0@10,5,2", a point 3 right of
                    // the left edge at y = 160 lands at (100 + 10 + 3 * 2, 200 + 5 + 10 * 2) =
                    // (116, 225).
                    placed[i] = new float[] {x0 + dx + (stroke[i][0] - minX) * scale, y0 + dy + (stroke[i][1] - 150) * scale};
                }
                out.add(placed);
            }
        }
        return out;
    }

    /** A new collection of the document holding the strokes (write lock held by the caller). */
    public static PenStrokeCollectionModel collection(PenDocumentModel doc, List<float[][]> strokes) throws Exception {
        // Each point list becomes one stroke of packets in order, and the strokes go into the
        // collection in list order.
        PenStrokeCollectionModel collection = new PenStrokeCollectionModel(doc);
        for (float[][] points : strokes) {
            PenStrokeModel stroke = new PenStrokeModel(doc);
            for (float[] p : points) {
                stroke.addPacket(p[0], p[1]);
            }
            collection.appendChild(stroke);
        }
        return collection;
    }

    /**
     * synchronized so that concurrent first calls read the files only once; the map is published
     * only after both files are read, so a failed read leaves it null and the next call tries
     * again.
     */
    private static synchronized Map<String, List<float[][]>> samples() throws Exception {
        if (samples == null) {
            Map<String, List<float[][]>> read = new HashMap<>();
            read("letters", read);
            // Operators go into the same map after the letters, so a key present in both files
            // keeps the operator sample.
            read("operators", read);
            samples = read;
        }
        return samples;
    }

    private static void read(String file, Map<String, List<float[][]>> into) throws Exception {
        PenDocumentModel doc = new PenDocumentModel();
        // The document is private to this method, but reading the file and walking its models is
        // done under its write lock, which is released in the finally block even if reading fails.
        WmiModelLock.writeLock(doc, true);
        try {
            PenFileOpen.readFromReader(new InputStreamReader(ResourceLoader.getResourceAsStream(PATH + file + ".mpn"), "UTF-8"),
                    doc, new PenXMLImportParser());
            Map<String, Integer> counts = new HashMap<>();
            for (int i = 0; i < doc.getChildCount(); i++) {
                // Every top-level child is taken to be a canvas pad whose "training-data"
                // attribute is the character label.
                PenCanvasModel pad = (PenCanvasModel) doc.getChild(i);
                String label = (String) pad.getAttributesForRead().getAttribute("training-data");
                // merge returns the label's new count, so the first "x" pad gets index 0, the next
                // one 1, in document order.
                int n = counts.merge(label, 1, Integer::sum) - 1;
                List<float[][]> strokes = new ArrayList<>();
                // Only the stroke layer is read; each of its children is a collection of strokes,
                // and all strokes of all collections form the sample, in order.
                WmiCompositeModel ink = pad.getCompositeLayer(PenCanvasModel.STROKE_LAYER);
                for (int c = 0; c < ink.getChildCount(); c++) {
                    WmiCompositeModel collection = (WmiCompositeModel) ink.getChild(c);
                    for (int s = 0; s < collection.getChildCount(); s++) {
                        PenStrokeModel stroke = (PenStrokeModel) collection.getChild(s);
                        float[][] points = new float[stroke.getPacketCount()][];
                        for (int p = 0; p < points.length; p++) {
                            points[p] = new float[] {stroke.getPacket(p).x, stroke.getPacket(p).y};
                        }
                        strokes.add(points);
                    }
                }
                into.put(label + "#" + n, strokes);
            }
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }
}
