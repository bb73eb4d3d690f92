/*
 * Covers the trainer's two jobs. The first test trains from the shipped samples and serializes the
 * database into a temporary folder. It loads that database back through the recognizer factory and
 * checks that each of ten held-out canvases is recognized as its labelled character. The second
 * test runs test mode twice with sparsity 3: first training and writing the database, then reading
 * it back. It compares the printed tally and statistics lines of the two runs.
 */
package com.tallezo.pen.recognition.character.training;

import static com.tallezo.pen.PenTestSupport.stdout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.pen.controller.file.PenFileOpen;
import com.tallezo.pen.io.xml.PenXMLImportParser;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.recognition.character.PenCharacterRecognizer;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerFactory;
import com.tallezo.pen.recognition.character.PenCompositeRecognizerData;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.database.PenRecognitionDataStore;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch trainer's two jobs, driven through its methods in the order train(args) calls them
 * (train(args) itself ends the JVM).
 */
class PenCharacterBatchTrainerTest {

    /**
     * A classpath-relative folder, with no leading slash, handed to the trainer as its training
     * input path; the test-mode output shows it names two training documents, the first being
     * letters.
     */
    private static final String SAMPLES = "com/tallezo/pen/trainingdata/character/penmath/";
    /**
     * Group 1 is the total, 2 the correct count and 3 the best count; the percentages are matched
     * but not captured, so "Total: 20 Correct: 19 (95%) Best: 20 (100%)" yields 20, 19 and 20.
     */
    private static final Pattern STATISTICS =
        Pattern.compile("Total: (\\d+) Correct: (\\d+) \\(\\d+%\\) Best: (\\d+) \\(\\d+%\\)");

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; the first test also uses
     * it as a class-loader root.
     */
    @TempDir
    Path dir;

    /** [-o out]: trains on the shipped samples, writes the database; the factory loads it and names held-out samples. */
    @Test
    void trainWritesDatabaseThatRecognizesHeldOutSamples() throws Exception {
        PenCharacterBatchTrainer trainer = new PenCharacterBatchTrainer();
        // The input path must be set before trainCharacterRecognizer runs, because training reads
        // the samples from it.
        trainer.setTrainingInputFilePath(SAMPLES);
        trainer.trainCharacterRecognizer();
        PenRecognitionData database = trainer.getDatabase();
        // The extension is taken from the database itself, and the nanoTime part keeps the name
        // from matching any other resource the loaders can see, so the factory can only find the
        // file just written.
        String name = "train" + System.nanoTime() + "." + database.getSerializedFileExtension();
        assertTrue(PenRecognitionDataStore.writeToSerializedFile(dir.resolve(name).toString(), database));

        PenCharacterRecognizer recognizer;
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The factory is given a resource name rather than a file path, so the temp directory is
        // made visible through a URLClassLoader installed as the thread's context loader; the
        // previous loader stays its parent, so other resources still resolve.
        thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, old));
        try {
            recognizer = PenCharacterRecognizerFactory.getMathCharacterRecognizer("/" + name);
        } finally {
            // Restored in finally so that later code on this thread never sees the temp directory,
            // even when loading throws.
            thread.setContextClassLoader(old);
        }

        PenDocumentModel doc = new PenDocumentModel();
        // The document stays write-locked while it is read and while its strokes are recognized,
        // and the finally block always releases the lock.
        WmiModelLock.writeLock(doc, true);
        try {
            // heldout.mpn is looked up relative to this test class's package.
            assertTrue(PenFileOpen.readFromReader(new InputStreamReader(
                getClass().getResourceAsStream("heldout.mpn"), "UTF-8"), doc, new PenXMLImportParser()));
            assertEquals(10, doc.getChildCount());
            for (int i = 0; i < doc.getChildCount(); i++) {
                PenCanvasModel canvas = (PenCanvasModel) doc.getChild(i);
                // Each canvas carries its expected character in the training-data attribute.
                String label = (String) canvas.getAttributesForRead().getAttribute("training-data");
                PenStrokeCollectionModel strokes =
                    (PenStrokeCollectionModel) canvas.getCompositeLayer(PenCanvasModel.STROKE_LAYER).getChild(0);
                PenTextCandidateBoxModel result = recognizer.recognize(strokes);
                // Only the top candidate, the first child of the result, must match; the result's
                // toString is the failure message, so a mismatch shows all candidates.
                assertEquals(label, ((PenTextBoxModel) result.getChild(0)).getContents(), result.toString());
            }
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }

    /**
     * -test -s 3 -o out, then -test -s 3 -i out: both print the tally and the statistics line; the
     * second reads the written database instead of training and scores the same held-out samples
     * alike.
     */
    @Test
    void testModeWritesThenReadsTheDatabase() throws Exception {
        String out = dir.resolve("test.compositedata").toString();
        // No input file is given, so this run trains from the samples and then writes the database
        // to out.
        String first = runTest(null, out, 3);
        assertTrue(first.contains("Training from file: letters (1/2)"), first);
        assertTrue(first.contains("Writing training database to file: " + out), first);
        // The written file must deserialize as composite recognizer data, the same type the second
        // run reads.
        assertTrue(PenRecognitionDataStore.loadFromSerializedResource(new FileInputStream(out)) instanceof PenCompositeRecognizerData);

        // With an input file set, the run must read the database and skip training altogether.
        String second = runTest(out, null, 3);
        assertFalse(second.contains("Training from file"), second);
        assertTrue(second.contains("Reading training database from file: " + out), second);
        for (String label : new String[] {"x", "y", "a", "b", "c", "+", "-", "=", "(", ")"}) {
            // Each label must start a line followed by a tab, its character code and another tab;
            // for example, "x" needs "x\t120\t" and "+" needs "+\t43\t". Pattern.quote is needed
            // because "+", "(" and ")" are regex metacharacters.
            assertTrue(Pattern.compile("(?m)^" + Pattern.quote(label + "\t" + (int) label.charAt(0) + "\t")).matcher(second).find(), label);
        }
        Matcher a = STATISTICS.matcher(first);
        Matcher b = STATISTICS.matcher(second);
        assertTrue(a.find() && b.find(), second);
        assertEquals("20", a.group(1));   // every third of 30 samples in each of the two documents
        // The whole statistics line must be identical, so scoring with the read-back database
        // matches scoring with the one trained in memory.
        assertEquals(a.group(), b.group());
        // At least 18 of the 20 scored samples must count as best.
        assertTrue(Integer.parseInt(b.group(3)) >= 18, b.group());
    }

    /** The -test branch of train(args), with its output captured. */
    private static String runTest(String input, String output, int sparsity) throws Exception {
        // Everything the trainer prints while the lambda runs is returned as one string.
        return stdout(() -> {
            PenCharacterBatchTrainer trainer = new PenCharacterBatchTrainer();
            // The input file is set only when one is given; the first run passes null and so
            // trains.
            if (input != null) {
                trainer.setTestInputFilename(input);
            }
            trainer.setTrainingInputFilePath(SAMPLES);
            trainer.setTestOutputFilename(output);
            trainer.testCharacterRecognizer(sparsity);
        });
    }
}
