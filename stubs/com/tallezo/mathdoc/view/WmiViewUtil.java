// Stand-in for the absent document framework (com.tallezo.mathdoc): static helpers over the view tree.
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;

import java.awt.Point;

public final class WmiViewUtil {

    /** The nearest proper ancestor that is an instance of the class; null if none (or view is null). */
    public static WmiView findAncestorOfClass(WmiView view, Class c) {
        for (WmiView v = view != null ? view.getParentView() : null; v != null; v = v.getParentView()) {
            if (c.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    public static WmiView findAncestorOfTag(WmiView view, WmiModelTag tag) {
        for (WmiView v = view != null ? view.getParentView() : null; v != null; v = v.getParentView()) {
            WmiModel m = v.getModel();
            if (m != null && m.getTag() != null && m.getTag().equals(tag)) {
                return v;
            }
        }
        return null;
    }

    /** Depth-first, document order; the view itself is not tested. */
    public static WmiView findFirstDescendantOfClass(WmiView view, Class c) {
        if (view instanceof WmiCompositeView) {
            WmiCompositeView comp = (WmiCompositeView) view;
            for (int i = 0; i < comp.getChildCount(); i++) {
                WmiView child = comp.getChild(i);
                if (child == null) {
                    continue;
                }
                if (c.isInstance(child)) {
                    return child;
                }
                WmiView found = findFirstDescendantOfClass(child, c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Descends from the composite through getNearestChildView (p in the composite's coordinates)
     * to the deepest view; null when the composite has no such child.
     */
    public static WmiViewPosition findNearestView(WmiPositionedView composite, Point p) {
        if (!(composite instanceof WmiCompositeView)) {
            return null;
        }
        WmiPositionedView child = ((WmiCompositeView) composite).getNearestChildView(p);
        if (child == null) {
            return null;
        }
        Point q = new Point(p.x - child.getHorizontalOffset(), p.y - child.getVerticalOffset());
        WmiViewPosition deeper = findNearestView(child, q);
        return deeper != null ? deeper : new WmiViewPosition(child);
    }

    /** The top-left corner in document-view coordinates. */
    public static Point getAbsoluteOffset(WmiPositionedView view) {
        Point p = new Point();
        for (WmiView v = view; v instanceof WmiPositionedView && !(v instanceof WmiMathDocumentView); v = v.getParentView()) {
            p.x += ((WmiPositionedView) v).getHorizontalOffset();
            p.y += ((WmiPositionedView) v).getVerticalOffset();
        }
        return p;
    }

    /** Proper-ancestor test; nulls give false. */
    public static boolean isViewAncestorOfView(WmiView ancestor, WmiView view) {
        if (ancestor == null || view == null) {
            return false;
        }
        for (WmiView v = view.getParentView(); v != null; v = v.getParentView()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The live view of the model in the document view, or null. */
    public static WmiView modelToView(WmiMathDocumentView docView, WmiModel model, int offset) throws WmiNoReadAccessException {
        if (docView == null || model == null) {
            return null;
        }
        docView.ensureViewsBuilt();
        return find(docView.getChild(0), model);
    }

    private static WmiView find(WmiView view, WmiModel model) {
        if (view == null) {
            return null;
        }
        if (view.getModel() == model) {
            return view;
        }
        if (view instanceof WmiCompositeView) {
            WmiCompositeView comp = (WmiCompositeView) view;
            for (int i = 0; i < comp.getChildCount(); i++) {
                WmiView found = find(comp.getChild(i), model);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A default view for a model that has no view builder: text and math views draw their text,
     * other composites lay their children out in a row, anything else is an empty leaf.
     */
    public static WmiView createDefaultView(WmiModel model, WmiMathDocumentView docView) {
        if (model instanceof WmiMathModel) {
            return new WmiInlineView(model, docView);
        }
        if (model instanceof WmiTextModel) {
            return new WmiTextView(model, docView);
        }
        if (model instanceof WmiCompositeModel) {
            return new WmiRowView(model, docView);
        }
        return new WmiGenericView(model, docView);
    }
}
