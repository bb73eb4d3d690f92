/*
 * Stores one pen stroke as an ordered list of x/y packets together with pen attributes and cached
 * bounds, and exposes the points to the graphics layer as a single open polyline array. Reads
 * check the read lock. Writes either change the live list directly through addPacket or go to a
 * pending copy made by createPendingModel, whose packets and bounds update then moves into the
 * live model. The nested adapters wrap a packet list without copying it and copy it on the first
 * write while it is marked shared, and G2DModelEdit swaps whole packet lists and bounds to undo or
 * redo.
 */
package com.tallezo.pen.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAbstractModel;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiUndoableEdit;
import com.tallezo.mathdoc.model.graphics.GfxArray;
import com.tallezo.mathdoc.model.graphics.GfxDimension;
import com.tallezo.mathdoc.model.graphics.GfxFloatArray;
import com.tallezo.mathdoc.model.graphics.GfxMutableArray;
import com.tallezo.mathdoc.model.graphics2d.G2DAttributeSet;
import com.tallezo.mathdoc.model.graphics2d.G2DDataModel;
import com.tallezo.mathdoc.model.graphics2d.G2DSpatialState;
import com.tallezo.pen.util.PenStrokeUtil;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PenStrokeModel extends WmiAbstractModel implements G2DDataModel, PenBoundingBoxModel, Cloneable {

    public static final int DEFAULT_PEN_WIDTH = 1;
    public static final int DEFAULT_PEN_HEIGHT = 1;
    public static final Color DEFAULT_PEN_COLOR = Color.BLACK;

    // The bounds of the stroke are cached in the model itself; null means
    // they must be recomputed.
    private ArrayList packets = null;
    private Rectangle2D bounds = null;

    public PenStrokeModel(WmiMathDocumentModel m) {
        this(m, DEFAULT_PEN_WIDTH, DEFAULT_PEN_HEIGHT, DEFAULT_PEN_COLOR);
    }

    /**
     * The attributes come from the superclass or are created here; the three pen values are passed
     * as typed objects rather than strings, so no string parsing is applied to them.
     */
    public PenStrokeModel(WmiMathDocumentModel m, int penWidth, int penHeight, Color penColor) {
        super(m);
        packets = new ArrayList();
        if (attributes == null) {
            attributes = createCompatibleAttributeSet();
        }
        attributes.addAttribute("pen-width", new Integer(penWidth)); //$NON-NLS-1$
        attributes.addAttribute("pen-height", new Integer(penHeight)); //$NON-NLS-1$
        attributes.addAttribute("pen-color", penColor); //$NON-NLS-1$
    }

    public WmiModelTag getTag() {
        return PenModelTag.STROKE;
    }

    public boolean isVisible() {
        return true;
    }

    protected WmiAttributeSet createCompatibleAttributeSet() {
        return new PenStrokeAttributeSet();
    }

    // Deep copy of a packet list.
    private static ArrayList copyPacketList(ArrayList packets) {
        // Each packet is rebuilt with the copy constructor, so changing a copy's coordinates
        // leaves the source list untouched.
        ArrayList out = new ArrayList();
        for (int i = 0; i < packets.size(); i++) {
            PenStrokePacket packet = (PenStrokePacket) packets.get(i);
            out.add(new PenStrokePacket(packet));
        }
        return out;
    }

    /**
     * Counts the live list only; packets in a pending model are not included.
     */
    public int getPacketCount() throws WmiNoReadAccessException {
        verifyReadLock();
        return packets.size();
    }

    /**
     * Writes straight to the live list rather than to the pending model, and clears the cached
     * bounds so the next getBounds2D recomputes them.
     */
    public void addPacket(PenStrokePacket packet) throws WmiNoWriteAccessException {
        verifyWriteLock();
        packets.add(packet);
        bounds = null; // invalidate the current bounds
    }

    public void addPacket(float x, float y) throws WmiNoWriteAccessException {
        verifyWriteLock();
        packets.add(new PenStrokePacket(x, y));
        bounds = null; // invalidate the current bounds
    }

    /**
     * Returns the live packet object rather than a copy, so changing its fields changes the stroke
     * without clearing the cached bounds.
     */
    public PenStrokePacket getPacket(int index) throws WmiNoReadAccessException {
        verifyReadLock();
        return (PenStrokePacket) packets.get(index);
    }

    public PenStrokeModel copyStroke(WmiMathDocumentModel targetModel) throws WmiNoReadAccessException {
        return copyStroke(targetModel, false);
    }

    /**
     * A shallow copy (deep false) shares the packet list, bounds and attribute set with this
     * stroke, so a change to one shows in the other; a deep copy duplicates all three. In both
     * cases the copy is detached from its parent and bound to the given document, and null is
     * returned if cloning fails.
     */
    public PenStrokeModel copyStroke(WmiMathDocumentModel parent, boolean deep) throws WmiNoReadAccessException {
        PenStrokeModel copyStroke = null;
        try {
            copyStroke = (PenStrokeModel) this.clone();
            copyStroke.parent = null;
            copyStroke.document = parent;
            if (deep) {
                copyStroke.packets = copyPacketList(packets);
                copyStroke.bounds = bounds != null ? (Rectangle2D) bounds.clone() : null;
                copyStroke.attributes = attributes.copyAttributes();
            }
        } catch (CloneNotSupportedException e) {
            WmiErrorLog.log(e);
        }
        return copyStroke;
    }

    /**
     * Works on a deep copy, so this stroke's points stay where they are; for example a packet at
     * (10, 5) translated by (3, -2) ends at (13, 3) in the copy.
     */
    public PenStrokeModel translateStroke(int x, int y) throws WmiNoReadAccessException {
        // copy the stroke
        PenStrokeModel newStrokeModel = copyStroke(this.getDocument(), true);
        // translate all the points in the stroke model
        for (int i = 0; i < newStrokeModel.getPacketCount(); i++) {
            PenStrokePacket packet = newStrokeModel.getPacket(i);
            packet.x += x;
            packet.y += y;
        }
        return newStrokeModel;
    }

    public int getBaseline() throws WmiNoReadAccessException {
        return -1;
    }

    /**
     * While the pending model is in use, bounds set through setBounds take precedence. A null
     * cache is recomputed from the packets, and this method checks the read lock itself only when
     * it returns the cached value.
     */
    public Rectangle2D getBounds2D() throws WmiNoReadAccessException {
        if (usePending() && ((PenStrokeModel)pending).bounds != null)
            return ((PenStrokeModel)pending).bounds;

        if (bounds == null) {
            // null indicates the bounds have been invalidated and must
            // be recomputed.
            bounds = PenStrokeUtil.getBounds(this);
        } else {
            this.verifyReadLock();
        }
        return bounds;
    }

    public Rectangle getBounds() throws WmiNoReadAccessException {
        Rectangle2D bounds2d = getBounds2D();
        // Each component is truncated to int on its own, so (1.7, 2.2, 3.9, 4.1) becomes (1, 2, 3,
        // 4).
        return new Rectangle((int) bounds2d.getX(), (int) bounds2d.getY(), (int) bounds2d.getWidth(), (int) bounds2d.getHeight());
    }

    public int getLowerCaseHeightLine() throws WmiNoReadAccessException {
        return -1;
    }

    public WmiUndoableEdit createUndoableEdit() {
        return new G2DModelEdit(this);
    }

    /**
     * The pending values are applied only when they are non-null, so a pending model that never
     * received bounds or packets leaves the live ones in place.
     */
    public void update(String id) throws WmiNoUpdateAccessException {
        // Save the pending bounds and packets so they can be applied
        // after super.update().
        Rectangle2D pendingBounds = null;
        ArrayList pendingPackets = null;
        if (pending != null) {
            PenStrokeModel pendingModel = (PenStrokeModel)pending;
            pendingBounds = pendingModel.bounds;
            pendingPackets = pendingModel.packets;
        }

        // update the attributes
        super.update(id);

        // copy over the updated packets and bounds
        if (pendingBounds != null)
            bounds = pendingBounds;
        if (pendingPackets != null)
            packets = pendingPackets;
    }

    /**
     * Sets the pending bounds of the stroke.
     *
     * @param newValue
     * @throws WmiNoWriteAccessException
     */
    public void setBounds(Rectangle2D newValue) throws WmiNoWriteAccessException {
        this.verifyWriteLock();

        // The bounds go only to the pending model and reach the live stroke on update; a clone is
        // stored so that later changes to the caller's rectangle do not affect the model.
        createPendingModel();
        ((PenStrokeModel)pending).bounds = (Rectangle2D)newValue.clone();
    }

    /**
     * Wraps the live list even when a pending model exists.
     */
    public GfxArray getDataArrayForRead() throws WmiNoReadAccessException {
        this.verifyReadLock();

        // The adapter is marked shared, so a mutable copy made from it copies the list before its
        // first change.
        return new StrokeDataArrayAdapter(packets, true);
    }

    public GfxMutableArray getDataArrayForWrite() throws WmiNoReadAccessException, WmiNoWriteAccessException {
        this.verifyWriteLock();
        this.createPendingModel();
        // The writer starts shared, so its first append, set or delete copies the pending list;
        // its changes reach the model only once the committed array is passed to setDataArray.
        return new StrokeMutableDataArrayAdapter(((PenStrokeModel)pending).packets, true);
    }

    /**
     * An adapter's list is adopted without copying, while any other array is copied point by point
     * from structure 0.
     */
    public void setDataArray(GfxArray newValue) throws WmiNoWriteAccessException {
        this.verifyWriteLock();
        this.createPendingModel();

        PenStrokeModel model = (PenStrokeModel)pending;

        if (newValue instanceof StrokeDataArrayAdapter) {
            StrokeDataArrayAdapter adapter = (StrokeDataArrayAdapter)newValue;
            model.packets = adapter.getPacketList();

            // The adapter's packet list is now shared with the model, so
            // mark it as shared so that later changes copy it first.
            adapter.setShared(true);
        } else {
            model.packets = new ArrayList();
            // Each point goes through addPacket on the pending model, which also clears that
            // model's cached bounds.
            for (int i=0; i<newValue.getValueCount(0); i++)
                model.addPacket(newValue.getXValueF(i), newValue.getYValueF(i));
        }
    }

    public AffineTransform get2DTransformForRead() throws WmiNoReadAccessException {
        return null;
    }

    public void set2DTransform(AffineTransform newValue) throws WmiNoWriteAccessException {
        // ignore this.
    }

    public G2DSpatialState getSpatialStateForRead() throws WmiNoReadAccessException {
        // The spatial state lives in the stroke's attribute set, which must implement the 2D
        // attribute interface, as PenStrokeAttributeSet does.
        G2DAttributeSet attributeSet = (G2DAttributeSet) this.getAttributesForRead();
        return attributeSet.getSpatialState();
    }

    public void setSpatialState(G2DSpatialState spatial) throws WmiNoWriteAccessException {
        // The state is written only to the pending model's attributes; if there are none after
        // preparation, the call has no effect.
        prepareForAttributeAddition();
        PenStrokeModel pendingModel = (PenStrokeModel) pending;
        if (pendingModel != null && pendingModel.attributes != null) {
            ((G2DAttributeSet) pendingModel.attributes).setSpatialState(spatial);
        }
    }


    /**
     * Read-only view of a packet list as one open structure of x/y points; the shared flag records
     * that the list may also be referenced by a model or by another adapter.
     */
    private static class StrokeDataArrayAdapter extends GfxFloatArray {

        protected ArrayList packets;
        protected boolean shared;
        /**
         * Lazily built [dimension][point] copy of the coordinates, filled by getStructure and
         * excluded from serialization.
         */
        protected transient float[][] rawPackets;

        public StrokeDataArrayAdapter(ArrayList packets, boolean shared) {
            this.packets = packets;
            this.shared = shared;
        }

        public void setShared(boolean flag) {
            this.shared = flag;
        }

        protected PenStrokePacket getPacket(int index) {
            return (PenStrokePacket) packets.get(index);
        }

        public ArrayList getPacketList() {
            return packets;
        }

        public float[][] getStructureFvv(int index) {
            return getStructure(index);
        }

        /**
         * Only structure 0 and the x and y dimensions exist, and any other index or dimension
         * throws.
         */
        public float getValueF(int structureIndex, GfxDimension dim, int pointIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            if (dim == GfxDimension.X_DIMENSION)
                return getPacket(pointIndex).x;
            else if (dim == GfxDimension.Y_DIMENSION)
                return getPacket(pointIndex).y;
            else
                throw new ArrayIndexOutOfBoundsException("dim:" + dim.getIndex());
        }

        public float getXValueF(int structureIndex, int pointIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            return getPacket(pointIndex).x;
        }

        public float getYValueF(int structureIndex, int pointIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            return getPacket(pointIndex).y;
        }

        /**
         * Packets carry no z value, so every z read throws.
         */
        public int getZValueI(int structureIndex, int pointIndex) {
            throw new ArrayIndexOutOfBoundsException("dim:2");
        }

        protected float[][] getStructure(int structureIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            // Note: The raw packets representation of the PenStrokeModel is
            // invalidated anytime the stroke is changed (i.e. when an ink draw
            // point is added), and recreated the first time getStructure()
            // is called.
            if (rawPackets == null) {
                // Built once for the current list; for 3 packets this is a 2 by 3 array, with row
                // X_DIM_INDEX holding the x values and row Y_DIM_INDEX the y values.
                rawPackets = new float[2][packets.size()];
                for (int p=0; p<packets.size(); p++) {
                    PenStrokePacket packet = getPacket(p);
                    rawPackets[X_DIM_INDEX][p] = packet.x;
                    rawPackets[Y_DIM_INDEX][p] = packet.y;
                }
            }

            return rawPackets;
        }

        public int getStructureCount() {
            return 1;
        }

        public int getValueCount(int structureIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            return packets.size();
        }

        public boolean isClosed(int structureIndex) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            return false;
        }

        /**
         * The copy starts shared, so its first change copies the list and leaves this view
         * unchanged.
         */
        public GfxMutableArray createMutableCopy() {
            return new StrokeMutableDataArrayAdapter(packets, true);
        }
    }


    /**
     * Writable adapter using copy-on-write: while shared is true, the first append, delete or set
     * replaces the list with a deep copy before changing anything.
     */
    private static class StrokeMutableDataArrayAdapter extends StrokeDataArrayAdapter implements GfxMutableArray {

        public StrokeMutableDataArrayAdapter(ArrayList packets, boolean shared) {
            super(packets, shared);
        }

        /**
         * Clearing the flag first means only the first change after sharing pays for the copy.
         */
        private void checkShared() {
            if (shared) {
                shared = false;
                packets = copyPacketList(packets);
            }
        }

        public void appendValue2D(double x, double y) {
            appendValue2F((float)x, (float)y);
        }

        public void appendValue2D(int structureIndex, double x, double y) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            appendValue2F((float)x, (float)y);
        }

        public void appendValue2F(float x, float y) {
            this.checkShared();
            packets.add(new PenStrokePacket(x, y));
            // An append changes the point count, so the cached arrays are dropped and rebuilt on
            // the next getStructure call.
            rawPackets = null;
        }

        public void appendValue2F(int structureIndex, float x, float y) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            this.appendValue2F(x, y);
        }

        public void closeStructure(boolean closed) {
            throw new UnsupportedOperationException();
        }

        /**
         * The returned adapter and this writer now reference the same list, so the writer marks
         * itself shared and will copy before any further change; the returned adapter itself is
         * not marked shared.
         */
        public GfxArray commitToArray() {
            StrokeDataArrayAdapter adapter = new StrokeDataArrayAdapter(packets, false);
            this.setShared(true);
            return adapter;
        }

        /**
         * Transforms a deep copy, so this writer's list is unchanged and the result shares nothing
         * with it; for example a translation by (5, 0) maps a point at (1, 2) to (6, 2).
         */
        public GfxArray commitToArray(AffineTransform transform) {
            // Copy the packets so that the original data is not changed.
            ArrayList newPackets = copyPacketList(packets);

            // apply transformation on the array
            Point2D srcPt = new Point2D.Float();
            // One Point2D is reused and transformed in place for each packet, and the results are
            // stored back as floats.
            for (int i=0; i<newPackets.size(); i++) {
                PenStrokePacket packet = (PenStrokePacket)newPackets.get(i);
                srcPt.setLocation(packet.x, packet.y);
                transform.transform(srcPt, srcPt);
                packet.x = (float)srcPt.getX();
                packet.y = (float)srcPt.getY();
            }

            return new StrokeDataArrayAdapter(newPackets, false);
        }

        /**
         * Each removal shifts the later points down, so removing at the same index repeatedly
         * deletes a contiguous run; valueIndex 2 with count 3 removes the original points 2, 3 and
         * 4.
         */
        public void deleteValue(int structureIndex, int valueIndex, int count) {
            this.checkShared();
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            for (int i=0; i<count; i++)
                packets.remove(valueIndex);
            rawPackets = null;
        }

        public void newStructure() {
            throw new UnsupportedOperationException();
        }

        public void setValue2D(int valueIndex, double x, double y) {
            setValue2F(valueIndex, (float)x, (float)y);
        }

        public void setValue2D(int structureIndex, int valueIndex, double x, double y) {
            if (structureIndex != 0)
                throw new ArrayIndexOutOfBoundsException(structureIndex);

            setValue2F(valueIndex, (float)x, (float)y);
        }

        public void setValue2F(int valueIndex, float x, float y) {
            this.checkShared();
            // If the list was shared, checkShared has already replaced it with a deep copy, so
            // updating this packet in place leaves other holders untouched.
            PenStrokePacket packet = getPacket(valueIndex);
            packet.x = x;
            packet.y = y;

            // Note: the raw packets array doesn't need to be invalidated here.
            // Since we are reusing the same PenStrokePacket above, we also
            // keep both the cached raw packet values and the ArrayList
            // in sync by just changing the cached value.  This avoids creating
            // an additional float[] per {x,y} update.
            if (rawPackets != null) {
                rawPackets[X_DIM_INDEX][valueIndex] = x;
                rawPackets[Y_DIM_INDEX][valueIndex] = y;
            }
        }
    }


    /**
     * Captures the live and pending packet lists and bounds when it is constructed, so a pending
     * model must exist when createUndoableEdit is called. Undo and redo swap these whole
     * references back in after the inherited undo or redo has run.
     */
    protected static class G2DModelEdit extends WmiAbstractModelEdit {

        private ArrayList oldData, newData;
        private Rectangle2D oldBounds, newBounds;

        protected G2DModelEdit(WmiAbstractModel m) {
            super(m);

            PenStrokeModel model = (PenStrokeModel) m;
            oldData = model.packets;
            oldBounds = model.bounds;

            PenStrokeModel pending = (PenStrokeModel) model.pending;
            newData = pending.packets;
            newBounds = pending.bounds;
        }

        public void undo() throws WmiNoUpdateAccessException {
            super.undo();

            PenStrokeModel model = (PenStrokeModel) this.getModel();
            model.packets = oldData;
            model.bounds = oldBounds;
        }

        public void redo() throws WmiNoUpdateAccessException {
            super.redo();

            PenStrokeModel model = (PenStrokeModel) this.getModel();
            model.packets = newData;
            model.bounds = newBounds;
        }
    }
}
