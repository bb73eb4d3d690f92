package com.tallezo.pen.recognition.model.structural.baseline;

import com.tallezo.pen.recognition.settings.PenStructuralDecisionParameters;

/** Boolean decision reporting: primary action, secondary action,
 *  and confidence in primary decision.
 *
 *  For example this might be the following two decisions:
 *
 *  primary decision:   in a group, split
 *  secondary decision: in a group, don't split
 *  confidence: 0.6
 *
 *  Note if there is only one decision, it defaults to this decision and
 *  confidence of 1.
 *
 */

public class PenSubregionDecision {

	/**
	 * -1 means no region. A single decision leaves secondaryRegion at -1 and confidence at 1.
	 */
	private int primaryRegion;
	private int secondaryRegion;
	private double confidence;

	public PenSubregionDecision(int single) {
		primaryRegion = secondaryRegion = -1;
		confidence = 0.0;

		makeDecision(single);
	}

	public PenSubregionDecision(int primary, int secondary, double confidence) {
		primaryRegion = secondaryRegion = -1;
		this.confidence = 0.0;

		makeDecision(primary, secondary, confidence);
	}

	public void makeDecision(int regionType) {
		primaryRegion = regionType;
		secondaryRegion = -1;
		confidence = 1.0;
	}

	/**
	 * Example: (SUPER, SUB, 0.3) is stored as primary SUB, secondary SUPER, confidence 0.7. The
	 * stored confidence is therefore always at least 0.5.
	 */
	public void makeDecision(int primary, int secondary, double confidence) {
		// since the primary decision must have a
		// 'true' result, we sort the decisions
		// here
		if(confidence < 0.5) {
			this.primaryRegion = secondary;
			this.secondaryRegion = primary;
			this.confidence = 1.0 - confidence;
		} else {
			this.primaryRegion = primary;
			this.secondaryRegion = secondary;
			this.confidence = confidence;
		}
		
		// Above the maximum confidence the primary decision is treated as certain
		if(this.confidence > PenStructuralDecisionParameters.getMaxDecisionConfidence()) {
			this.confidence = 1.0;
			this.secondaryRegion = -1;
		}
	}

	/**
	 * Sets the value directly, without the swap or cap applied in makeDecision.
	 */
	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public double getConfidence() {
		return confidence;
	}

	public int getPrimaryDecision() {
		return primaryRegion;
	}

	public int getSecondaryDecision() {
		return secondaryRegion;
	}
}
