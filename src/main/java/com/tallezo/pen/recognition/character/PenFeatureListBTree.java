/*
 * Searches stored stroke feature lists for the closest matches to a query, using the inherited
 * b-tree search with feature-specific token matching and penalties. lookup creates three
 * per-search maps, runs the inherited search, which calls back into processMatch and
 * createSearchResult, and then clears the maps. Those callbacks rely on the maps existing, so they
 * only work inside lookup. Search results can carry baseline and lower-case-height rectangles as
 * attributes.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeShape;
import com.tallezo.pen.recognition.database.PenBTree;
import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Rectangle;
import java.util.HashMap;

/**
 * Class that handles the search of PenStrokeFeatureList objects.  As such, it
 * performs some specific disambiguation tasks, such as determining the baseline
 * and lower-case height attributes, that the superclass
 * <code>PenBTree</code> was not designed for.
 */
public class PenFeatureListBTree extends PenBTree {
    public static final String FILE_EXTENSION = "featurebtree";

    // these will only be used during the search phase
    private HashMap baselineMap = null;
    private HashMap lowerCaseHeightMap = null;
    private HashMap penaltyMap = null;

    /**
     * Constructs a new feature list b-tree without any observations.
     */
    public PenFeatureListBTree() {
        this(null);
    }

    /**
     * Constructs a new b-tree with the specified observations
     */
    public PenFeatureListBTree(PenRecognitionData[] data) {
        super(data);
        this.setSearchQueueSize(512);

        // Use feature-specific skip penalties
        this.setSkipInBasePenalty(PenCharacterRecognizerConstants.SKIP_IN_BASE_PENALTY);
        this.setSkipInObsPenalty(PenCharacterRecognizerConstants.SKIP_IN_OBS_PENALTY);
    }

    /**
     * Token slots 0 to 25 take a shape's canonical order id, and slot 26 takes any token that is
     * not a shape.
     */
    protected int getNumberOfTokens() {
        return 27;
    }

    protected int getIndexForToken(Object input) {
        int index = 26;

        if (input instanceof PenStrokeShape) {
            PenStrokeShape shape = (PenStrokeShape)input;
            index = shape.getCanonicalOrderId();
        }

        return index;
    }

    protected Object[] tokenize(PenRecognitionData data) {
        return ((PenStrokeFeatureList)data).toArray();
    }

    /**
     * Two shapes cost their distance, a shape against a non-shape costs 1.0, and two non-shapes
     * cost nothing.
     */
    protected double match(Object baseToken, Object obsToken) {
        double penalty = 0.0;
        if ((baseToken instanceof PenStrokeShape) && (obsToken instanceof PenStrokeShape)) {
            PenStrokeShape baseShape = (PenStrokeShape)baseToken;
            PenStrokeShape obsShape = (PenStrokeShape)obsToken;
            penalty = baseShape.distance(obsShape);
        } else if ((baseToken instanceof PenStrokeShape) || (obsToken instanceof PenStrokeShape)) {
            penalty = 1.0;
        }

        return penalty;
    }

    protected double processMatch(PenRecognitionData observation, int[] matchInstructions, PenRecognitionData base) {

        PenStrokeFeatureList baseList = (PenStrokeFeatureList) base;
        PenStrokeFeatureList obsList = (PenStrokeFeatureList) observation;
        Rectangle[] metrics = new Rectangle[2];

        float penalty = 0f;

        if(metrics[0] != null) {
            baselineMap.put(base, metrics[0]);
        }
        if(metrics[1] != null) {
            lowerCaseHeightMap.put(base, metrics[1]);
        }

        // First, penalize strokes in the base and obs that don't match
        int strokeDiff = baseList.getStrokeCount() - obsList.getStrokeCount();
        if (strokeDiff > 0) {
            penalty += strokeDiff * PenCharacterRecognizerConstants.EXTRA_STROKES_IN_BASE_PENALTY;
        } else if (strokeDiff < 0) {
            penalty -= strokeDiff * PenCharacterRecognizerConstants.EXTRA_STROKES_IN_OBS_PENALTY;
        }
        // This entry holds only the stroke-count penalty, recorded before the quadrant term is
        // added.
        penaltyMap.put(base, new Float(penalty));

        // Next, penalize differences in quadrant occupancy.
        int quadDiff = baseList.getQuadrants() ^ obsList.getQuadrants();
        // The quadrants are read as a 9-bit mask, and each bit that differs adds 0.1. For example,
        // masks 011 and 110 XOR to 101, which adds 0.2.
        for (int i = 0; i < 9; i++) {
            boolean isSet = ((quadDiff >> i) & 1) != 0;
            if (isSet) {
                penalty = (float) (penalty + 0.1);
            }
        }
        return penalty;
    }

    protected SearchResult createSearchResult(PenRecognitionData candidate, double d, int[] matchCriteria) {
        SearchResult result = super.createSearchResult(candidate, d, matchCriteria);
        WmiAttributeSet attributes = result.getAttributes();

        // An attribute is added only when this search recorded a Rectangle for the candidate; a
        // missing entry adds nothing.
        Object attribute = this.baselineMap.get(candidate);
        if(attribute instanceof Rectangle) {
            attributes.addAttribute("baseline", attribute);
        }
        attribute = this.lowerCaseHeightMap.get(candidate);
        if(attribute instanceof Rectangle) {
            attributes.addAttribute("lower-case-height", attribute);
        }

        return result;
    }

    public SearchResult[] lookup(PenRecognitionData query) {
        // The maps are fresh for each lookup and are set back to null afterwards, so processMatch
        // or createSearchResult called outside lookup would find them null.
        this.baselineMap = new HashMap();
        this.lowerCaseHeightMap = new HashMap();
        this.penaltyMap = new HashMap();

        SearchResult[] result = super.lookup(query);

        this.baselineMap = null;
        this.lowerCaseHeightMap = null;
        this.penaltyMap = null;

        return result;
    }

    public String getSerializedFileExtension() {
        return FILE_EXTENSION;
    }

}
