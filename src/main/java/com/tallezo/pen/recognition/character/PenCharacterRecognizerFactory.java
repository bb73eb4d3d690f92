package com.tallezo.pen.recognition.character;

import com.tallezo.pen.controller.training.PenTrainingImportXMLConfusionMatrix;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;
import com.tallezo.util.ResourceLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for creating character recognizers.  Users of this class can
 * request a generic maths recognizer or a generic text recognizer, with the
 * option of specifying the path for the database for the maths recognizer.
 *
 * This class relies on the format of the data file for the database: database
 * files that end with the extension .confusionmatrix or .compositedata are
 * loaded as serialized recognition data, and files that end with xml are
 * imported as XML confusion matrices.
 */
public class PenCharacterRecognizerFactory {
    /**
     * The default database is a composite data file, so it loads as serialized data and yields a
     * composite recognizer.
     */
    public static final String DEFAULT_DATABASE = "/com/tallezo/pen/recognition/character/resources/CharacterRecognitionData.compositedata";

    /**
     * Cache keyed by database path. Each path is loaded once, and later calls share the same
     * recognizer instance.
     */
    private static Map databaseToRecognizerMap = new HashMap(5);

    /**
     * Text recognizers are not cached; each call returns a new instance.
     */
    public static PenCharacterRecognizer getTextCharacterRecognizer() {
        return new PenMicrosoftCharacterRecognizer();
    }

    public static PenCharacterRecognizer getMathCharacterRecognizer() throws PenRecognizerInitializationException {
        return getMathCharacterRecognizer(DEFAULT_DATABASE);
    }

    /**
     * Returns the cached recognizer for this path, loading the database on the first request. A
     * null path returns null without loading anything. If the loaded data is neither a confusion
     * matrix nor composite data, null is stored. A null lookup triggers a reload, so such a file
     * is read again on the next call.
     */
    public static PenCharacterRecognizer getMathCharacterRecognizer(String recognitionDatabaseName) throws PenRecognizerInitializationException {
        PenCharacterRecognizer recognizer = (PenCharacterRecognizer)databaseToRecognizerMap.get(recognitionDatabaseName);
        if(recognizer == null && recognitionDatabaseName != null) {
            PenRecognitionData database = loadDatabase(recognitionDatabaseName);
            if(database instanceof PenConfusionMatrix) {
                recognizer = createMathCharacterRecognizer((PenConfusionMatrix)database);
            } else if (database instanceof PenCompositeRecognizerData) {
                PenCompositeRecognizerData compositeData = (PenCompositeRecognizerData)database;
                // Every element of the composite data must be a PenConfusionMatrix, or the cast
                // throws. The recognizer order follows the data order.
                PenCharacterRecognizer recognizers[] = new PenCharacterRecognizer[compositeData.data.length];
                for (int i = 0; i < recognizers.length; i++) {
                    recognizers[i] = createMathCharacterRecognizer((PenConfusionMatrix)compositeData.data[i]);
                }
                recognizer = new PenCompositeCharacterRecognizer(recognizers);
            }
            databaseToRecognizerMap.put(recognitionDatabaseName, recognizer);
        }
        return recognizer;
    }

    /**
     * this will return an a composite recognizer containing both a
     * feature-based recognizer and a curve-based recognizer whose databases
     * are both empty.  It should only be used when training.
     */
    public static PenCharacterRecognizer getMathCharacterRecognizerForTraining() {
        // Each matrix is tagged with a recognizer ID so that createMathCharacterRecognizer picks
        // the matching subclass. Feature first, then curvature, fixes the index order of the
        // composite data.
        PenCharacterConfusionMatrix featureMatrix = new PenCharacterConfusionMatrix(PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID);
        PenCharacterConfusionMatrix curvatureMatrix = new PenCharacterConfusionMatrix(PenCurvatureBasedCharacterRecognizer.RECOGNIZER_ID);
        PenCharacterRecognizer[] recognizers = new PenCharacterRecognizer[] {
            createMathCharacterRecognizer(featureMatrix),
            createMathCharacterRecognizer(curvatureMatrix)
        };
        return new PenCompositeCharacterRecognizer(recognizers);
    }


    /**
     * Utility method that abstracts the process of creating and initializing
     * an instance of the appropriate subclass of <code>PenCharacterRecognizer</code>
     * for the supplied character database.
     *
     * @param database
     *            The database to be used in the instantiation of the recognizer
     *
     * @return The initialized recognizer
     */
    static PenCharacterRecognizer createMathCharacterRecognizer(PenConfusionMatrix database) {
        PenCharacterRecognizer recognizer = null;

        String recognizerID;
        // A matrix with no identifier, meaning it is not a PenCharacterConfusionMatrix, is treated
        // as feature data.
        if (database instanceof PenCharacterConfusionMatrix) {
            recognizerID = ((PenCharacterConfusionMatrix)database).getIdentifier();
        } else {
            recognizerID = PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID;
        }

        if (PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID.equals(recognizerID)) {
            recognizer = new PenFeatureBasedCharacterRecognizer(database);
        } else if (PenCurvatureBasedCharacterRecognizer.RECOGNIZER_ID.equals(recognizerID)) {
            recognizer = new PenCurvatureBasedCharacterRecognizer(database);
        }
        // Null when the identifier matches neither recognizer ID.
        return recognizer;
    }


    private static PenRecognitionData loadDatabase(String databasePath) throws PenRecognizerInitializationException {
        PenRecognitionData database = null;
        InputStream inputStream = ResourceLoader.getResourceAsStream(databasePath);
        // Matching is on the bare suffix with no dot, so any path ending in these letters is read
        // as serialized data. Any other suffix throws.
        if (databasePath.endsWith("confusionmatrix") || databasePath.endsWith(PenCompositeRecognizerData.FILE_EXTENSION)) {
            database = PenRecognitionDataStore.loadFromSerializedResource(inputStream);
        } else if (databasePath.endsWith("xml")) {
            database = PenTrainingImportXMLConfusionMatrix.loadFromXMLResource(inputStream);
        } else {
            throw new PenRecognizerInitializationException("unknown database extension: " + databasePath);
        }
        return database;
    }

    private PenCharacterRecognizerFactory() {
        // do not allow instances of factory to be created
    }
}
