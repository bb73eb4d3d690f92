// Stand-in for the absent document framework (com.tallezo.mathdoc): per-document undo/redo stacks of committed edits.
package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Each document commit with changes becomes one undo step (the commits between beginEdit and
 * endEdit become a single step). undo/redo lock the document, apply the step, commit without
 * recording and tell the document's listeners.
 */
public class WmiUndoManager {

    private static final int LIMIT = 200;

    private final WmiMathDocumentModel document;
    private final Deque<Step> undoStack = new ArrayDeque<>();
    private final Deque<Step> redoStack = new ArrayDeque<>();
    private Step group;
    private int groupDepth;

    private static class Step {
        final String name;
        final List<WmiUndoableEdit> edits = new ArrayList<>();

        Step(String name) {
            this.name = name;
        }
    }

    public WmiUndoManager(WmiMathDocumentModel document) {
        this.document = document;
    }

    public synchronized void beginEdit(String name) {
        if (groupDepth++ == 0) {
            group = new Step(name);
        }
    }

    public synchronized void endEdit() {
        if (groupDepth == 0) {
            return;
        }
        if (--groupDepth == 0) {
            if (!group.edits.isEmpty()) {
                push(group);
            }
            group = null;
        }
    }

    /** Called by the document commit. */
    synchronized void addEdits(String name, List<WmiUndoableEdit> edits) {
        if (groupDepth > 0) {
            group.edits.addAll(edits);
        } else {
            Step step = new Step(name);
            step.edits.addAll(edits);
            push(step);
        }
    }

    private void push(Step step) {
        undoStack.push(step);
        while (undoStack.size() > LIMIT) {
            undoStack.removeLast();
        }
        redoStack.clear();
    }

    public synchronized boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public synchronized boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public synchronized String getUndoName() {
        return label("Undo", undoStack.peek());
    }

    public synchronized String getRedoName() {
        return label("Redo", redoStack.peek());
    }

    private static String label(String verb, Step step) {
        return step == null || step.name == null || step.name.isEmpty() ? verb : verb + " " + step.name;
    }

    public void undo() {
        apply(true);
    }

    public void redo() {
        apply(false);
    }

    private void apply(boolean undo) {
        WmiModelLock.writeLock(document, true);
        try {
            Step step;
            synchronized (this) {
                step = undo ? undoStack.poll() : redoStack.poll();
            }
            if (step == null) {
                return;
            }
            document.revertPendingUpdates();
            List<WmiUndoableEdit> edits = step.edits;
            for (int i = 0; i < edits.size(); i++) {
                WmiUndoableEdit edit = edits.get(undo ? edits.size() - 1 - i : i);
                try {
                    if (undo) {
                        edit.undo();
                    } else {
                        edit.redo();
                    }
                } catch (WmiNoUpdateAccessException | RuntimeException e) {
                    WmiErrorLog.log(e);
                }
            }
            synchronized (this) {
                (undo ? redoStack : undoStack).push(step);
            }
            try {
                document.commit(step.name, false);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            }
        } finally {
            WmiModelLock.writeUnlock(document);
        }
    }
}
