/*
 * Turns a run of pen strokes into a candidate box listing possible character labels with
 * confidences. A subclass quantizes the strokes into recognition data; the B-tree returns ranked
 * search results for that data, and each result's data is looked up in the confusion matrix to get
 * labels with counts. Each distinct label becomes one child text box, scored by the best value any
 * result gave it. The constructor leaves `btree` and `confusionMatrix` null, so a subclass must
 * assign them before recognizing. Training through `addResult` works only when `isTrainable`
 * returns true.
 */
package com.tallezo.pen.recognition.character;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelNoSuchChildException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.pen.model.PenStrokeCollectionModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.recognition.character.stroketokenization.PenStrokeFeatureList;
import com.tallezo.pen.recognition.database.PenBTree;
import com.tallezo.pen.recognition.database.PenConfusionMatrix;
import com.tallezo.pen.recognition.database.PenRecognitionData;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextBoxModel;
import com.tallezo.pen.recognition.model.structural.geometric.PenTextCandidateBoxModel;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
*
* Base class for classes that perform character recognition in the Pen environment.
*
* @see PenRecognitionData
*/
public abstract class PenCharacterRecognizer {
	
	protected static final boolean CUMULATIVE_SCORE = false;

	/**
	 * Null until a subclass assigns it; a null matrix reached inside the result loop throws a
	 * NullPointerException, which `btreeSearchRecognize` catches, leaving a box with no children.
	 */
	protected PenConfusionMatrix confusionMatrix;
	/**
	 * Dereferenced before the try block in `btreeSearchRecognize`, so a null tree throws to the
	 * caller.
	 */
	protected PenBTree btree;

	/**
	 * Labels that `selectBestCandidate` prefers when narrowing a candidate box to a single child.
	 */
	private static Set BEST_CANDIDATES;

	static {
		BEST_CANDIDATES = new HashSet();
		BEST_CANDIDATES.add("1");
		BEST_CANDIDATES.add("2");
		BEST_CANDIDATES.add("3");
		BEST_CANDIDATES.add("4");
		BEST_CANDIDATES.add("5");
		BEST_CANDIDATES.add("6");
		BEST_CANDIDATES.add("7");
		BEST_CANDIDATES.add("8");
		BEST_CANDIDATES.add("0");

		BEST_CANDIDATES.add("a");
		BEST_CANDIDATES.add("b");
		BEST_CANDIDATES.add("c");
		BEST_CANDIDATES.add("i");
		BEST_CANDIDATES.add("n");
		BEST_CANDIDATES.add("w");
		BEST_CANDIDATES.add("x");
		BEST_CANDIDATES.add("y");
		BEST_CANDIDATES.add("z");

		BEST_CANDIDATES.add("+");
		BEST_CANDIDATES.add("-");
		BEST_CANDIDATES.add("=");

		BEST_CANDIDATES.add("\ufffd\ufffd\ufffd");
		BEST_CANDIDATES.add("&alpha;");
		BEST_CANDIDATES.add("&beta;");
		BEST_CANDIDATES.add("&pi;");
	}

	public PenCharacterRecognizer() {
		this.confusionMatrix = null;
		this.btree = null;
	}

	/**
	*
	* Recognize a collection of strokes, presumed to represent a character, and return the results
	* as a {@link PenTextCandidateBoxModel}.
	*
	* @param stroke the strokes to be recognized.
	*/
	public PenTextCandidateBoxModel recognize(PenStrokeCollectionModel stroke)
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		// Recognizes every stroke in the collection by passing the full range 0..length.
		PenStrokeModel[] strokeArray = PenStrokeUtil.createStrokeArray(stroke);
		return recognize(strokeArray, 0, strokeArray.length);
	}

	/**
	*
	* Similar to {@link #recognize(PenRecognitionData, WmiMathDocumentModel, PenStrokeModel[], int, int)}.
	*
	* @param stroke the strokes to be recognized.
	*/
	public PenTextCandidateBoxModel recognize(PenStrokeModel[] stroke, int start, int end)
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		// quantize sees only start..end, and the document comes from stroke[0], so the array
		// must hold at least one stroke.
		return recognize(quantize(PenStrokeUtil.copyStrokeArray(stroke, start, end)), stroke[0].getDocument(), stroke, start, end);
	}

	/**
	 * Subclass hook that turns the strokes into the data used both as the B-tree key and as the
	 * source for `getBounds`.
	 */
	public abstract PenRecognitionData quantize(PenStrokeModel[] stroke) throws WmiNoReadAccessException;

	public PenTextCandidateBoxModel recognize(
		PenRecognitionData data, WmiMathDocumentModel document, PenStrokeModel[] stroke, int start, int end )
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		// Default path; subclasses can override this to use another search.
		return btreeSearchRecognize(data, document, stroke, start, end);
	}

	protected PenTextCandidateBoxModel btreeSearchRecognize(
		PenRecognitionData data, WmiMathDocumentModel document, PenStrokeModel[] stroke, int start, int end)
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		// using a btree
		PenBTree.SearchResult[] results = btree.lookup(data);
		// The box is built over the start..end slice, not over the whole array.
		PenStrokeModel[] newStrokes = PenStrokeUtil.copyStrokeArray(stroke, start, end);
		PenTextCandidateBoxModel textBox = new PenTextCandidateBoxModel(document, newStrokes);
		// `getBounds` returns null in this class, so the box's bounds stay null unless a subclass
		// overrides it.
		textBox.setBounds(getBounds(data));
		try {
			// Shared across all results, so a label found under several results maps to one child
			// box rather than duplicates.
			HashMap classifiedOutcomeChildren = new HashMap();
			for (int i = 0; i < results.length; i++) {
				// The index is passed as the level, and result i's confidence is raised to the
				// power i+1. With confidence 0.8, level 0 gives 0.8 and level 2 gives 0.512.
				processClassifications(textBox, classifiedOutcomeChildren, results[i], i, data, document);
			}
			// weight nodes
			if (textBox.getChildCount() > 0 && textBox.getConfidence(textBox.getBestCandidate()) > 1.0f) {
				// Normalizes only when the best score exceeds 1.0, which needs a result confidence
				// above 1. For example, 1.2 at level 0 with the top count gives 1.2.
				textBox.normalize();
			}
		}
		catch (WmiModelNoSuchChildException e) {
			// A missing child is logged, and the box built so far is still returned.
			WmiErrorLog.log(e);
		}
		catch (NullPointerException e) {
			// Recognition stops at the failing result, and the partly filled box is returned.
			System.err.println("null pointer in btreeSearchRecognize -- recognition aborted");
			e.printStackTrace();
		}
		return textBox;
	}

	/**
	 * Returns a new box holding only the first child, in child order, whose contents are in
	 * `BEST_CANDIDATES`, at confidence 1.0. If no child matches, it returns the input box itself.
	 */
	private PenTextCandidateBoxModel selectBestCandidate(PenTextCandidateBoxModel textBox)
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		PenTextCandidateBoxModel bestTextBox = textBox;
		PenTextBoxModel candidate = null;
		for (int i = 0; i < textBox.getChildCount(); i++) {
			PenTextBoxModel child = (PenTextBoxModel) textBox.getChild(i);
			if (BEST_CANDIDATES.contains(child.getContents())) {
				System.out.println("selecting candidate:" + child.getContents());
				candidate = child;
				break;
			}
		}
		if (candidate != null) {
			bestTextBox = new PenTextCandidateBoxModel(textBox.getDocument(), textBox.getStrokes());
			bestTextBox.addChild(candidate, 1.0f);
		}
		return bestTextBox;
	}

	protected PenTextCandidateBoxModel linearSearchRecognize(
		PenRecognitionData data, PenStrokeModel[] stroke, int start, int end)
		throws WmiNoReadAccessException, WmiNoWriteAccessException {

		PenStrokeFeatureList[] observation = (PenStrokeFeatureList[]) confusionMatrix.getObservationArray(new PenStrokeFeatureList[0]);
		PenStrokeFeatureList minObservation = null;
		double score = 1.0;
		for (int i = 0; i < observation.length; i++) {
		}

		WmiMathDocumentModel document = stroke[0].getDocument();
		PenStrokeModel[] newStrokes = PenStrokeUtil.copyStrokeArray(stroke, start, end);
		PenTextCandidateBoxModel textBox = new PenTextCandidateBoxModel(document, newStrokes);

		PenConfusionMatrix.ClassificationMapEntry[] classification = confusionMatrix.lookup(minObservation);
		for (int i = 0; i < classification.length; i++) {
			// Each confusion-matrix entry becomes a child at its stored confidence, with -1 for
			// baseline and midline, the same value `createTextBox` uses when an attribute is
			// absent.
			textBox.addChild(
				new PenTextBoxModel(document, (String) classification[i].classification, getBounds(data), -1, -1),
				classification[i].confidence);
		}

		return textBox;
	}

	/**
	 * Returns null in this class; subclasses supply real bounds.
	 */
	protected Rectangle getBounds(PenRecognitionData data) {
		return null;
	}

	protected void processClassifications(
		PenTextCandidateBoxModel textBox, Map classifiedOutcomeMap,
		PenBTree.SearchResult result, int level, PenRecognitionData data, WmiMathDocumentModel document)
		throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelNoSuchChildException {

		// A null lookup adds nothing for this result.
		PenConfusionMatrix.ClassificationMapEntry[] classifications = confusionMatrix.lookup(result.getData());
		if (classifications != null) {
			// Scales counts against the largest count, so the most frequent label gets the full
			// level-weighted confidence. Counts 6 and 3 with confidence 0.9 at level 0 give 0.9
			// and 0.45.
			int maxCount = 0;
			for (int i = 0; i < classifications.length; i++) {
				maxCount = Math.max(maxCount, classifications[i].count);
			}
			// Skips an empty array or all-zero counts, which would otherwise divide by zero.
			if (maxCount > 0) {
				for (int i = 0; i < classifications.length; i++) {
					PenTextBoxModel classificationModel = (PenTextBoxModel) classifiedOutcomeMap.get(classifications[i].classification);
					boolean classificationFound = false;
					// Stays 0, so the adjusted confidence is the scaled term alone.
					float weight = 0.0f;
					if (classificationModel == null) {
						classificationFound = false;
						classificationModel = createTextBox(data, result, (String) classifications[i].classification, document);
						classifiedOutcomeMap.put(classifications[i].classification, classificationModel);
					}
					else {
						classificationFound = true;
					}
					float adjustedConfidence = (float) (weight + 
							( Math.pow(result.getConfidence(), level + 1) *
							classifications[i].count ) / maxCount );
					if (classificationFound) {
						// A label seen again keeps the higher of its old and new scores, never a
						// sum.
						if (adjustedConfidence > textBox.getConfidence(classificationModel)) {
							textBox.changeConfidence(classificationModel, adjustedConfidence);
						}
					}
					else {
						textBox.addChild(classificationModel, adjustedConfidence);
					}
				}
			}
		}
	}

	protected PenTextBoxModel createTextBox(
		PenRecognitionData data, PenBTree.SearchResult result, String classification, WmiMathDocumentModel document) {

		WmiAttributeSet attribs = result.getAttributes();
		Rectangle bounds = getBounds(data);
		int baseline = -1;
		// The baseline is the bottom edge of the "baseline" rectangle; for example, y 40 and
		// height 10 give 50.
		Rectangle baselineBounds = (Rectangle) attribs.getAttribute("baseline");
		if (baselineBounds != null) {
			baseline = baselineBounds.y + baselineBounds.height;
		}
		int midline = -1;
		Rectangle midlineBounds = (Rectangle) attribs.getAttribute("lower-case-height");
		if (midlineBounds != null) {
			// The midline is the top edge of the "lower-case-height" rectangle.
			midline = midlineBounds.y;
		}
		return new PenTextBoxModel(document, classification, bounds, baseline, midline);
	}

	/**
	* Returns whether this PenCharacterRecognizer is trainable
	* @see #addClassification(PenStrokeModel[], Object)
	* @return true if this PenCharacterRecognizer can be trained.
	*/
	public boolean isTrainable() {
		// False here, so `addResult` throws unless a subclass returns true.
		return false;
	}

	/**
	* @param stroke a handwritten character Stroke input
	* @param character a classification that applies to handwritten
	*        character stroke
	* @throws UnsupportedOperationException always, in this implementation
	*/
	public void addClassification(PenStrokeModel[] stroke, Object character) throws WmiNoReadAccessException {
		throw new UnsupportedOperationException("addClassification not implemented.");
	}

	/**
	* Adds a classification to the pen character recognizer
	*/
	public void addResult(PenRecognitionData observation, String classification) {
		// A trainable recognizer updates whichever of the tree and matrix are set, and skips a
		// null one.
		if (isTrainable()) {
			if (btree != null) {
				btree.insert(observation);
			}
			if (confusionMatrix != null) {
				confusionMatrix.addConfusionResult(classification, observation);
			}
		}
		else {
			throw new UnsupportedOperationException("addResult not implemented.");
		}
	}

	public PenRecognitionData getDatabase() {
		// Returns the confusion-matrix field itself, which is null when unset.
		return (PenRecognitionData) this.confusionMatrix;
	}

	public void setDatabase(PenRecognitionData matrix) {
		throw new UnsupportedOperationException("setDatabase not implemented.");
	}

}
