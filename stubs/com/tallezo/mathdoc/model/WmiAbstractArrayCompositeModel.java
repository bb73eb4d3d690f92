// Stand-in for the absent document framework (com.tallezo.mathdoc): composite model keeping its children in a list.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.ArrayList;
import java.util.List;

/**
 * Child changes apply at once (readers see them before the commit); the child list as it was at
 * the last commit is kept so that the commit's undoable edit can restore it.
 */
public abstract class WmiAbstractArrayCompositeModel extends WmiAbstractModel implements WmiCompositeModel {

    private List<WmiModel> children = new ArrayList<>();
    /** Children at the last commit; null while the children are unchanged since then. */
    private List<WmiModel> committedChildren;

    public WmiAbstractArrayCompositeModel(WmiMathDocumentModel document) {
        super(document);
    }

    public int getChildCount() throws WmiNoReadAccessException {
        verifyReadLock();
        return children.size();
    }

    /** Null when the index is out of range. */
    public WmiModel getChild(int index) throws WmiNoReadAccessException {
        verifyReadLock();
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public WmiModel[] getChildren() throws WmiNoReadAccessException {
        verifyReadLock();
        return children.toArray(new WmiModel[0]);
    }

    public boolean hasChildren() throws WmiNoReadAccessException {
        verifyReadLock();
        return !children.isEmpty();
    }

    public int indexOf(WmiModel child) throws WmiNoReadAccessException {
        verifyReadLock();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /** Every child change goes through replaceChildren, so that an override of it sees them all. */
    public void appendChild(WmiModel child) throws WmiNoWriteAccessException {
        try {
            replaceChildren(new WmiModel[] {child}, children.size(), 0);
        } catch (WmiModelIndexOutOfBoundsException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        replaceChildren(new WmiModel[] {child}, index, 0);
    }

    public void removeChild(WmiModel child) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        int index;
        try {
            index = indexOf(child);
        } catch (WmiNoReadAccessException e) {
            index = -1;
        }
        if (index < 0) {
            throw new WmiModelIndexOutOfBoundsException("not a child: " + child);
        }
        removeChildren(index, 1);
    }

    public void removeChild(int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        removeChildren(index, 1);
    }

    public void removeChildren(int start, int count) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        replaceChildren(null, start, count);
    }

    public void replaceChild(WmiModel child, int index) throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        checkRange(index, 1, false);
        replaceChildren(new WmiModel[] {child}, index, 1);
    }

    /** Removes count children at start and inserts the replacements (may be null) there. */
    public void replaceChildren(WmiModel[] replacements, int start, int count)
            throws WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        if (count < 0) {
            throw new WmiModelIndexOutOfBoundsException("count " + count);
        }
        checkRange(start, count, true);
        prepareChildChange();
        for (int i = 0; i < count; i++) {
            disown(children.remove(start));
        }
        if (replacements != null) {
            for (int i = 0; i < replacements.length; i++) {
                children.add(start + i, replacements[i]);
                adopt(replacements[i]);
            }
        }
    }

    public void update(String name) throws WmiNoUpdateAccessException {
        super.update(name);
        committedChildren = null;
    }

    public WmiUndoableEdit createUndoableEdit() {
        return new WmiUndoableCompositeModelEdit(this);
    }

    boolean hasUncommittedChanges() {
        return super.hasUncommittedChanges() || committedChildren != null;
    }

    void revertPending() {
        super.revertPending();
        if (committedChildren != null) {
            setChildList(committedChildren);
            committedChildren = null;
        }
    }

    private void checkRange(int start, int count, boolean endInclusive) throws WmiModelIndexOutOfBoundsException {
        int size = children.size();
        if (start < 0 || start + count > size || (!endInclusive && start >= size)) {
            throw new WmiModelIndexOutOfBoundsException("index " + start + ", count " + count + ", size " + size);
        }
    }

    private void prepareChildChange() throws WmiNoWriteAccessException {
        verifyWriteLock();
        if (committedChildren == null) {
            committedChildren = new ArrayList<>(children);
        }
        markDirty();
    }

    private void adopt(WmiModel child) {
        if (child instanceof WmiAbstractModel) {
            ((WmiAbstractModel) child).setParentModel(this);
        }
    }

    private void disown(WmiModel child) {
        if (child instanceof WmiAbstractModel && child.getParent() == this) {
            ((WmiAbstractModel) child).setParentModel(null);
        }
    }

    /** Installs a child list without recording a change, fixing the parent links. */
    private void setChildList(List<WmiModel> list) {
        for (WmiModel c : children) {
            disown(c);
        }
        children = new ArrayList<>(list);
        for (WmiModel c : children) {
            adopt(c);
        }
    }

    /**
     * Undoes or redoes one commit of a composite: its attributes and its child list. Undo and redo
     * go through replaceChildren (so that subclasses see the change) and leave the model dirty;
     * the undo manager then commits the document without recording.
     */
    protected static class WmiUndoableCompositeModelEdit extends WmiAbstractModel.WmiAbstractModelEdit {

        private List<WmiModel> oldChildren;
        private List<WmiModel> newChildren;

        protected WmiUndoableCompositeModelEdit(WmiAbstractArrayCompositeModel model) {
            super(model);
            List<WmiModel> before = model.committedChildren != null ? model.committedChildren : model.children;
            oldChildren = new ArrayList<>(before);
            newChildren = new ArrayList<>(model.children);
        }

        /**
         * Takes the current children and attributes as the state to return to on undo; the state
         * to return to on redo is then taken when undo runs.
         */
        protected void setPreupdateProperties() {
            WmiAbstractArrayCompositeModel model = (WmiAbstractArrayCompositeModel) getModel();
            oldChildren = new ArrayList<>(model.children);
            oldAttributes = model.attributes;
            newChildren = null;
            newAttributes = null;
        }

        public void undo() throws WmiNoUpdateAccessException {
            WmiAbstractArrayCompositeModel model = (WmiAbstractArrayCompositeModel) getModel();
            if (newChildren == null) {
                newChildren = new ArrayList<>(model.children);
                newAttributes = model.pending != null ? model.pending.attributes : model.attributes;
            }
            super.undo();
            install(model, oldChildren);
        }

        public void redo() throws WmiNoUpdateAccessException {
            WmiAbstractArrayCompositeModel model = (WmiAbstractArrayCompositeModel) getModel();
            super.redo();
            if (newChildren != null) {
                install(model, newChildren);
            }
        }

        private static void install(WmiAbstractArrayCompositeModel model, List<WmiModel> list)
                throws WmiNoUpdateAccessException {
            try {
                model.replaceChildren(list.toArray(new WmiModel[0]), 0, model.children.size());
            } catch (WmiNoWriteAccessException | WmiModelIndexOutOfBoundsException e) {
                throw new WmiNoUpdateAccessException(e.toString());
            }
        }
    }
}
