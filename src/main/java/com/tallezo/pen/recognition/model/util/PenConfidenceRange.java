package com.tallezo.pen.recognition.model.util;

/**
 * PenConfidenceRange is a simple trapezoidal function that corresponds to the
 * confidence model for many recognition powers.  they consist of four values
 * (lowerExtreme, lowerRange, upperRange and upperExtreme) which defined a
 * trapezoidal region where the first and last are point where the function
 * transitions from 0 to a positive value.  Between the two middle values, the
 * value of the confidence or probability is 1.  In theory, this function
 * provides linear interpolation between the extremes and the intermediate
 * region.  Sometimes we prefer log interpolation.  This is all encapsulated
 * within the call to getProbability(double, boolean)
 */
public class PenConfidenceRange {
	/**
	 * the lower end of the trapezoidal region
	 */
	double lowerExtreme;
	
	/**
	 * the point at which the confidence becomes 1.0
	 */
	double lowerRange;
	
	/**
	 * the point after which the confidence falls below 1.0, down to 0.0 at
	 * upperExtreme
	 */
	double upperRange;
	
	/**
	 * the point at which the confidence goes back to 0.0
	 */
	double upperExtreme;
	
	/**
	 * Constructs a new PenConfidenceRange with the corners of the trapezoid
	 */
	public PenConfidenceRange(final double lowerExtreme, final double lowerRange, final double upperRange, final double upperExtreme) {
		this.setRange(lowerExtreme, lowerRange, upperRange, upperExtreme);
	}
	
	/**
	 * Sets this PenConfidenceRange with the corners of the trapezoid
	 */
	public void setRange(final double lowerExtreme, final double lowerRange, final double upperRange, final double upperExtreme) {
		// No ordering check is made here; getProbability expects lowerExtreme <= lowerRange <=
		// upperRange <= upperExtreme.
		this.lowerExtreme = lowerExtreme;
		this.lowerRange = lowerRange;
		this.upperRange = upperRange;
		this.upperExtreme = upperExtreme;
	}
	
	/**
	 * simple method to get the probability that the given number falls within the
	 * confidence range, and how strongly so.  Outside the extremes the result is 0,
	 * between lowerRange and upperRange it is 1.  In the sloped parts the second
	 * parameter selects logarithmic (true) or linear (false) interpolation.
	 */
	public double getProbability(final double value, final boolean useLogScale) {
		// Both extremes are excluded, so a value exactly at either one gives 0.
		if (value <= lowerExtreme || value >= upperExtreme) {
			return 0.0;
		}
		else if (value < lowerRange) {
			if (useLogScale) {
				// Log interpolation needs the value and both corners of this slope to be non-zero
				// and of the same sign. With lowerExtreme 2, lowerRange 4 and value 3, this gives
				// ln(1.5)/ln(2), about 0.585, where linear gives 0.5.
				return Math.log(value / lowerExtreme) / Math.log(lowerRange / lowerExtreme);
			}
			return (value - lowerExtreme) / (lowerRange - lowerExtreme);
		}
		else if (value > upperRange) {
			if (useLogScale) {
				return Math.log(value / upperExtreme) / Math.log(upperRange / upperExtreme);
			}
			// Numerator and denominator are both negative here, so the result lies between 0 and
			// 1. For example, upperRange 6, upperExtreme 10 and value 8 give -2/-4 = 0.5.
			return (value - upperExtreme) / (upperRange - upperExtreme);
		}
		
		return 1.0;
	}
}
