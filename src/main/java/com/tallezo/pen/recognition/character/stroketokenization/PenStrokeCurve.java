/*
 * Represents an arc-shaped segment of a tokenized stroke, classified by an orientation and a
 * winding (0 clockwise, 1 counterclockwise). buildShape fits a circle through the first, middle
 * and last packets, scores how closely the packets follow it, and sets orientation, winding and
 * confidence. The canonical order id 8 + winding * 8 + orientation encodes the same pair, and
 * cloneWithIdAndSpan decodes it back. distance compares the curve with other shapes, and combine
 * merges it with a neighbouring line or curve by looking up the combination tables.
 */
package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.model.PenStrokePacket;
import com.tallezo.pen.recognition.character.PenCharacterRecognizerConstants;
import com.tallezo.pen.util.PenGeometryUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PenStrokeCurve extends PenStrokeShape {

	public static final long serialVersionUID = 6485053142908060194L;

	private static final double INV_SQRT_2 = 1.0D / Math.sqrt(2.0D);

	protected PenStrokeCurve(PenStrokePacket[] packets, int beginIndex, int endIndex, Rectangle bounds, double confidence,
			Rectangle combinedBounds) {
		super(packets, beginIndex, endIndex, bounds, confidence, combinedBounds);
		// Example: winding 1 and orientation 3 give id 8 + 8 + 3 = 19.
		setCanonicalOrderId(8 + getWinding() * 8 + getOrientation());
	}

	protected PenStrokeCurve(String imageData, String imageFormat, String characterData) {
		super(imageData, imageFormat, characterData);
		setCanonicalOrderId(8 + getWinding() * 8 + getOrientation());
	}

	protected PenStrokeCurve() {
		this(null, 0, 0, null, 0.0D, null);
	}

	public double distance(PenStrokeShape other) {
		double match;
		// Two curves are only compared by orientation when their windings agree.
		if ((other instanceof PenStrokeCurve) && (this.getWinding() == other.getWinding())) {
			int orien = other.getOrientation();
			match = distanceOrientations(this.getOrientation(), orien);
		} else if (other instanceof PenStrokeLine) {
			match = PenStrokeShape.distanceLineToCurve(other, this);
		} else {
			// Dots, and curves of the opposite winding, get the maximum distance of 1.0.
			match = 1.0;
		}
		return match;
	}

	public PenStrokeShape combine(PenStrokeShape other) {
		// The general combination rules are tried first; the tables are consulted only when they
		// give null.
		PenStrokeShape replacement = super.combine(other);
		if (replacement == null) {
			int newID = -1;

			if ((other instanceof PenStrokeLine)) {
				newID = PenStrokeShapeCombinations.combineCurveAndLine(this.getCanonicalOrderId(), other.getCanonicalOrderId());
			} else if ((other instanceof PenStrokeCurve)) {
				newID = PenStrokeShapeCombinations.combineCurveAndCurve(this.getCanonicalOrderId(), other.getCanonicalOrderId());
			}
			// A table result of -1 means no merged shape, and replacement stays null.
			if (newID != -1) {
				replacement = cloneWithIdAndSpan(newID, getStartIndex(), getPacketCount() + other.getPacketCount() - 1);
			}
		}
		return replacement;
	}

	protected void buildShape() {
		PenStrokePacket firstPoint = getPacket(0);
		PenStrokePacket lastPoint = getPacket(-1);
		PenStrokePacket middlePoint = getPacket(getPacketCount() / 2);

		/*
		 * center (longhand) = (cx, cy) x_0 = firstPoint.x, y_0 = firstPoint.y, x_1 = middlePoint.x, y_1 =
		 * middlePoint.y, x_2 = lastPoint.x, y_2 = lastPoint.y, cx = ( ( (y_1-y_2) * (x_0*x_0 + y_0*y_0)
		 * + (y_2-y_0) * (x_1*x_1 + y_1*y_1) + (y_0-y_1) * (x_2*x_2 + y_2*y_2) ) / (2 * (x_0*(y_1-y_2) +
		 * x_1*(y_2-y_0) + x_2*(y_0-y_1)) ) ), cy = ( ( (x_2-x_1) * (x_0*x_0 + y_0*y_0) + (x_0-x_2) *
		 * (x_1*x_1 + y_1*y_1) + (x_1-x_0) * (x_2*x_2 + y_2*y_2) ) / (2 * (x_0*(y_1-y_2) + x_1*(y_2-y_0) +
		 * x_2*(y_0-y_1)) ) ), cr = floor(sqrt(cx*cx + cy*cy)) )
		 */
		float x0 = firstPoint.x, y0 = firstPoint.y;
		float x1 = middlePoint.x, y1 = middlePoint.y;
		float x2 = lastPoint.x, y2 = lastPoint.y;
		// Zero when the three points are collinear, e.g. (0,0), (1,1), (2,2) give 2*(0 + 2 - 2) =
		// 0; no circle exists, so confidence is 0 and orientation and winding are left unset.
		float denom = 2 * (x0 * (y1 - y2) + x1 * (y2 - y0) + x2 * (y0 - y1));
		if (denom == 0.0f) {
			setConfidence(0.0f);
			return;
		}

		PenStrokePacket center = new PenStrokePacket((((y1 - y2) * (x0 * x0 + y0 * y0) + (y2 - y0) * (x1 * x1 + y1 * y1)
				+ (y0 - y1) * (x2 * x2 + y2 * y2)) / denom),
			(((x2 - x1) * (x0 * x0 + y0 * y0) + (x0 - x2) * (x1 * x1 + y1 * y1) + (x1 - x0) * (x2 * x2 + y2 * y2)) / denom));

		// Second estimate, used as the reference radius
		float z0 = x0 * x0 + y0 * y0;
		float z1 = x1 * x1 + y1 * y1;
		float z2 = x2 * x2 + y2 * y2;
		// den is half of denom, so the zero case is already excluded.
		float den = x0 * y1 + x1 * y2 + x2 * y0 - x0 * y2 - x1 * y0 - x2 * y1;
		float cx = x0 - (z0 * y1 - z0 * y2 + z1 * y2 - z1 * y0 - z2 * y1 + z2 * y0) / (2 * den);
		float cx2 = cx * cx;
		float cy = y0 + (z0 * x1 - z0 * x2 - x0 * z1 + x0 * z2 + x2 * z1 - x1 * z2) / (2 * den);

		double meanSquareError = 0.0;
		// The reference radius is the magnitude of the second center estimate (cx, cy).
		double insideline = Math.sqrt(cx2 + cy * cy);
		// Chord length between the endpoints, relative to that reference radius.
		double eucldist = PenGeometryUtil.distance(firstPoint, lastPoint) / insideline;
		float difference;
		for (int i = 1; i < getPacketCount(); i++) {
			// The gap is truncated to an int before squaring, so 2.9 counts as 2, adding 4.
			difference = (int) Math.abs(insideline - PenGeometryUtil.distance(getPacket(i), center));
			meanSquareError += difference * difference;
		}
		// Turns the error into a score of 1 - mse/10, floored at 0: an mse of 3 gives 0.7, and an
		// mse of 12 gives 0.
		meanSquareError = Math.max(1 - (meanSquareError / getPacketCount()) / 10, 0);
		// Only scores above 0.9 are scaled by the chord ratio.
		if (meanSquareError > 0.9) {
			meanSquareError *= eucldist;
		}

		// Capped at 1 because the chord ratio can exceed 1.
		double confidence = Math.min(meanSquareError, 1.0);

		// Now set the orientation of this shape
		setOrientationFromAngle(PenGeometryUtil.slope(center, middlePoint));

		// Set winding
		setWindingFromVectors(firstPoint, lastPoint, middlePoint);

		// The later checks run only while confidence is positive, and each multiplies it down.
		if (confidence > 0.0) {
			confidence *= checkSecondDerivative();
			if (confidence > 0.0) {
				// Make sure the area enclosed is not too small
				confidence *= checkArea();
			}
		}

		setConfidence((float) confidence);
	}

	private void setWindingFromVectors(PenStrokePacket firstPoint, PenStrokePacket lastPoint, PenStrokePacket middlePoint) {
		// As usual using the cross-product to find if a line is to the left or to the right...
		float yDropAlong = lastPoint.x - firstPoint.x;
		float xAxisOfMedianFromLine = lastPoint.y - firstPoint.y;
		// Cross product of first-to-last and first-to-middle: with first (0,0), last (10,0) and
		// middle (5,5) it is 10*5 - 0*5 = 50 > 0, giving winding 1; a middle point on the chord
		// gives 0 and so clockwise.
		float crossProduct = (yDropAlong * (middlePoint.y - firstPoint.y)) - (xAxisOfMedianFromLine * (middlePoint.x - firstPoint.x));

		if (crossProduct > 0) {
			// CCW
			setWinding(1);
		} else {
			// CW
			setWinding(0);
		}
	}

	private double checkArea() {
		double multiplier = 1.0f;
		// See what we got
		double packetArea = getArea();
		Rectangle bounds = getBounds();

		// The ratios are short side over long side and packet area over box area; a 40x10 box
		// gives 0.25.
		double bbox_wh_ratio = (double) Math.min(bounds.width, bounds.height) / Math.max(bounds.width, bounds.height);
		double bbox_area_ratio = packetArea / (bounds.width * bounds.height);

		// Compare to "good" values
		if ((bbox_wh_ratio < PenCharacterRecognizerConstants.BBOX_WH_RATIO_THRESHHOLD)
				&& (bbox_area_ratio < PenCharacterRecognizerConstants.AREA_RATIO_THRESHHOLD)) {
			// When both ratios fall below their thresholds, the smaller one wins; the result is
			// squared, so 0.5 becomes 0.25.
			multiplier = Math.min(bbox_wh_ratio, bbox_area_ratio);
		} else if (bbox_wh_ratio < PenCharacterRecognizerConstants.BBOX_WH_RATIO_THRESHHOLD) {
			multiplier = bbox_wh_ratio;
		} else if (bbox_area_ratio < PenCharacterRecognizerConstants.AREA_RATIO_THRESHHOLD) {
			multiplier = bbox_area_ratio;
		}

		return multiplier * multiplier;
	}

	protected void paintShape(Graphics g, Rectangle bounds) {
		int startAngle = 0;
		int length = 90;

		// Half the box size divided by sqrt 2 is the offset of the 45-degree point on the
		// inscribed ellipse.
		int xOffset = (int) (bounds.width * 0.5D * INV_SQRT_2);
		int yOffset = (int) (bounds.height * 0.5D * INV_SQRT_2);

		int xCenter = bounds.x + bounds.width / 2;
		int yCenter = bounds.y + bounds.height / 2;

		int winding = getWinding();
		// Each orientation picks a 90-degree arc start and a center-marker position by winding;
		// any other value draws from 0 degrees with the marker at the box center.
		switch (getOrientation()) {
			case 0:
				startAngle = 45;
				if (winding == 0) {
					xCenter -= xOffset;
					yCenter -= yOffset;
				} else {
					xCenter += xOffset;
					yCenter -= yOffset;
				}
				break;
			case 1:
				startAngle = 0;
				if (winding == 0) {
					yCenter = bounds.y;
				} else {
					xCenter = bounds.x + bounds.width;
				}
				break;
			case 2:
				startAngle = 315;
				if (winding == 0) {
					xCenter += xOffset;
					yCenter -= yOffset;
				} else {
					xCenter += xOffset;
					yCenter += yOffset;
				}
				break;
			case 3:
				startAngle = 270;
				if (winding == 0) {
					xCenter = bounds.x + bounds.width;
				} else {
					yCenter = bounds.y + bounds.height;
				}
				break;
			case 4:
				startAngle = 225;
				if (winding == 0) {
					xCenter += xOffset;
					yCenter += yOffset;
				} else {
					xCenter -= xOffset;
					yCenter += yOffset;
				}
				break;
			case 5:
				startAngle = 180;
				if (winding == 0) {
					yCenter = bounds.y + bounds.height;
				} else {
					xCenter = bounds.x;
				}
				break;
			case 6:
				startAngle = 135;
				if (winding == 0) {
					xCenter -= xOffset;
					yCenter += yOffset;
				} else {
					xCenter -= xOffset;
					yCenter -= yOffset;
				}
				break;
			case 7:
				startAngle = 90;
				if (winding == 0) {
					xCenter = bounds.x;
				} else {
					yCenter = bounds.y;
				}
				break;
		}

		g.setColor(Color.BLACK);
		g.drawArc(bounds.x, bounds.y, bounds.width, bounds.height, startAngle, length);

		// Draw center
		g.setColor(Color.RED);
		g.fillOval(xCenter - 2, yCenter - 2, 4, 4);
	}

	protected PenStrokeShape cloneWithIdAndSpan(int idToUse, int beginIndex, int endIndex) {
		PenStrokeShape result = super.cloneWithIdAndSpan(idToUse, beginIndex, endIndex);
		// When isClockwise accepts the id, 8 is subtracted to get the orientation; otherwise 16 is
		// subtracted, so id 19 gives orientation 3 if it is not clockwise.
		if (isClockwise(idToUse)) {
			result.setWinding(0);
			result.setOrientation(idToUse - 8);
		} else {
			result.setWinding(1);
			result.setOrientation(idToUse - 8 - 8);
		}
		return result;
	}

	public String getID() {
		return "curve";
	}

	public String toString() {
		return new StringBuffer().append("CURVE-").append(orientationToString(this.getOrientation())).append("-").append(
			windingToString()).toString();
	}

	public String toStringVerbose() {
		// The verbose form appends -X when getIntersection is not -1.
		return new StringBuffer().append("CURVE-").append(orientationToStringVerbose(this.getOrientation())).append("-").append(
			windingToStringVerbose()).append(getIntersection() != -1 ? "-X" : "").toString();
	}
}
