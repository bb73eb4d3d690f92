package com.tallezo.pen.recognition.model.structural.geometric;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.pen.io.xml.recognition.PenStructuralBoxXMLExportFormatter;
import com.tallezo.pen.model.PenCompositeBoxModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.util.PenBoundingBoxUtil;
import com.tallezo.util.WmiException;

import java.awt.Rectangle;
import java.io.StringWriter;

/**
 * Structural models collect and organize geometric shape models into the tree of expression 
 * boxes that will ultimately form the final 2-D math tree.
 *
 */
public class PenStructuralBoxModel extends PenCompositeBoxModel {

    /* Holds the WmiModelTag representing the type given when the model was constructed.
     */
    private WmiModelTag tag = null;

    /**
     * Create a new instance of the PenStructuralBoxModel class.
     * 
     * @param owner
     */
    PenStructuralBoxModel(WmiMathDocumentModel owner, WmiModelTag tag) {
        super(owner);
        this.tag = tag;
    }

    /**
     * Create a new instance of the PenStructuralBoxModel class.
     * 
     * @param owner
     */
    PenStructuralBoxModel(WmiMathDocumentModel owner, WmiModelTag tag, Rectangle bounds) {
        this(owner, tag);
        // The bounds field is inherited from PenCompositeBoxModel. It is assigned after the
        // two-argument constructor has set the tag.
        this.bounds = bounds;
    }

    /* (non-Javadoc)
     * @see com.tallezo.mathdoc.model.WmiAbstractModel#getTag()
     */
    public WmiModelTag getTag() {
        return tag;
    }

    /**
     * Sorts the children of this box model based on the bounding box values of each child. The child models themselves
     * must implement the PenBoundingBoxModel interface for the sorted ordering to actually be useable!
     * 
     * @param recurse
     * @throws WmiNoWriteAccessException
     */
    public void sortChildren(boolean recurse) throws WmiNoWriteAccessException {
        WmiModel[] children;
        try {
            children = this.getChildren();
            // The second argument is 1 only for vertical run boxes and 0 for every other tag,
            // including character boxes.
            PenBoundingBoxUtil.sortBoundingBoxes(children, tag == PenModelTag.VERTICAL_RUN_BOX ? PenBoundingBoxUtil.SORT_KEY_Y : PenBoundingBoxUtil.SORT_KEY_X);
            if (recurse) {
                // Recursion descends only into structural boxes. Text boxes and other leaf
                // children are left as they are.
                for (int i = 0; i < this.getChildCount(); i++) {
                    if (children[i] instanceof PenStructuralBoxModel) {
                        PenStructuralBoxModel structuralBox = (PenStructuralBoxModel)children[i];
                        structuralBox.sortChildren(true);
                    }
                }
            }
       } catch (WmiNoReadAccessException e) {
            // A read-access failure is logged and not rethrown, so callers only ever see
            // write-access exceptions, and the box may be left unsorted.
            WmiErrorLog.log(e);
        }

    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer xml = null;

        // grab a read lock since this method essentially reads
        // model data and changes nothing 
        if (WmiModelLock.readLock(this, false)) {
            try {
                PenStructuralBoxXMLExportFormatter formatter = new PenStructuralBoxXMLExportFormatter();
                StringWriter writer = new StringWriter();
                formatter.format(writer, this);
                // On success, the result is the XML export of this box and its subtree.
                xml = writer.getBuffer();
            } catch (WmiException e) {
                System.out.println("exception in PenStructuralBox.toString()");
                e.printStackTrace();
                xml = new StringBuffer();
                xml.append(super.toString());
                xml.append(" (XML output failed: " + e + ")");
            } finally {
                // The unlock is in finally so the read lock is released even when formatting
                // throws.
                WmiModelLock.readUnlock(this);
            }
        } else {
            xml = new StringBuffer();
            xml.append(super.toString());
            xml.append(" (XML output failed: could not acquire read lock)");
        }

        return xml.toString();
    }
}
