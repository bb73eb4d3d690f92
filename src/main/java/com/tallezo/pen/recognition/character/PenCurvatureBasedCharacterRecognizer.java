/*
 * Recognizes characters from the direction of pen movement. Strokes are reduced to a sequence of
 * sampled slopes (PenCurvatureData), which is matched against the confusion matrix's observations
 * through a PenCurvatureBTree. The constructor calls setDatabase, which builds that tree, so it is
 * ready before recognition. Training and recognition both go through calculateCurvature, so stored
 * and queried data are produced the same way.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.stroketokenization.PenCurvatureData;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.util.GeometryUtil;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class PenCurvatureBasedCharacterRecognizer extends PenCharacterRecognizer {

    public static final String RECOGNIZER_ID = "curve-recognizer";

    /**
     * Target number of slope samples across all strokes of a character; the step between sampled
     * packets is derived from it.
     */
    private static final int CURVATURE_SAMPLING = 15;

    public PenCurvatureBasedCharacterRecognizer(PenConfusionMatrix database) {
        this.setDatabase(database);
    }

    public PenTextCandidateBoxModel recognize(PenStrokeModel[] strokes, int startIndex, int endIndex) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // Only the strokes in the given range are measured, but the first stroke of the whole
        // array supplies the document.
        return this.recognize(PenCurvatureBasedCharacterRecognizer.calculateCurvature(PenStrokeUtil.copyStrokeArray(strokes, startIndex, endIndex)), strokes[0].getDocument(), strokes, startIndex, endIndex);
    }

    public PenRecognitionData quantize(PenStrokeModel[] strokes) throws WmiNoReadAccessException {
        return PenCurvatureBasedCharacterRecognizer.calculateCurvature(strokes);
    }

    protected Rectangle getBounds(PenRecognitionData data) {
        return ((PenCurvatureData)data).getBounds();
    }

    public boolean isTrainable() {
        return true;
    }

    public void addClassification(PenStrokeModel[] strokes, Object classification) throws WmiNoReadAccessException {
        this.addResult(PenCurvatureBasedCharacterRecognizer.calculateCurvature(strokes), (String)classification);
    }

    /**
     * Anything other than a PenConfusionMatrix leaves the current matrix and tree unchanged.
     * Otherwise the tree is rebuilt from all of the matrix's observations.
     */
    public void setDatabase(PenRecognitionData database) {
        if (database instanceof PenConfusionMatrix) {
            this.confusionMatrix = (PenConfusionMatrix)database;
            PenRecognitionData[] observationArray = (PenRecognitionData[])confusionMatrix.getObservationArray(new PenRecognitionData[0]);
            this.btree = new PenCurvatureBTree(observationArray);
        }
    }

    public static PenCurvatureData calculateCurvature(PenStrokeModel[] strokeSet) throws WmiNoReadAccessException {
        PenCurvatureData data = new PenCurvatureData();

        Rectangle2D bounds = PenStrokeUtil.getBounds(strokeSet);
        // The casts truncate the bounds to integers.
        data.setBounds(new Rectangle((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight()));

        // determine stepping
        int packetCount = 0;
        for (int i = 0; i < strokeSet.length; i++) {
            packetCount += strokeSet[i].getPacketCount();
        }
        // The step is the total packet count divided by 15, but at least 2. For example, 60
        // packets give a step of 4, while 20 packets give 20/15 = 1, which is raised to 2.
        int step = Math.max(packetCount/CURVATURE_SAMPLING, 2);

        for (int i = 0; i < strokeSet.length; i++) {
            PenStrokePacket[] packets = PenStrokeUtil.createPacketArray(strokeSet[i]);

            int packetsLeft = 0;

            // Each slope runs from a sampled packet to the packet one step ahead. A 10-packet
            // stroke with step 4 yields slopes at indices 0 and 4, and a stroke with step packets
            // or fewer yields none but still ends a stroke.
            for (int packetIndex = 0; packetIndex < packets.length - step; packetIndex += step) {
                double slope = GeometryUtil.slope(packets[packetIndex].x, packets[packetIndex].y,
                        packets[packetIndex + step].x, packets[packetIndex + step].y);

                data.addAngleElement((float)slope);
            }
            data.endStroke();
        }
        data.normalize();

        return data;
    }

}
