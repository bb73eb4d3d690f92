/*
 * Parses the XML form of a confusion matrix, or a composite of several, back into recognition
 * data. load(File) opens the file and hands it to load(InputStream, String), which parses a DOM
 * and passes the root element to readData. readData chooses between composite and single,
 * readMatrix builds one matrix row by row, and readObservation rebuilds each row's observation
 * from its attributes. Malformed content throws a RuntimeException during the parse, which becomes
 * PenRecognizerCorruptDatabaseException; problems opening or reading the input become
 * PenRecognizerMissingDatabaseException.
 */
package com.tallezo.pen.recognition.io;

import com.tallezo.pen.exception.PenRecognizerCorruptDatabaseException;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.exception.PenRecognizerMissingDatabaseException;
import com.tallezo.pen.recognition.character.PenCharacterConfusionMatrix;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.character.stroketokenization.PenCurvatureData;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML form of a confusion matrix that {@link PenConfusionMatrixXMLWriter} writes.
 */
public class PenConfusionMatrixXMLReader {

    public PenConfusionMatrixXMLReader() {
    }

    /**
     * @return the matrix (a PenConfusionMatrix) read from the file
     * @throws PenRecognizerInitializationException PenRecognizerMissingDatabaseException when the
     * file cannot be opened, PenRecognizerCorruptDatabaseException when it is not a valid matrix
     */
    public Object load(File file) throws PenRecognizerInitializationException {
        if (file == null) {
            throw new PenRecognizerMissingDatabaseException("null");
        }
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing or unreadable file is reported
            // as missing rather than corrupt.
            throw new PenRecognizerMissingDatabaseException(file.getPath());
        }
        return load(in, file.getPath());
    }

    /**
     * @param in the XML, which is read to the end and closed
     * @param sourceName a name for the source, used in messages
     * @return the matrix (a PenConfusionMatrix), or PenCompositeRecognizerData for composite data
     */
    public Object load(InputStream in, String sourceName) throws PenRecognizerInitializationException {
        if (in == null) {
            throw new PenRecognizerMissingDatabaseException(sourceName);
        }
        // Making the parameter a resource closes the caller's stream on every path, including
        // parse failures.
        try (InputStream input = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced by their text,
            // and secure processing applies the parser's processing limits.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(input);
            return readData(doc.getDocumentElement());
        } catch (IOException e) {
            throw new PenRecognizerMissingDatabaseException(sourceName);
        } catch (SAXException | ParserConfigurationException | RuntimeException e) {
            System.err.println(sourceName + ": " + e.getMessage());
            throw new PenRecognizerCorruptDatabaseException(sourceName);
        }
    }

    private static PenRecognitionData readData(Element root) {
        // Any root other than the composite tag is read as a single matrix, and readMatrix rejects
        // tags that are not a matrix.
        if (!PenConfusionMatrixXMLWriter.COMPOSITE.equals(root.getTagName())) {
            return readMatrix(root);
        }
        List parts = new ArrayList();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text and comment nodes between elements are skipped, but every element child must be
            // a matrix or the whole load fails; an empty composite gives an empty array.
            if (children.item(i) instanceof Element) {
                parts.add(readMatrix((Element) children.item(i)));
            }
        }
        PenCompositeRecognizerData data = new PenCompositeRecognizerData();
        data.data = (PenRecognitionData[]) parts.toArray(new PenRecognitionData[parts.size()]);
        return data;
    }

    private static PenConfusionMatrix readMatrix(Element root) {
        if (!PenConfusionMatrixXMLWriter.MATRIX.equals(root.getTagName())) {
            throw new IllegalArgumentException("not a confusion matrix: <" + root.getTagName() + ">");
        }
        PenConfusionMatrix matrix;
        // getAttribute returns an empty string for a missing attribute, so a missing kind gives a
        // plain matrix; hasAttribute is needed to tell a missing id (null) from an empty one.
        if (PenConfusionMatrixXMLWriter.KIND_CHARACTER.equals(root.getAttribute(PenConfusionMatrixXMLWriter.KIND))) {
            String id = root.hasAttribute(PenConfusionMatrixXMLWriter.ID) ? root.getAttribute(PenConfusionMatrixXMLWriter.ID) : null;
            matrix = new PenCharacterConfusionMatrix(id);
        } else {
            matrix = new PenConfusionMatrix();
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Only direct observation children count; other elements are ignored.
            if (node instanceof Element && PenConfusionMatrixXMLWriter.OBSERVATION.equals(((Element) node).getTagName())) {
                Element obsElement = (Element) node;
                PenRecognitionData obs = readObservation(obsElement);
                // getElementsByTagName searches all descendants of the observation, not just its
                // direct children.
                NodeList cells = obsElement.getElementsByTagName(PenConfusionMatrixXMLWriter.CLASSIFICATION);
                for (int k = 0; k < cells.getLength(); k++) {
                    Element cell = (Element) cells.item(k);
                    // Labels are read as Strings, so the classification keys of the rebuilt matrix
                    // are Strings.
                    String label = cell.getAttribute(PenConfusionMatrixXMLWriter.LABEL);
                    // A count of zero or less parses but is ignored by addConfusionResult; the
                    // same observation in several elements merges into one row when the
                    // observations are equal.
                    int count = Integer.parseInt(cell.getAttribute(PenConfusionMatrixXMLWriter.COUNT).trim());
                    matrix.addConfusionResult(label, obs, count);
                }
            }
        }
        return matrix;
    }

    private static PenRecognitionData readObservation(Element element) {
        String type = element.getAttribute(PenConfusionMatrixXMLWriter.TYPE);
        if (PenStrokeFeatureList.FILE_EXTENSION.equals(type)) {
            PenStrokeFeatureList list = PenStrokeFeatureList.createFromString(element.getAttribute(PenConfusionMatrixXMLWriter.TOKENS));
            String quadrants = element.getAttribute(PenConfusionMatrixXMLWriter.QUADRANTS).trim();
            // A missing or blank quadrants attribute becomes 0.
            list.setQuadrants(quadrants.isEmpty() ? 0 : Integer.parseInt(quadrants));
            return list;
        } else if ("curvaturedata".equals(type)) {
            PenCurvatureData data = new PenCurvatureData();
            // Trimming first and skipping empty pieces means an empty or missing angles attribute
            // yields no angles.
            String[] angles = element.getAttribute(PenConfusionMatrixXMLWriter.ANGLES).trim().split("\\s+");
            for (int i = 0; i < angles.length; i++) {
                if (angles[i].isEmpty()) {
                    continue;
                }
                int orientation = Integer.parseInt(angles[i]);
                // 8 ends the current stroke; 0 to 7 add an angle of π/2 − orientation·π/4, so 0
                // gives π/2, 2 gives 0 and 6 gives −π.
                if (orientation == 8) {
                    data.endStroke();
                } else if (orientation >= 0 && orientation < 8) {
                    // The angle at the centre of the orientation's sector, which normalize maps back.
                    data.addAngleElement((float) (Math.PI / 2 - orientation * Math.PI / 4));
                } else {
                    throw new IllegalArgumentException("bad orientation " + orientation);
                }
            }
            // normalize runs once, after all angles and stroke ends have been added.
            data.normalize();
            return data;
        }
        // Any other type, including a missing one, fails the whole load.
        throw new IllegalArgumentException("unknown observation type \"" + type + "\"");
    }
}
