/*
 * Represents a dot token with canonical id 25. Its confidence is all-or-nothing, it matches only
 * other dots, it never combines with another shape, and it is drawn as a small red marker at its
 * box center.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PenStrokeDot extends PenStrokeShape {

	public static final long serialVersionUID = -5598992484192957325L;

	protected PenStrokeDot(PenStrokePacket[] packets, int beginIndex, int endIndex, Rectangle bounds, double confidence,
			Rectangle combinedBounds) {
		super(packets, beginIndex, endIndex, bounds, confidence, combinedBounds);
		setCanonicalOrderId(25);
	}

	protected PenStrokeDot() {
		this(null, 0, 0, null, 0.0D, null);
	}

	/**
	 * Distance is 0 to any other dot and 1 to every other shape.
	 */
	public double distance(PenStrokeShape other) {
		if ((other instanceof PenStrokeDot)) {
			return 0.0f;
		}
		return 1.0f;
	}

	protected void buildShape() {
		Rectangle bounds = getBounds();

		boolean good = false;
		// A dot must span every packet of the stroke; it is then good with exactly 2 packets or
		// with its longer side under SIZE_FOR_DOT.
		if (getTotalPacketCount() == getPacketCount()) {

			// "Good" dots are the ones that have 2 packets and rather small bounding box
			boolean good_1 = (getPacketCount() == 2);
			boolean good_2 = (Math.max(bounds.width, bounds.height) < PenCharacterRecognizerConstants.SIZE_FOR_DOT);
			good = good_1 || good_2;
		}

		if (good) {
			setConfidence(1.0f);
		} else {
			setConfidence(0.0f);
		}
	}

	protected void paintShape(Graphics g, Rectangle bounds) {
		g.setColor(Color.RED);
		g.fillOval(bounds.x + bounds.width / 2 - 2, bounds.y + bounds.height / 2 - 2, 4, 4);
	}

	public PenStrokeShape combine(PenStrokeShape other) {
		// Null means a dot never merges with a neighbouring shape.
		return null;
	}

	public String getID() {
		return "dot";
	}

	public String toString() {
		return "DOT";
	}

	public String toStringVerbose() {
		return "DOT";
	}
}
