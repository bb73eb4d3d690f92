package com.tallezo.pen.recognition.character.stroketokenization;

import com.tallezo.pen.recognition.database.PenRecognitionData;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class provides a way to store and compare a list of curvatures of a
 * stroke
 * 
 */
public class PenCurvatureData implements PenRecognitionData {
	private static final long serialVersionUID = 1L;
	/**
	 * normalize keeps at most this many entries, counting orientations and end markers alike.
	 */
	private static final int CURVATURE_DATA_COUNT = 8;
	/**
	 * Holds Float angles until normalize runs, then Integer orientations. getAngleArray and
	 * toString cast to Integer, so they expect normalized content.
	 */
	private LinkedList angles;
    /**
     * Not serialized, so bounds are null after deserialization.
     */
    private transient Rectangle bounds;

	public PenCurvatureData() {
		angles = new LinkedList();
	}

	/**
	 * Gets the number of angles in this Object
	 */
	public int getAngleCount() {
		return angles.size();
	}

	/**
	 * Gets an array contianing the orientations of this Object
	 */
	public Integer[] getAngleArray() {
		return (Integer[]) angles.toArray(new Integer[0]);
	}

	/**
	 * Adds an orientation to the LinkedList
	 */
	public void addAngleElement(float a) {
		angles.add(new Float(a));
	}

	/**
	 * Sets a marker for the end of the current stroke
	 */
	public void endStroke() {
		// 8 marks a stroke end. A raw angle of exactly 8 is also read as a marker by normalize.
		angles.add(new Float(8f));
	}

	/**
	 * Normalizes any data that has not been normalized
	 */
	public void normalize() {
		LinkedList newAngles = new LinkedList();
		Float nextAngle;
		Integer nextOrient;
		Integer eightTag = new Integer(8);

		/**
		 * Iterate through the orientations, and store only the first of
		 * consecutive equivalent points
		 */
		Iterator iter = angles.iterator();
		// Example: angles mapping to orientations 2,2,3 followed by a marker normalize to 2,3,8.
		int tagsFound = CURVATURE_DATA_COUNT;
		int loopIterator = 0;
		while (tagsFound != 0 && iter.hasNext()) {
			nextAngle = (Float) iter.next();
			if (nextAngle.floatValue() == 8) {
				newAngles.add(new Integer(8));
				tagsFound -= 1;
			} else {
				nextOrient = new Integer(PenStrokeShape
						.getOrientationFromAngle(nextAngle.floatValue(), 0.0));
				// Only consecutive equal orientations collapse. Markers are always kept, even when
				// two appear in a row.
				if (newAngles.isEmpty() || !nextOrient.equals(newAngles.getLast())) {
					newAngles.add(nextOrient);
					tagsFound -= 1;
				}
			}
			loopIterator++;
		}

		/* Make sure we have a space at the end */
		if (!newAngles.getLast().equals(eightTag)) {
			newAngles.add(eightTag);
		}
		angles = newAngles;
	}

	/**
	 * Distance on a circle of 8 directions: 1 and 7 give 6, wrapped to 2. A marker against a
	 * non-marker gives 8, and two markers give 0.
	 */
	public static int compareAngleElements(Object obj1, Object obj2) {
		int orien1 = ((Integer) obj1).intValue();
		int orien2 = ((Integer) obj2).intValue();
		int diff = Math.abs(orien1 - orien2);

		/**
		 * Calculate the difference in orientation
		 */
		boolean leftTag = (orien1 == 8);
		boolean rightTag = (orien2 == 8);

		/**
		 * If neither or both of them are tags, subtract them
		 */
		if (leftTag ^ rightTag) {
			/* Must change if a tag is introduced to other strokes */
			diff = 8;
		} else {
			if (diff > 4) {
				diff = 8 - diff;
			}
		}
		return diff;
	}


    /* (non-Javadoc)
     * @see com.tallezo.pen.recognition.database.PenRecognitionData#getBounds()
     */
    public Rectangle getBounds() {
        return this.bounds;

    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.recognition.database.PenRecognitionData#setBounds(java.awt.Rectangle)
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

	public String toString() {
		Iterator iter = angles.iterator();
		StringBuffer sb = new StringBuffer();
		Integer next;

		while (iter.hasNext()) {
			next = (Integer) iter.next();
			if (next.intValue() == 8) {
				sb.append('/');
			} else {
				sb.append(PenStrokeShape.orientationToStringVerbose(next.intValue()));
			}
			sb.append(' ');
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.tallezo.pen.recognition.database.PenRecognitionData#getSerializedFileExtension()
	 */
	public String getSerializedFileExtension() {
		return "curvaturedata";
	}
    
    public int hashCode(){
        return angles.hashCode();
    }
    
    /**
     * Equality and hashCode use only the angle list. Bounds are ignored.
     */
    public boolean equals(Object other){
        if (other instanceof PenCurvatureData){
            return this.angles.equals(((PenCurvatureData)other).angles);
        }
        return false;
    }
}
