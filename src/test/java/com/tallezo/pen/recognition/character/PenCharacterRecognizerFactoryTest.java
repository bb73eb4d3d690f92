/*
 * Checks that the factory loads recognizer databases from files by their path and extension. Each
 * file is written to a temporary folder, and load puts that folder on the thread's context class
 * loader around one factory call. The checks cover a round trip of composite data, caching by path
 * and the factory's exception types for missing, damaged and unknown files.
 */
package com.tallezo.pen.recognition.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallezo.pen.exception.PenRecognizerCorruptDatabaseException;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.exception.PenRecognizerMissingDatabaseException;
import com.tallezo.pen.recognition.PenRecognizerFactory;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;

import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PenCharacterRecognizerFactoryTest {

    /**
     * A fresh temporary folder for each test, filled by the test itself.
     */
    @TempDir
    Path dir;

    /** Loads a database from the temp folder, as the factory loads its classpath resources. */
    private PenCharacterRecognizer load(String name) throws Exception {
        // The previous context loader is kept as the parent and restored in finally, so later code
        // sees the loader it had before.
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, old));
        try {
            // The leading "/" makes the name absolute from the class loader's root, which here
            // includes the temp folder.
            return PenCharacterRecognizerFactory.getMathCharacterRecognizer("/" + name);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    /**
     * Composite data written to a file comes back through the factory as a composite recognizer
     * whose feature and curvature matrices keep their identifiers and counts; the path is loaded
     * once.
     */
    @Test
    void serializedCompositeDataRoundTripsThroughTheFactory() throws Exception {
        PenCharacterConfusionMatrix features = new PenCharacterConfusionMatrix(PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID);
        // The cross sample is counted three times; the minus sample uses the method without a
        // count.
        features.addConfusionResult("x", PenStrokeFeatureList.createFromString("LINE-SE / LINE-SW /"), 3);
        features.addConfusionResult("-", PenStrokeFeatureList.createFromString("LINE-E /"));
        PenCompositeRecognizerData data = new PenCompositeRecognizerData();
        data.data = new PenRecognitionData[] {features, new PenCharacterConfusionMatrix(PenCurvatureBasedCharacterRecognizer.RECOGNIZER_ID)};
        // The factory keeps loaded recognizers by path, so a name made unique with nanoTime keeps
        // this load from returning an earlier test's recognizer.
        String name = "roundtrip" + System.nanoTime() + ".compositedata";
        assertTrue(PenRecognitionDataStore.writeToSerializedFile(dir.resolve(name).toString(), data));

        PenCharacterRecognizer recognizer = load(name);
        assertInstanceOf(PenCompositeCharacterRecognizer.class, recognizer);
        // The composite recognizer's database is the composite data, and its array keeps the order
        // in which it was written.
        PenRecognitionData[] loaded = ((PenCompositeRecognizerData) recognizer.getDatabase()).data;
        assertEquals(PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID, ((PenCharacterConfusionMatrix) loaded[0]).getIdentifier());
        assertEquals(PenCurvatureBasedCharacterRecognizer.RECOGNIZER_ID, ((PenCharacterConfusionMatrix) loaded[1]).getIdentifier());
        assertEquals(3, ((PenCharacterConfusionMatrix) loaded[0]).lookup(PenStrokeFeatureList.createFromString("LINE-SE / LINE-SW /"))[0].count);
        // Two observations were trained, so the loaded feature matrix has two.
        assertEquals(2, ((PenCharacterConfusionMatrix) loaded[0]).getObservationArray(new Object[0]).length);
        // A second load of the same path returns the same recognizer object, so the file is read
        // once.
        assertSame(recognizer, load(name));
    }

    /**
     * An absent database throws the missing-database exception; a truncated file, or one holding
     * something other than recognition data, the corrupt-database one (with its own message); an
     * unknown extension the initialization exception. The shipped default database loads.
     */
    @Test
    void missingOrDamagedDatabasesFailWithTheFactorysExceptions() throws Exception {
        PenRecognizerMissingDatabaseException missing = assertThrows(PenRecognizerMissingDatabaseException.class,
            () -> load("absent.compositedata"));
        // The exact class is checked, so a subclass thrown for this case would fail the test.
        assertEquals(PenRecognizerMissingDatabaseException.class, missing.getClass());

        PenCompositeRecognizerData data = new PenCompositeRecognizerData();
        data.data = new PenRecognitionData[] {new PenCharacterConfusionMatrix(PenFeatureBasedCharacterRecognizer.RECOGNIZER_ID)};
        Path whole = dir.resolve("whole.compositedata");
        PenRecognitionDataStore.writeToSerializedFile(whole.toString(), data);
        byte[] bytes = Files.readAllBytes(whole);
        String truncated = "truncated" + System.nanoTime() + ".compositedata";
        // Half the bytes of a valid file make a stream that ends in the middle of the object data.
        Files.write(dir.resolve(truncated), Arrays.copyOf(bytes, bytes.length / 2));
        PenRecognizerCorruptDatabaseException corrupt = assertThrows(PenRecognizerCorruptDatabaseException.class, () -> load(truncated));
        assertTrue(corrupt.getMessage().contains("damaged"), corrupt.getMessage());

        String other = "other" + System.nanoTime() + ".confusionmatrix";
        // A plain String object under a matrix file extension: the file reads back as an object,
        // but not as recognition data.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(other)))) {
            out.writeObject("not recognition data");
        }
        assertThrows(PenRecognizerCorruptDatabaseException.class, () -> load(other));

        Files.write(dir.resolve("data.bin"), bytes);
        // The same valid bytes under an extension the factory does not handle give the
        // initialization exception and not the corrupt one.
        assertThrows(PenRecognizerInitializationException.class, () -> load("data.bin"));

        // The no-argument call loads the shipped default database from the real classpath.
        assertInstanceOf(PenCompositeCharacterRecognizer.class, PenRecognizerFactory.getMathCharacterRecognizer());
    }
}
