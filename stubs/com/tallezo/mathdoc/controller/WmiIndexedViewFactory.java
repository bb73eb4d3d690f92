// Stand-in for the absent document framework (com.tallezo.mathdoc): a view factory that picks view and controller builders by model tag.
package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewBuilder;

import java.util.HashMap;
import java.util.Map;

public class WmiIndexedViewFactory extends WmiAbstractViewFactory {
    private final Map<WmiModelTag, WmiViewBuilder> viewBuilders = new HashMap<>();
    private final Map<WmiModelTag, WmiControllerBuilder> controllerBuilders = new HashMap<>();
    private WmiControllerBuilder mathControllerBuilder;

    /** A later mapping for the same tag replaces the earlier one. */
    public void addViewMapping(WmiModelTag tag, WmiViewBuilder builder) {
        viewBuilders.put(tag, builder);
    }

    public void addControllerMapping(WmiModelTag tag, WmiControllerBuilder builder) {
        controllerBuilders.put(tag, builder);
    }

    /** The controller builder for math models without a mapping of their own. */
    public void setMathController(WmiControllerBuilder builder) {
        this.mathControllerBuilder = builder;
    }

    protected WmiView buildView(WmiModel model, WmiMathDocumentView docView) throws WmiNoReadAccessException {
        WmiViewBuilder builder = viewBuilders.get(model.getTag());
        if (builder != null) {
            return builder.createView(model, docView);
        }
        return super.buildView(model, docView);
    }

    public WmiController getController(WmiModel model) {
        if (model == null) {
            return null;
        }
        WmiControllerBuilder builder = controllerBuilders.get(model.getTag());
        if (builder == null && (model instanceof WmiMathModel || WmiModelTag.MATH.equals(model.getTag()))) {
            builder = mathControllerBuilder;
        }
        return builder != null ? builder.createController() : null;
    }
}
