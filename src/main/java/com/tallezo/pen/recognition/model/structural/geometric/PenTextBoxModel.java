package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAbstractModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;

import java.awt.Rectangle;

/**
 * Structural box that contains a single segment of recognized text.  PenTextBoxModels
 * always reside as children of PenTextCandidateBox models.
 *
 */
public class PenTextBoxModel extends WmiAbstractModel implements PenBoundingBoxModel {

    /* Holds the text value recognized for this text box */
    private String contents = null;

    /* Holds the bounding box */
    private Rectangle bounds = null;

    /* Holds the lowercase height line value for this text box */
    private int lowerCaseHeight = -1;

    /* Holds the baseline value for this text box */
    private int baseline = -1;

    /**
     * Create a new instance of the PenTextBoxModel class.
     * 
     * @param owner
     */
    public PenTextBoxModel(WmiMathDocumentModel owner, String contents, Rectangle bounds, int baseline, int lowerCaseHeight) {
        super(owner);

        this.contents = contents;
        this.bounds = bounds;

        // if the baseline passed in through the parameter list is valid, use it,
        // otherwise if bounds exists, calculate the baseline, otherwise -1
        if (baseline > 0) {
            // Only positive values count as given. Zero or negative falls back to the bounds, and
            // with null bounds the value stays -1.
            this.baseline = baseline;
        } else if (bounds != null) {
            // The baseline is the bottom edge of the bounds. For example, y=100 and height=40 give
            // 140.
            this.baseline = bounds.y + bounds.height;
        }

        // if the lowerCaseHeight passed in through the parameter list is valid, use it,
        // otherwise if bounds exists, calculate the lowerCaseHeight, otherwise -1
        if (lowerCaseHeight > 0) {
            this.lowerCaseHeight = lowerCaseHeight;
        } else if (bounds != null) {
            // The lowercase line is the vertical midpoint of the bounds. For example, y=100 and
            // height=40 give 100 + 20 = 120.
            this.lowerCaseHeight = bounds.y + (bounds.height / 2);
        }
    }

    /**
     * Returns the recognized text of this text box.
     * 
     * @return
     * @throws WmiNoReadAccessException
     */
    public String getContents() throws WmiNoReadAccessException {
        // Contents require a read lock, whereas the bounds, baseline and lowercase getters below
        // do not check one.
        verifyReadLock();
        return this.contents;
    }

    /* (non-Javadoc)
     * @see com.tallezo.mathdoc.model.WmiAbstractModel#getTag()
     */
    public WmiModelTag getTag() {
        return PenModelTag.TEXT_BOX;
    }

    /* (non-Javadoc)
     * @see com.tallezo.mathdoc.model.WmiAbstractModel#isVisible()
     */
    public boolean isVisible() {
        // Text boxes always report themselves as not visible.
        return false;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getBounds()
     */
    public Rectangle getBounds() throws WmiNoReadAccessException {
        return this.bounds;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getBaseline()
     */
    public int getBaseline() throws WmiNoReadAccessException {
        return this.baseline;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getLowerCaseHeightLine()
     */
    public int getLowerCaseHeightLine() throws WmiNoReadAccessException {
        return this.lowerCaseHeight;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getTag().toString());
        buffer.append(": [");

        if (WmiModelLock.readLock(this, false)) {
            try {
                // The read lock is taken first because getContents verifies it.
                buffer.append(this.getContents());
            } catch (WmiNoReadAccessException e) {
                buffer.append("no read access");
            } finally {
                WmiModelLock.readUnlock(this);
            }
        } else {
            buffer.append("no read access");
        }

        buffer.append("]");

        return buffer.toString();
    }
}
