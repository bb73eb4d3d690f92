package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.model.PenAbstractCandidateListModel;
import com.tallezo.pen.model.PenBoundingBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.model.PenStrokeModel;

import java.awt.Rectangle;

/**
 * Structural box that contains zero or more text boxes.  Each text box represents the
 * result of text recognition on the given ink.
 *
 */
public class PenTextCandidateBoxModel extends PenAbstractCandidateListModel implements PenBoundingBoxModel {

    /* Holds the bounding box for this candidate box model. */
    private Rectangle bounds = null;

    /* Holds the list of strokes used to create this candidate box */
    private PenStrokeModel[] strokes = null;

    /**
     * Constructor for the PenTextCandidateBoxModel class.
     * 
     * @param owner
     *          the owning WmiMathDocumentModel
     */
    public PenTextCandidateBoxModel(WmiMathDocumentModel owner, PenStrokeModel[] strokes) {
        super(owner);
        this.strokes = strokes;
    }

    /* (non-Javadoc)
     * @see com.tallezo.mathdoc.model.WmiAbstractModel#getTag()
     */
    public WmiModelTag getTag() {
        return PenModelTag.TEXT_CANDIDATE_BOX;
    }

    /**
     * Sets the bounding box for this candidate box model.
     * 
     * @param bounds
     * @throws WmiNoWriteAccessException
     */
    public void setBounds(Rectangle bounds) throws WmiNoWriteAccessException {
        // Changing the bounds requires the write lock.
        this.verifyWriteLock();
        this.bounds = bounds;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getBaseline()
     */
    public int getBaseline() throws WmiNoReadAccessException {
        // TODO determine baseline.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getLowerCaseHeightLine()
     */
    public int getLowerCaseHeightLine() throws WmiNoReadAccessException {
        // TODO determine lower case line.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.tallezo.pen.model.PenBoundingBoxModel#getBounds()
     */
    public Rectangle getBounds() throws WmiNoReadAccessException {
        // Bounds set through setBounds take precedence. Otherwise the bounds of the first child
        // implementing PenBoundingBoxModel are used, and the result is null when no child does.
        Rectangle bounds = null;
        if (this.bounds == null) {
            // search for its child model to get its bounds
            WmiModel child;
            for (int i = 0; i < this.getChildCount(); i++) {
                child = this.getChild(i);
                if (child instanceof PenBoundingBoxModel) {
                    bounds = ((PenBoundingBoxModel)child).getBounds();
                    break;
                }
            }
        } else {
            bounds = this.bounds;
        }

        return bounds;
    }

    /**
     * Returns the number of strokes used to create this candidate box.
     * 
     * @return
     */
    public int getStrokeCount() {
        // A null stroke array counts as zero strokes.
        return this.strokes != null ? this.strokes.length : 0;
    }

    /**
     * Returns the actual strokes used to create this candidate box
     * 
     * @return
     */
    public PenStrokeModel[] getStrokes() {
        // This returns the same array reference that was given to the constructor, and it may be
        // null.
        return this.strokes;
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
                WmiModel child;
                for (int i = 0; i < this.getChildCount(); i++) {
                    child = this.getChild(i);
                    if (child instanceof PenTextBoxModel) {
                        buffer.append(((PenTextBoxModel)child).getContents());
                    }
                    // The separator follows every child except the last, even children that add no
                    // text. For example, text "a", a non-text child, and text "b" give "a, , b".
                    if (i < (this.getChildCount() - 1)) {
                        buffer.append(", ");
                    }
                }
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
