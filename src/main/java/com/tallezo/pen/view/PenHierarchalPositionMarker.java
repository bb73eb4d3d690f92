/*
 * Keeps an ordered stack of position markers, outermost first, so that a caret can sit inside
 * nested views while each enclosing view keeps its own marker. addMarker works out where a new
 * marker belongs and drops whatever was below that point. Position, bounds, offset, view and
 * read-only queries all go to the innermost marker, while paint, show, resync and hide go to every
 * marker. Hiding any caret clears the document view's selection. Setting a selection pops an
 * innermost caret.
 */
package com.tallezo.pen.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.mathdoc.view.WmiViewlessPositionMarker;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Acts as a single viewless marker to its callers, so the document view can treat the whole stack
 * as one marker.
 */
public class PenHierarchalPositionMarker extends WmiViewlessPositionMarker {

    private PenDocumentView docView = null;
    /**
     * Ordered from outermost to innermost. After addMarker, each entry's view is an ancestor of
     * the next one's, unless an entry took over the slot of one on the same view or of a caret.
     */
    private ArrayList markers = new ArrayList();

    /**
     * Cleared by every addMarker, so it only holds a selection set since the last marker was
     * added.
     */
    private WmiSelection selection = null;

    public PenHierarchalPositionMarker(PenDocumentView docView) {
        super();
        this.docView = docView;
    }

    /**
     * Example: with [A on view P, B on view C inside P], a new marker on view D inside P but not
     * inside C gives i=1 no match and i=0 P ancestor of D, so index=1. B is hidden and removed,
     * and the result is [A, new]. If nothing matches, index stays 0 and the whole stack is
     * replaced.
     */
    public void addMarker(WmiPositionMarker marker) {
        int index = 0;

        // Adding itself would make every delegating call recurse into this marker.
        if (marker == this) {
            throw new IllegalArgumentException("cannot add hierarchal marker to itself");
        }

        // determine the appropriate index for the marker:
        // a marker on the same view, or a caret replacing a caret,
        // takes the place of the existing one; if an existing marker's
        // view is an ancestor of the new marker's view, add it after that one
        for (int i = markers.size() - 1; i >= 0; i--) {

            WmiPositionMarker lastMarker = (WmiPositionMarker) markers.get(i);
            WmiPositionedView lastView = lastMarker.getView();
            // A match on the same view, or caret against caret, takes that slot, so that entry and
            // every entry after it are removed.
            if ((lastView == marker.getView()) || (marker instanceof WmiCaret && lastMarker instanceof WmiCaret)) {
                index = i;
                break;
            }
            else if (WmiViewUtil.isViewAncestorOfView(lastView, marker.getView())) {
                // Keeping the ancestor and cutting after it can pass size() as the index, which
                // removes nothing.
                index = i + 1;
                break;
            }
        }

        removeMarkersPastIndex(index);
        markers.add(marker);

        selection = null;
        
        // Only the new marker is shown here; the retained outer markers keep their current
        // visibility.
        marker.show();
    }

    public void setSelection(WmiSelection newSelection) {

        this.selection = newSelection;
        WmiPositionMarker innermost = getInnermostMarker();
        // The field is set before the pop, and popping hides the caret, which makes the document
        // view clear its selection.
        if (selection != null && innermost instanceof WmiCaret) {
            // when a selection is present, it needs to replace
            // the caret, which is hidden
            popMarker();
        }
    }

    public WmiSelection getSelection() {
        return selection;
    }

    public void removeMarker(WmiPositionMarker marker) {
        // indexOf returns -1 for a marker not in the stack, and removeMarkersPastIndex ignores
        // negative indexes, so nothing happens.
        removeMarkersPastIndex(markers.indexOf(marker));
    }

    public void popMarker() {
        removeMarkersPastIndex(markers.size() - 1);
    }

    /**
     * Views inside the innermost marker's view match, but outer markers match only on their exact
     * view. An empty stack never matches.
     */
    public boolean encompassesView(WmiView view) {

        if (markers.size() == 0) {
            return false;
        }

        WmiPositionMarker lastMarker = (WmiPositionMarker) markers.get(markers.size() - 1);
        WmiPositionedView lastView = lastMarker.getView();
        if (view == lastMarker.getView() || WmiViewUtil.isViewAncestorOfView(lastView,view)) {
            return true;
        }

        for (int i = markers.size() - 2; i >= 0; i--) {
            if (view == ((WmiPositionMarker) markers.get(i)).getView()) {
                return true;
            }
        }

        return false;
    }

    public boolean containsMarker(WmiPositionMarker marker) {
        return markers.contains(marker);
    }

    public boolean isInnermostMarker(WmiPositionMarker marker) {
        return (marker == getInnermostMarker());
    }

    public WmiPositionMarker getInnermostMarker() {
        if (markers.size() == 0) {
            return null;
        }
        else {
            return (WmiPositionMarker) markers.get(markers.size() - 1);
        }
    }

    /**
     * Hides and then drops every entry from index to the end. A negative index or an empty list is
     * a no-op, and index == size() hides and removes nothing.
     */
    private void removeMarkersPastIndex(int index) {

        if (markers.size() > 0 && index >= 0) {

            // Hiding comes before removal so each dropped marker, and any caret among them, is
            // hidden while still reachable.
            hide(index, markers.size() - 1);

            if (index == 0) {
                markers.clear();
            }
            else if (index > 0) {
                for (int i = markers.size() - 1; i >= index; i--) {
                    markers.remove(i);
                }
            }
        }
    }

    public Rectangle getBounds() {
        if (markers.size() == 0) {
            return null;
        }
        else {
            return getInnermostMarker().getBounds();
        }
    }

    public WmiModelPosition getModelPosition() {
        if (markers.size() == 0) {
            return null;
        }
        else {
            return getInnermostMarker().getModelPosition();
        }
    }

    public WmiViewPath getViewPath() throws WmiNoReadAccessException {
        if (markers.size() == 0) {
            return null;
        }
        else {
            return getInnermostMarker().getViewPath();
        }
    }

    /**
     * Inclusive range; an empty list gives endIndex -1, so the loop never runs.
     */
    private void hide(int startIndex, int endIndex) {
        WmiPositionMarker marker;
        boolean flagCaretHidden = false;

        for (int i = startIndex; i <= endIndex; i++) {
            marker = (WmiPositionMarker) markers.get(i);
            marker.hide();
            // The flag makes the document selection get cleared once per call, however many carets
            // lie in the range.
            if ((marker instanceof WmiCaret) && !flagCaretHidden) {

                // while this caret is hidden, the selection should
                // be removed
                docView.setSelection(null);
                flagCaretHidden = true;
            }
        }
    }

    public void hide() {
        hide(0, markers.size() - 1);
    }

    /**
     * True as soon as any one marker is visible; an empty stack reports false.
     */
    public boolean isVisible() {
        boolean visible = false;

        for (int i = 0; i < markers.size(); i++) {
            visible = ((WmiPositionMarker) markers.get(i)).isVisible();
            if (visible) {
                break;
            }
        }

        return visible;
    }

    public void paint(Graphics g) {
        for (int i = 0; i < markers.size(); i++) {
            ((WmiPositionMarker) markers.get(i)).paint(g);
        }
    }

    public void resync() throws WmiNoReadAccessException {
        for (int i = 0; i < markers.size(); i++) {
            ((WmiPositionMarker) markers.get(i)).resync();
        }
    }

    public void scrollVisible() {
        if (markers.size() > 0) {
            getInnermostMarker().scrollVisible();
        }
    }

    public void show() {
        for (int i = 0; i < markers.size(); i++) {
            ((WmiPositionMarker) markers.get(i)).show();
        }
    }

    public void updateMarkerPosition(WmiModel model, int offset) throws WmiNoReadAccessException {
        if (markers.size() > 0) {
            getInnermostMarker().updateMarkerPosition(model, offset);
        }
    }

    public WmiPositionedView getView() {
        if (markers.size() == 0) {
            return null;
        }
        else {
            return getInnermostMarker().getView();
        }
    }

    /**
     * Unlike the other delegating getters, an empty stack yields offset 0 rather than null.
     */
    public int getOffset() {
        if (markers.size() == 0) {
            return 0;
        }
        else {
            return getInnermostMarker().getOffset();
        }
    }

    public boolean isReadOnly() throws WmiNoReadAccessException {
        WmiPositionMarker innermost = getInnermostMarker();
        if (innermost != null) {
            return innermost.isReadOnly();
        }

        return false;
    }
}
