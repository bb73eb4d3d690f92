// Stand-in for the absent document framework (com.tallezo.mathdoc): base model with committed and pending (uncommitted) state.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

/**
 * Writes go to a pending copy of the model (a shallow clone of the same class with its own
 * attribute set); update(name) commits it. The document's update(name) commits every dirty model
 * and records the edits for undo.
 */
public abstract class WmiAbstractModel implements WmiModel, Cloneable {

    protected WmiMathDocumentModel document;
    protected WmiCompositeModel parent;
    protected WmiAttributeSet attributes;
    protected WmiAbstractModel pending;

    public WmiAbstractModel(WmiMathDocumentModel document) {
        this.document = document;
        this.attributes = createCompatibleAttributeSet();
    }

    public abstract WmiModelTag getTag();

    public WmiCompositeModel getParent() {
        return parent;
    }

    public WmiMathDocumentModel getDocument() {
        return document;
    }

    protected WmiAttributeSet createCompatibleAttributeSet() {
        return new WmiGenericAttributeSet();
    }

    /** A copy of the current (pending, else committed) attributes, which later writes leave alone. */
    public WmiAttributeSet getAttributes() throws WmiNoReadAccessException {
        WmiAttributeSet current = getAttributesForRead();
        return current != null ? current.copyAttributes() : null;
    }

    public WmiAttributeSet getAttributesForRead() throws WmiNoReadAccessException {
        verifyReadLock();
        return usePending() && pending.attributes != null ? pending.attributes : attributes;
    }

    public void addAttribute(Object key, Object value) throws WmiNoWriteAccessException {
        prepareForAttributeAddition();
        pending.attributes.addAttribute(key, value);
    }

    public void addAttributes(WmiAttributeSet set) throws WmiNoWriteAccessException {
        prepareForAttributeAddition();
        pending.attributes.addAttributes(set);
    }

    public boolean isVisible() throws WmiNoReadAccessException {
        return true;
    }

    public boolean isTree() {
        return true;
    }

    public boolean isSubselectable() {
        return true;
    }

    public boolean isCrossBoundarySubselectable() {
        return true;
    }

    /**
     * Lock checks. This stand-in does not enforce them: WmiModelLock really locks, but reads and
     * writes made without a lock are allowed (views paint without one).
     */
    protected void verifyReadLock() throws WmiNoReadAccessException {
    }

    protected void verifyWriteLock() throws WmiNoWriteAccessException {
    }

    protected boolean usePending() {
        return pending != null;
    }

    /** Makes the pending copy if there is none, and marks this model dirty in its document. */
    protected void createPendingModel() {
        if (pending == null) {
            try {
                WmiAbstractModel copy = (WmiAbstractModel) super.clone();
                copy.pending = null;
                copy.attributes = attributes != null ? attributes.copyAttributes() : createCompatibleAttributeSet();
                if (copy.attributes == null) {
                    copy.attributes = createCompatibleAttributeSet();
                }
                pending = copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        markDirty();
    }

    protected void prepareForAttributeAddition() throws WmiNoWriteAccessException {
        verifyWriteLock();
        createPendingModel();
        if (pending.attributes == null) {
            pending.attributes = createCompatibleAttributeSet();
        }
    }

    /** Commits this model's pending state. */
    public void update(String name) throws WmiNoUpdateAccessException {
        if (pending != null) {
            if (pending.attributes != null) {
                attributes = pending.attributes;
            }
            pending = null;
        }
    }

    public WmiUndoableEdit createUndoableEdit() {
        return new WmiAbstractModelEdit(this);
    }

    /** True when there is something for the document commit to commit. */
    boolean hasUncommittedChanges() {
        return pending != null;
    }

    /** Drops the pending state (WmiMathDocumentModel.revertPendingUpdates). */
    void revertPending() {
        pending = null;
    }

    void markDirty() {
        if (document != null) {
            document.markDirty(this);
        }
    }

    void setParentModel(WmiCompositeModel p) {
        parent = p;
    }

    public String toString() {
        return getClass().getSimpleName() + "<" + getTag() + ">";
    }

    /** Undoes or redoes one commit of a model's attributes. */
    protected static class WmiAbstractModelEdit implements WmiUndoableEdit {

        private final WmiAbstractModel model;
        protected WmiAttributeSet oldAttributes;
        protected WmiAttributeSet newAttributes;

        public WmiAbstractModelEdit(WmiAbstractModel model) {
            this.model = model;
            oldAttributes = model.attributes;
            newAttributes = model.pending != null && model.pending.attributes != null
                    ? model.pending.attributes : model.attributes;
        }

        public WmiModel getModel() {
            return model;
        }

        public void undo() throws WmiNoUpdateAccessException {
            model.pending = null;
            model.attributes = oldAttributes;
        }

        public void redo() throws WmiNoUpdateAccessException {
            model.pending = null;
            model.attributes = newAttributes;
        }
    }
}
