/*
 * Recognizes a range of pen strokes through a native engine. recognize loads the native library
 * once per process and flattens each stroke in [start, end) into an x,y integer array. It passes
 * those arrays to the native method and wraps each returned string as a text box over the union of
 * the range's bounds. All text boxes go into one candidate box. When the library is not loaded,
 * recognize returns null; quantize returns null.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.exception.PenRecognizerInitializationException;
import com.tallezo.pen.exception.PenRecognizerMissingDatabaseException;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.util.RuntimePlatform;

import java.awt.Rectangle;
import java.util.ArrayList;

public class PenMicrosoftCharacterRecognizer extends PenCharacterRecognizer {

    /**
     * Shared by all instances: loading is attempted only once, so after a failed or skipped
     * attempt didLibraryLoad stays false and later calls return null without logging again.
     */
    private static boolean wasLibraryLoadAttempted = false;
    private static boolean didLibraryLoad = false;

    public PenTextCandidateBoxModel recognize(PenStrokeModel[] strokes, final int start, final int end)
        throws WmiNoReadAccessException, WmiNoWriteAccessException {
        PenTextCandidateBoxModel penTextCandidateBoxModel = null;
        
        try{
            // Load failures are logged rather than rethrown, so the caller sees a null result
            // instead of an exception.
            PenMicrosoftCharacterRecognizer.loadWindowsLibrary();
        }catch (PenRecognizerInitializationException exception){
            WmiErrorLog.log(exception);
        }

        if (didLibraryLoad) {
            // Holds end - start entries, one per stroke in the range; end must not be less than
            // start.
            int[][] strokeData = new int[end - start][];
            for (int i = start; i < end; i++) {
                strokeData[i - start] = strokeToIntArray(strokes[i]);
            }

            // Elements of this raw list are cast to String below.
            ArrayList resultArray = recognizeWithMicrosoftEngine(strokeData);

            // Bounds are the union over every stroke in the recognised range. The range must hold
            // at least one element.
            Rectangle bounds = strokes[start].getBounds();
            for (int i = start + 1; i < end; i++) {
                bounds = bounds.union(strokes[i].getBounds());
            }
            // The document comes from strokes[0] even when start is greater than 0.
            WmiMathDocumentModel doc = strokes[0].getDocument();
            PenStrokeModel[] strokesCopy = PenStrokeUtil.copyStrokeArray(strokes, start, end);

            penTextCandidateBoxModel = new PenTextCandidateBoxModel(doc, strokesCopy);
            // Every candidate gets the same bounds and weight 0.9f, and candidates are added in
            // the order the engine returns them.
            for (int i = 0; i < resultArray.size(); i++) {
                PenTextBoxModel textBox = new PenTextBoxModel(doc, (String)resultArray.get(i), bounds, -1, -1);
                penTextCandidateBoxModel.addChild(textBox, 0.9f);
            }
        }

        return penTextCandidateBoxModel;
    }

    /* @see com.tallezo.pen.recognition.character.PenCharacterRecognizer#quantize(com.tallezo.pen.model.PenStrokeModel[]) */
    public PenRecognitionData quantize(PenStrokeModel[] strokes) throws WmiNoReadAccessException {

        return null;
    }

    private int[] strokeToIntArray(PenStrokeModel stroke) throws WmiNoReadAccessException {
        // Interleaved layout: packet i fills slots 2i (x) and 2i+1 (y), and the int cast truncates
        // coordinates, e.g. 12.7 becomes 12.
        int[] coords = new int[(2 * stroke.getPacketCount())];
        for (int i = 0; i < stroke.getPacketCount(); i++) {
            PenStrokePacket packet = stroke.getPacket(i);
            coords[2 * i] = (int)packet.x;
            coords[(2 * i + 1)] = (int)packet.y;
        }
        return coords;
    }

    private native ArrayList recognizeWithMicrosoftEngine(int[][] strokes);

    private static void loadWindowsLibrary() throws PenRecognizerInitializationException {
        if (!wasLibraryLoadAttempted) {
            // The flag is set before loading so that a failure is not retried on later calls.
            wasLibraryLoadAttempted = true;
            if (RuntimePlatform.isWindows()) {
                try {
                    System.loadLibrary("maplepen");
                    didLibraryLoad = true;
                } catch (Throwable t) {
                    // Any Throwable from loading, including an UnsatisfiedLinkError, is reported
                    // as a missing-database exception naming the library file.
                    throw new PenRecognizerMissingDatabaseException("maplepen.dll");
                }
            } else {
                throw new PenRecognizerInitializationException("The Microsoft recognizer is not available on non-Windows platforms.");
            }
        }
    }
}
