/*
 * Deletes Pen document elements: either every view in the current aggregate selection, or the
 * single element found from the innermost position marker. Subclasses choose what may be deleted
 * by overriding getDeletableTags, and the search walks from the marker's view up through its
 * ancestors. Each removal edits the parent model and marks it dirty. The caller then runs one
 * document update, under one name, after all removals. After a deletion the position marker moves
 * to a neighbouring sibling or back into the enclosing canvas.
 */
package com.tallezo.pen.controller.edit;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.pen.model.PenDocumentModel;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenDocumentView;
import com.tallezo.pen.view.PenHierarchalPositionMarker;
import com.tallezo.pen.view.PenInlineControlContainerView;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An base class for delete operations over Pen document elements.
 */

public abstract class PenEditDeleteElement extends PenEditCommand {

    /**
     * Control the default deletable items in Pen.
     */
    private final WmiModelTag SEARCH_TAGS[] = {PenModelTag.FLOATING_CONTAINER, PenModelTag.TRAINING_CANVAS,
    PenModelTag.PAGE};

    public PenEditDeleteElement(String name) {
        super(name);
    }

    /**
     * Test for deletable elements based on the element tag.
     */
    protected WmiModelTag[] getDeletableTags() {
        // The default order is FLOATING_CONTAINER, TRAINING_CANVAS, PAGE. Overriders return their
        // own array, and its order sets the priority used by findViewToDelete.
        return SEARCH_TAGS;
    }

    /**
     * Tags are tried in array order, and for each tag the view itself is checked before its
     * ancestors, so an earlier tag wins even when a later one matches nearer. For example, with
     * the default order, a stroke inside a floating container on a page yields the container, not
     * the page. Returns null when no tag matches.
     */
    private WmiView findViewToDelete(WmiView initialView) throws WmiNoReadAccessException {
        WmiView deleteView = null;
        WmiModelTag deleteTags[] = getDeletableTags();
        for (int tagCounter = 0; tagCounter < deleteTags.length; tagCounter++) {
            Object viewTag = initialView.getModel().getTag();
            if (viewTag.equals(deleteTags[tagCounter])) {
                deleteView = initialView;
                break;
            }
            // Null here means no ancestor carries this tag, so the loop goes on to the next,
            // lower-priority tag.
            deleteView = WmiViewUtil.findAncestorOfTag(initialView, deleteTags[tagCounter]);

            if (deleteView != null) {
                break;
            }
        }
        return deleteView;
    }

    /**
     * Starts from the innermost level of the hierarchical marker. Returns null when there is no
     * marker or its view has no model, which isEnabled treats as nothing to delete.
     */
    private WmiView findViewToDelete(PenDocumentView documentView) throws WmiNoReadAccessException {
        WmiView deleteView = null;
        PenHierarchalPositionMarker hpm = documentView.getHierarchalPositionMarker();
        WmiPositionMarker positionMarker = hpm.getInnermostMarker();
        if (positionMarker != null) {
            if (positionMarker.getView() != null && positionMarker.getView().getModel() != null) {
                deleteView = findViewToDelete(positionMarker.getView());
            }
        }
        return deleteView;
    }

    /**
     * Picks the sibling after prevPos, or the one before when prevPos is the last index by the
     * parent view's count. With four children and prevPos 3, newPos is 2; with prevPos 1, newPos
     * is 2.
     */
    private void updateMarker(WmiCompositeView parent, PenHierarchalPositionMarker marker, int prevPos) {
        // Go to the next index, or the previous one if the deleted element was the last
        int newPos = parent.getChildCount() == (prevPos + 1) ? prevPos - 1 : prevPos + 1;
        WmiView childView = parent.getChild(newPos);
        // A neighbouring canvas receives the marker at its start; otherwise the marker falls back
        // to a canvas level.
        if (childView instanceof PenCanvasView && newPos >= 0) {
            PenCanvasView canvasView = (PenCanvasView) childView;
            canvasView.setPositionMarker(0);
        }
        else if (marker != null) {
            // This will be the case when deleting an ink element (stroke,
            // stroke collection, etc...
            // We will delete the position marker until it is the first
            // child of the canvas
            while (!(marker.getView() instanceof PenCanvasView)) {
                // Each pop drops the innermost level, so the loop stops at the nearest enclosing
                // canvas level of the hierarchy.
                marker.popMarker();
            }
        }
        else {
            // This branch is taken when no hierarchical marker was passed, as for selection
            // deletes. The parent, or its nearest canvas ancestor, gets the marker at index 0; if
            // neither is a canvas, the marker is left alone.
            PenCanvasView canvasView = null;
            if (parent instanceof PenCanvasView) {
                canvasView = (PenCanvasView) parent;
            }
            else {
                canvasView = (PenCanvasView) WmiViewUtil.findAncestorOfClass(parent, PenCanvasView.class);
            }
            if (canvasView != null) {
                canvasView.setPositionMarker(0);
            }
        }
    }

    /**
     * Removes one view's model from its parent model. The document update is not run here; callers
     * run it once after all removals so the changes commit together.
     */
    private void deleteElement(WmiView viewToDelete, PenHierarchalPositionMarker marker, boolean updateMarker)
    throws WmiNoReadAccessException, WmiNoWriteAccessException {

        if (viewToDelete instanceof PenInlineControlContainerView) {
            // This will update and clean up any internal ink models
            ((PenInlineControlContainerView) viewToDelete).removeAllInlineControls();
        }

        WmiCompositeView parentContainerView = viewToDelete.getParentView();
        WmiCompositeModel parentModel = (WmiCompositeModel) parentContainerView.getModel();
        WmiModel childModel = viewToDelete.getModel();
        int prevPos = -1;

        // The index must be read before removal, since afterwards the child is no longer in the
        // parent.
        if (updateMarker)
            prevPos = parentModel.indexOf(childModel);

        PenDocumentModel documentModel = (PenDocumentModel) childModel.getDocument();

        // A failed removal is logged, and the marker is still moved if requested.
        try {
            parentModel.removeChild(childModel);
            documentModel.markDirty(parentModel);
        } catch (WmiModelIndexOutOfBoundsException e) {
            WmiErrorLog.log(e);
        }

        // This should update the position marker to the next 
        // sibling node. If there are no more sibling nodes 
        // it will go to the previous.
        if (updateMarker)
            updateMarker(parentContainerView, marker, prevPos);
    }

    /**
     * Only a WmiAggregateSelection contributes views. For any other selection nothing is removed,
     * yet the update still runs.
     */
    protected void deleteSelectedElements(PenDocumentView documentView, WmiSelection selection)
    throws WmiNoReadAccessException, WmiNoWriteAccessException {

        // The set drops duplicate views and gives quick parent lookups in the loop below.
        HashSet markedForDeletion = new HashSet();
        if (selection instanceof WmiAggregateSelection) {
            Iterator selected = ((WmiAggregateSelection) selection).getViewIterator();
            while (selected.hasNext()) {
                markedForDeletion.add(selected.next());
            }
        }
        Iterator iter = markedForDeletion.iterator();
        while (iter.hasNext()) {
            WmiView childView = (WmiView) iter.next();
            WmiView parentView = childView.getParentView();
            // A view whose parent is also selected is skipped, because removing the parent already
            // removes it.
            if (!markedForDeletion.contains(parentView)) {
                // Only the element the iterator returns last asks for a marker update, with no
                // hierarchical marker, so the canvas fallback in updateMarker applies. HashSet
                // order is unspecified, so that element need not be the last one selected.
                deleteElement(childView, null, iter.hasNext() ? false : true);
            }
        }
        // One update after the loop covers the whole batch under one name; missing update access
        // is logged.
        try {
            ((PenDocumentModel) documentView.getModel()).update("Delete Selection");
        } catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        }
    }

    /**
     * Deletes whatever findViewToDelete picks for the innermost marker and passes the document's
     * hierarchical marker so it can be popped back to a canvas. The update runs even when nothing
     * was found.
     */
    protected void deleteElementAtPositionMarker(PenDocumentView documentView) throws WmiNoReadAccessException,
    WmiNoWriteAccessException {

        WmiView viewToDelete = findViewToDelete(documentView);

        if (viewToDelete != null) {
            deleteElement(viewToDelete, documentView.getHierarchalPositionMarker(), true);
        }
        try {
            ((PenDocumentModel) documentView.getModel()).update("Delete Element");
        } catch (WmiNoUpdateAccessException e) {
            WmiErrorLog.log(e);
        }
    }

    /**
     * Acts only when the event comes from a Pen document view; an existing selection takes
     * priority over the position marker.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {

        Object source = e.getSource();
        if (source instanceof PenDocumentView) {
            PenDocumentView documentView = (PenDocumentView) source;

            WmiSelection selection = documentView.getSelection();
            if (selection != null) {
                deleteSelectedElements(documentView, selection);

            }
            else {
                deleteElementAtPositionMarker(documentView);
            }

        }
    }

    /**
     * With a selection present, the inherited result stands. Without one, the command is enabled
     * only if a deletable view is found under a read lock. If the lock is not obtained it is
     * disabled, and if the read fails the inherited result is kept.
     */
    public boolean isEnabled(WmiView view) {
        boolean isEnabled = super.isEnabled(view);
        if (isEnabled) {
            PenDocumentView documentView = (PenDocumentView) view.getDocumentView();
            WmiModel model = (WmiModel) documentView.getModel();
            if (documentView.getSelection() == null) {
                if (WmiModelLock.readLock(model, false)) {
                    try {
                        isEnabled = findViewToDelete(documentView) != null;
                    } catch (WmiNoReadAccessException e) {
                        WmiErrorLog.log(e);
                    } finally {
                        // The lock is released in finally, so a failed search cannot leave the
                        // model locked.
                        WmiModelLock.readUnlock(model);
                    }
                } else {
                    isEnabled = false;
                }
            }

        }
        return isEnabled;
    }
}
