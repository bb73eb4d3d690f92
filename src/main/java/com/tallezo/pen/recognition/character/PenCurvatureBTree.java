package com.tallezo.pen.recognition.character;

import com.tallezo.pen.recognition.character.stroketokenization.PenCurvatureData;
import com.tallezo.pen.recognition.database.PenBTree;
import com.tallezo.pen.recognition.database.PenRecognitionData;

/**
 * Class that handles the search of PenCurvatureData objects.
 */
public class PenCurvatureBTree extends PenBTree {

    public static final String FILE_EXTENSION = "curvaturebtree";

    /**
     * Constructs a new curvature b-tree without any observations.
     */
    public PenCurvatureBTree() {
        // An empty tree, used before any observations are added.
        this(null);
    }

    /**
     * Constructs a new b-tree with the specified observations
     */
    public PenCurvatureBTree(PenRecognitionData[] data) {
        super(data);

        // Use lower skip penalties when searching for curvature info
        setSkipInBasePenalty(0.05);
        setSkipInObsPenalty(0.05);
    }

    protected Object[] tokenize(PenRecognitionData data) {
        // Each token is one angle element of the curvature data.
        return ((PenCurvatureData)data).getAngleArray();
    }

    protected int getIndexForToken(Object token) {
        // Tokens must be Integers in 0..8 to fit the nine slots from getNumberOfTokens.
        return ((Integer)token).intValue();
    }

    protected int getNumberOfTokens() {
        return 9;
    }

    protected double match(Object baseToken, Object obsToken) {
        int curvatureDiff = PenCurvatureData.compareAngleElements(baseToken, obsToken);
        // A difference of 3 becomes 2 and costs 0.4. A difference of -3 stays and costs 0.9. A
        // difference of 1 costs nothing.
        curvatureDiff = (curvatureDiff > 0)?(curvatureDiff-1):curvatureDiff; // Positive curvature differences are reduced by one before squaring
        return curvatureDiff * curvatureDiff * 0.1;
    }

    protected double processMatch(PenRecognitionData observation, int[] operations, PenRecognitionData base) {
        PenCurvatureData obsCurvature = (PenCurvatureData)observation;
        PenCurvatureData baseCurvature = (PenCurvatureData)base;

        // get difference in angle count
        double penalty = 0.1 * Math.abs(obsCurvature.getAngleCount() - baseCurvature.getAngleCount());

        return penalty;
    }

    public String getSerializedFileExtension() {
        return FILE_EXTENSION;
    }

}
