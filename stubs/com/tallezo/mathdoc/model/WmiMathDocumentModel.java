// Stand-in for the absent document framework (com.tallezo.mathdoc): document root; commit, undo, styles, dirty flags, listeners.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * update(name) is the commit: every model changed since the last commit makes its undoable edit
 * and commits; the edits go to the undo manager under name (a null name, used for set-up changes
 * such as a new document's first canvas, makes no undo step); then every WmiModelListener is told.
 */
public class WmiMathDocumentModel extends WmiAbstractArrayCompositeModel {

    /** The document's lock (see WmiModelLock); re-entrant, shared by readers and writers. */
    final ReentrantLock lock = new ReentrantLock();

    private final Map<Integer, Map<String, WmiAttributeSet>> styles = new HashMap<>();
    private final WmiUndoManager undoManager = new WmiUndoManager(this);
    private final List<WmiModel> dirtyModels = new ArrayList<>();
    private final Map<WmiModel, Boolean> dirtyIndex = new IdentityHashMap<>();
    private final List<WmiModelListener> listeners = new CopyOnWriteArrayList<>();
    private boolean changedSinceSave;

    public WmiMathDocumentModel() {
        super(null);
        document = this;
    }

    public WmiModelTag getTag() {
        return WmiModelTag.DOCUMENT;
    }

    public WmiMathDocumentModel getDocument() {
        return this;
    }

    /** Style families 0..count-1 are valid. */
    protected int getStyleFamilyCount() {
        return 3;
    }

    /** Null when absent. */
    public WmiAttributeSet getStyle(int family, String name) throws WmiNoReadAccessException {
        verifyReadLock();
        Map<String, WmiAttributeSet> f = styles.get(family);
        return f == null || name == null ? null : f.get(name);
    }

    /** The style names of a family, in the order they were first set; never null. */
    public Iterator getStyleNames(int family) throws WmiNoReadAccessException {
        verifyReadLock();
        Map<String, WmiAttributeSet> f = styles.get(family);
        return f == null ? new ArrayList<String>().iterator() : new ArrayList<>(f.keySet()).iterator();
    }

    /** Stores the style under its own name, replacing a style of that name. */
    public void setStyle(int family, WmiStyleAttributeSet style) throws WmiNoWriteAccessException {
        verifyWriteLock();
        if (family < 0 || family >= getStyleFamilyCount()) {
            throw new IllegalArgumentException("no style family " + family);
        }
        if (style == null || style.getStyleName() == null) {
            return;
        }
        styles.computeIfAbsent(family, k -> new LinkedHashMap<>()).put(style.getStyleName(), style);
        setChanged();
    }

    public WmiUndoManager getUndoManager() {
        return undoManager;
    }

    public boolean isReadOnly() {
        return false;
    }

    /** Records that a model has uncommitted changes; the next update(name) commits it. */
    public void markDirty(WmiModel model) {
        if (model != null && dirtyIndex.put(model, Boolean.TRUE) == null) {
            dirtyModels.add(model);
        }
        setChanged();
    }

    /** Forgets a model's dirty mark (a scratch container used by a deep copy). */
    void forgetDirty(WmiModel model) {
        if (dirtyIndex.remove(model) != null) {
            dirtyModels.remove(model);
        }
    }

    /** Drops every change made since the last commit. */
    public void revertPendingUpdates() {
        List<WmiModel> list = takeDirty();
        for (WmiModel m : list) {
            if (m instanceof WmiAbstractModel) {
                ((WmiAbstractModel) m).revertPending();
            }
        }
        dirtyModels.clear();
        dirtyIndex.clear();
    }

    public boolean documentHasChangedSinceSave() {
        return changedSinceSave;
    }

    public void documentSaved() {
        changedSinceSave = false;
    }

    /** No autosave state is kept here. */
    public void documentAutosaved() {
    }

    public void addModelListener(WmiModelListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeModelListener(WmiModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * A whole document was read into this one (a file opened, a template loaded): the content
     * read is committed without an undo step and counts as saved.
     */
    public void documentLoaded() throws WmiNoUpdateAccessException {
        commit(null, false);
        documentSaved();
    }

    /** The commit of the whole document (see the class comment). */
    public void update(String name) throws WmiNoUpdateAccessException {
        commit(name, name != null);
    }

    /**
     * Commits every dirty model; with record, their edits go to the undo manager under name.
     * Models changed while committing (a canvas repairing its layers) are committed too.
     */
    void commit(String name, boolean record) throws WmiNoUpdateAccessException {
        lock.lock();
        try {
            List<WmiUndoableEdit> edits = new ArrayList<>();
            boolean changed = false;
            for (int round = 0; round < 50 && !dirtyModels.isEmpty(); round++) {
                for (WmiModel m : takeDirty()) {
                    if (!(m instanceof WmiAbstractModel) || !((WmiAbstractModel) m).hasUncommittedChanges()) {
                        continue;
                    }
                    WmiAbstractModel am = (WmiAbstractModel) m;
                    changed = true;
                    if (record) {
                        WmiUndoableEdit edit = am.createUndoableEdit();
                        if (edit != null) {
                            edits.add(edit);
                        }
                    }
                    if (am == this) {
                        super.update(name);
                    } else {
                        am.update(name);
                    }
                }
            }
            if (record && !edits.isEmpty()) {
                undoManager.addEdits(name, edits);
            }
            if (changed) {
                setChanged();
            }
            fireModelUpdated(name);
        } finally {
            lock.unlock();
        }
    }

    private List<WmiModel> takeDirty() {
        List<WmiModel> list = new ArrayList<>(dirtyModels);
        dirtyModels.clear();
        dirtyIndex.clear();
        return list;
    }

    private void setChanged() {
        changedSinceSave = true;
    }

    void fireModelUpdated(String name) {
        for (WmiModelListener l : listeners) {
            try {
                l.modelUpdated(this, name);
            } catch (RuntimeException e) {
                WmiErrorLog.log(e);
            }
        }
    }
}
