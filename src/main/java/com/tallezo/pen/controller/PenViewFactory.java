/*
 * Maps pen model tags to the builders that make their views and controllers. View builders create
 * a new view on each call, while controller builders hand back shared instances. The five
 * canvas-like tags all get the single PenCanvasController made in the constructor. Floating
 * containers, paragraphs, text and math each get one PenContainerContentsController, created on
 * first request, that wraps the matching standard controller. setDrawingContext then ties the
 * canvas controller to the drawing context's tool changes.
 */
package com.tallezo.pen.controller;

import com.tallezo.mathdoc.controller.WmiContainerController;
import com.tallezo.mathdoc.controller.WmiController;
import com.tallezo.mathdoc.controller.WmiControllerBuilder;
import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.controller.WmiMathController;
import com.tallezo.mathdoc.controller.WmiParagraphController;
import com.tallezo.mathdoc.controller.WmiTextController;
import com.tallezo.mathdoc.controller.graphics2d.G2DToolContext;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelListener;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiRowView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewBuilder;
import com.tallezo.pen.model.PenModelTag;
import com.tallezo.pen.view.PenBorderCanvasView;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenCompositeLayerView;
import com.tallezo.pen.view.PenExpressionInputCanvasView;
import com.tallezo.pen.view.PenFloatingContainerView;
import com.tallezo.pen.view.PenPageView;
import com.tallezo.pen.view.PenParagraphView;
import com.tallezo.pen.view.PenStrokeCollectionView;
import com.tallezo.pen.view.PenStrokeView;
import com.tallezo.pen.view.PenTrainingCanvasView;

/**
 * A view factory that can generate views and controllers for the ink related model objects
 */
public class PenViewFactory extends WmiIndexedViewFactory implements WmiModelListener {

    /**
     * One controller shared by every canvas, border canvas, training canvas, expression input
     * canvas and page; it is built from the document model passed to the constructor.
     */
    private PenCanvasController inkController = null;

    /**
     * The document model is used only to build the shared canvas controller; view mappings are
     * registered first, then controller mappings.
     */
    public PenViewFactory(WmiMathDocumentModel doc) {
        super();
        // ink-specific view builders
        this.addViewMapping(PenModelTag.STROKE_COLLECTION, new StrokeCollectionBuilder());
        this.addViewMapping(PenModelTag.STROKE, new StrokeBuilder());
        this.addViewMapping(PenModelTag.CANVAS, new CanvasBuilder());
        this.addViewMapping(PenModelTag.BORDER_CANVAS, new BorderCanvasBuilder());
        this.addViewMapping(PenModelTag.TRAINING_CANVAS, new TrainingCanvasBuilder());
        this.addViewMapping(PenModelTag.EXPRESSION_INPUT_CANVAS, new ExpressionInputCanvasBuilder());
        this.addViewMapping(PenModelTag.PAGE, new PageBuilder());
        this.addViewMapping(PenModelTag.CANVAS_COMPOSITE_LAYER, new CanvasCompositeLayerBuilder());
        this.addViewMapping(PenModelTag.FLOATING_CONTAINER, new FloatingContainerBuilder());
        // Text containers are laid out with the plain WmiRowView rather than a pen view class.
        this.addViewMapping(PenModelTag.TEXT_CONTAINER, new RowViewBuilder());
        // Paragraphs use the base WmiModelTag but are built as PenParagraphView, so every
        // paragraph made by this factory is a pen paragraph.
        this.addViewMapping(WmiModelTag.PARAGRAPH, new ParagraphBuilder());

        // controllers
        this.inkController = new PenCanvasController(doc);
        // A single builder instance serves all five canvas-like tags, and it returns the same
        // controller each time.
        WmiControllerBuilder controllerBuilder = new InkControllerBuilder();
        this.addControllerMapping(PenModelTag.CANVAS, controllerBuilder);
        this.addControllerMapping(PenModelTag.BORDER_CANVAS, controllerBuilder);
        this.addControllerMapping(PenModelTag.TRAINING_CANVAS, controllerBuilder);
        this.addControllerMapping(PenModelTag.EXPRESSION_INPUT_CANVAS, controllerBuilder);
        this.addControllerMapping(PenModelTag.PAGE, controllerBuilder);

        // controllers here are overridden so that the correct controllers are used per context.
        this.addControllerMapping(PenModelTag.FLOATING_CONTAINER, new WmiControllerBuilder() {

            // Null until the first createController call, after which every floating container
            // shares this one wrapper and its WmiContainerController.
            WmiController controller;

            public WmiController createController() {
                if (controller == null) {
                    // The wrapper offers itself as a listener only while the selection tool is
                    // current. It forwards input to the container controller only when the
                    // document's hierarchal marker encompasses the event's floating container.
                    // mousePressed and mouseMoved skip that check because the delegate here is a
                    // WmiContainerController.
                    controller = new PenContainerContentsController(new WmiContainerController());
                }
                return controller;
            }
        });
        this.addControllerMapping(WmiModelTag.PARAGRAPH, new WmiControllerBuilder() {

            WmiController controller;

            public WmiController createController() {
                if (controller == null) {
                    // Paragraph delegates are not WmiContainerController, so every paragraph
                    // event, including presses and moves, goes through the marker check.
                    controller = new PenContainerContentsController(new WmiParagraphController());
                }
                return controller;
            }
        });
        this.addControllerMapping(WmiModelTag.TEXT, new WmiControllerBuilder() {

            WmiController controller;

            public WmiController createController() {
                if (controller == null) {
                    // Same lazy, shared wrapping as paragraphs, around a text controller.
                    controller = new PenContainerContentsController(new WmiTextController());
                }
                return controller;
            }
        });
        // The math controller is registered through setMathController rather than a tag mapping,
        // with the same lazily created, shared wrapper.
        this.setMathController(new WmiControllerBuilder() {

            WmiController controller;

            public WmiController createController() {
                if (controller == null) {
                    controller = new PenContainerContentsController(new WmiMathController());
                }
                return controller;
            }
        });

    }

    /**
     * Creates the view for the given model through the superclass.
     */
    public WmiView createView(WmiModel model, WmiCompositeView parent) throws WmiNoReadAccessException {
        // Views come from the mappings above via the superclass, and the result is returned
        // unchanged for every model.
        WmiView view = super.createView(model, parent);
        if (view instanceof PenStrokeView) {
        }
        return view;
    }

    /**
     * Registers the ink controller with the drawing context's tool context and
     * informs it of the current tool
     *
     * @param doc the drawing context
     */
    public void setDrawingContext(PenDrawingContext doc) {
        // Must be called after construction for the canvas controller to follow tool changes;
        // until then this factory has passed it no tool.
        G2DToolContext toolCntxt = doc.getToolContext();
        // Registering means later tool switches in this tool context reach the canvas controller.
        toolCntxt.addToolUpdateListener(this.inkController);
        // Pushes the currently active tool and its index straight away, for example index 3 when
        // the selection tool is current.
        this.inkController.toolChanged(toolCntxt.getCurrentTool(), toolCntxt.getCurrentToolIndex());
    }

    public static class StrokeCollectionBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {

            // Every stroke collection view is given the same fixed pair of numbers, 600 and 600,
            // whatever the model holds.
            return new PenStrokeCollectionView(model, view, 600, 600);
        }
    }

    public static class StrokeBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            // View builders keep no state and return a new view for each model, unlike the
            // controller builders above.
            return new PenStrokeView(model, view);
        }
    }

    public static class CanvasBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenCanvasView(model, view);
        }
    }

    public static class BorderCanvasBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenBorderCanvasView(model, view);
        }
    }

    public static class TrainingCanvasBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenTrainingCanvasView(model, view);
        }
    }

    public static class ExpressionInputCanvasBuilder implements WmiViewBuilder {

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenExpressionInputCanvasView(model, view);
        }
    }

    /**
     * Constructs a page view
     */
    public static class PageBuilder implements WmiViewBuilder {

        public PageBuilder() {
        }

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenPageView(model, view);
        }
    }

    /**
     * Constructs a composite layer view for a canvas
     */
    public static class CanvasCompositeLayerBuilder implements WmiViewBuilder {

        public CanvasCompositeLayerBuilder() {
        }

        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenCompositeLayerView(model, view);
        }
    }

    /**
     * Builder for floating container views.
     */
    public static class FloatingContainerBuilder implements WmiViewBuilder {
        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenFloatingContainerView(model, view);
        }
    }

    /**
     * Builds pen-specific paragraph views
     */
    public static class ParagraphBuilder implements WmiViewBuilder {
        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new PenParagraphView(model, view);
        }
    }

    /**
     * Row view builder for text containers
     */
    public static class RowViewBuilder implements WmiViewBuilder {
        public WmiView createView(WmiModel model, WmiMathDocumentView view) {
            return new WmiRowView(model, view);
        }
    }

    /**
     * Returns the shared ink controller for the canvas-type models.
     */
    private class InkControllerBuilder implements WmiControllerBuilder {

        public WmiController createController() {
            // Reads the field at call time and returns the one controller built in the
            // constructor, so all canvas-like views share its state.
            return PenViewFactory.this.inkController;
        }
    }

}
