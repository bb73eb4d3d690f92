/*
 * Implements a pen-canvas tool that selects strokes and moves them with the mouse or the arrow
 * keys. Pressing on a stroke selects it (Shift toggles it) and arms a move, and dragging then
 * shifts the selected stroke views for preview. Releasing replaces each stroke model with a
 * translated copy in one model update, and a pending handler rebuilds the selection from the new
 * models. Pressing on empty canvas clears the selection instead, and dragging draws a marquee
 * rectangle that reselects every stroke it intersects. The press point, the move flag and the
 * stroke under the pointer are shared between the listeners.
 */
package com.tallezo.pen.controller.pentool;

import com.tallezo.mathdoc.controller.WmiAbstractViewFactory;
import com.tallezo.mathdoc.controller.WmiDefaultKeyListener;
import com.tallezo.mathdoc.controller.graphics2d.G2DDrawingTool;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiAggregateSelection;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionUpdateHandler;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.pen.controller.PenDrawingContext;
import com.tallezo.pen.model.PenCanvasModel;
import com.tallezo.pen.model.PenStrokeModel;
import com.tallezo.pen.util.PenStrokeUtil;
import com.tallezo.pen.view.PenCanvasView;
import com.tallezo.pen.view.PenStrokeView;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PenSelectionTool extends PenTool
{
	/**
	 * Each listener is created once per tool, so the getters keep returning the same instances.
	 */
	private SelectionToolMouseListener mouseListener = new SelectionToolMouseListener();
	private SelectionToolMotionListener motionListener = new SelectionToolMotionListener();
	private SelectionToolKeyListener keyListener = new SelectionToolKeyListener();

	/**
	 * Press coordinates in canvas space; reset to -1 on release. Drag and commit offsets are
	 * measured from this point, and the key listener sets them to 0 so the offset equals the arrow
	 * direction.
	 */
	private int mouseDownX = -1;
	private int mouseDownY = -1;
	/**
	 * True only while a press that began on a stroke is active; it makes a drag move the selection
	 * instead of drawing a marquee.
	 */
	private boolean moveSelection = false;

    /**
     * Stroke currently under the pointer, refreshed on press, move and after a commit;
     * createCursor reads it.
     */
    private PenStrokeView viewUnderMouse = null;
    /**
     * Lets the key listener ignore arrow keys while a mouse button is held, so a keyboard nudge
     * cannot interleave with a drag.
     */
    private boolean mouseDown = false;

    public PenSelectionTool(PenDrawingContext context)
	{
		super(context);
	}

	public int getIdentifier()
	{
		return 3;
	}

	public KeyListener getKeyListener()
	{
		return this.keyListener;
	}

	public MouseListener getMouseListener()
	{
		return this.mouseListener;
	}

	public MouseMotionListener getMouseMotionListener()
	{
		return this.motionListener;
	}

	public MouseWheelListener getMouseWheelListener()
	{
		return null;
	}

	public Cursor createCursor()
	{
		Cursor cursor = null;

		// Hovering a stroke shows a move cursor to signal that a press there will drag it;
		// anywhere else shows a crosshair for marquee selection.
		if (viewUnderMouse != null) {
			cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
		else {
			cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		}

		return cursor;
	}

	private void mouseDownOnCanvas(PenCanvasView canvasView, MouseEvent event)
	{
		WmiMathDocumentView docView = canvasView.getDocumentView();
		// Routing later drag events to the canvas view keeps the marquee tracking even when the
		// pointer leaves the canvas.
		docView.getMouseListener().setMouseDragView(canvasView);
		docView.setSelection(null);
		((PenDrawingContext) this.getDrawingContext()).dispatchSelectionStarted(event);
	}

	/**
	 * Builds the marquee from the press point to the current point, clamped to the canvas, then
	 * reselects against it. For example, a press at (50,40) and a drag to (-10,70) gives x1=-10,
	 * so deltaX becomes 50 and x1 becomes 0, producing a rectangle at (0,40) sized 50x30. On a
	 * canvas 200 wide, a press at x=150 and a drag to x=250 gives deltaX=100, which is cut to 50.
	 */
	private boolean marqueeSelect(PenCanvasView canvasView, MouseEvent event)
	{
		int x1 = Math.min(mouseDownX, event.getX());
		int y1 = Math.min(mouseDownY, event.getY());
		int deltaX = Math.abs(event.getX() - mouseDownX);
		int deltaY = Math.abs(event.getY() - mouseDownY);

		if (x1 < 0) {
			deltaX = mouseDownX;
			x1 = 0;
		}
		if (y1 < 0) {
			deltaY = mouseDownY;
			y1 = 0;
		}

		if (x1 + deltaX > canvasView.getWidth()) {
			deltaX = canvasView.getWidth() - x1;
		}
		if (y1 + deltaY > canvasView.getHeight()) {
			deltaY = canvasView.getHeight() - y1;
		}

		Rectangle selectedRect = new Rectangle(x1, y1, deltaX, deltaY);
		boolean needsRepainting = this.handleSelectionShapeChanged(canvasView, selectedRect);
		((PenDrawingContext) this.getDrawingContext()).dispatchSelectionShapeChanged(event, selectedRect);

		return needsRepainting;
	}

    /**
     * Rebuilds the selection from scratch for the given shape, reusing the current aggregate
     * selection after clearing it when one exists. Strokes are searched in the stroke layer and
     * then the highlight layer, under a read lock. An empty result sets the selection to null
     * instead of leaving an empty aggregate. The result is true if either layer matched; it stays
     * at its initial true if the read lock fails.
     */
    private boolean handleSelectionShapeChanged(PenCanvasView canvasView, Shape shape)
    {
		WmiMathDocumentView docView = canvasView.getDocumentView();
		WmiSelection selection = docView.getSelection();
		WmiAggregateSelection aggregateSelection = null;
        boolean needsRepainting = true;

		if (selection instanceof WmiAggregateSelection) {
			aggregateSelection = (WmiAggregateSelection) selection;
			aggregateSelection.clear();
		}
		else {
			aggregateSelection = this.createSelection(docView);
		}

		try {
			WmiModelLock.readLock(canvasView.getModel(), true);
        	needsRepainting = this.findIntersectingViews(canvasView.getCompositeLayer(PenCanvasModel.STROKE_LAYER), shape, aggregateSelection);
            // The |= keeps a match from the stroke layer from being overwritten by a miss in the
            // highlight layer.
            needsRepainting |= this.findIntersectingViews(canvasView.getCompositeLayer(PenCanvasModel.HILITE_LAYER), shape, aggregateSelection);
		}
		catch (WmiNoReadAccessException e) {
			// Print the trace so the problem can be tracked down.
			e.printStackTrace();
		}
		finally {
			WmiModelLock.readUnlock(canvasView.getModel());
		}

		// An empty marquee clears the selection entirely.
		if (aggregateSelection.getViewCount() > 0) {
			docView.setSelection(aggregateSelection);
		}
		else {
			docView.setSelection(null);
		}

        return needsRepainting;
    }

	/**
	 * Recurses depth-first through nested composite views, adding every stroke view whose model
	 * intersects the shape. The shape is cast to Rectangle, so callers must pass a Rectangle, as
	 * marqueeSelect does. It returns true if this subtree added at least one stroke.
	 */
	private boolean findIntersectingViews(WmiCompositeView compositeView, Shape shape, WmiAggregateSelection aggSelection) throws WmiNoReadAccessException
	{
        boolean foundSelection = false;
		WmiView childView;

		for (int i = 0; i < compositeView.getChildCount(); i++) {
			childView = compositeView.getChild(i);
			if (childView instanceof PenStrokeView) {
				if (PenStrokeUtil.strokeIntersectsRectangle((PenStrokeModel) childView.getModel(), (Rectangle) shape)) {
					aggSelection.add(childView);
                    foundSelection = true;
				}
			}
			else if (childView instanceof WmiCompositeView) {
				if (this.findIntersectingViews((WmiCompositeView) childView, shape, aggSelection)) {
                    foundSelection = true;
                }
			}
		}

        return foundSelection;
	}

	/**
	 * Asks the document's view factory for an aggregate selection, passing null for its initial
	 * models.
	 */
	protected WmiAggregateSelection createSelection(WmiMathDocumentView docView)
	{
		return (WmiAggregateSelection) ((WmiAbstractViewFactory) docView.getViewFactory()).createAggregateSelection(null);
	}

	/**
	 * Arms a move, then updates the selection. With Shift held and an aggregate selection present,
	 * the stroke's membership is toggled; contains returning 0 means it is absent. Without Shift,
	 * a stroke that is not yet selected replaces the whole selection. Pressing on an already
	 * selected stroke keeps the selection, so a following drag moves the whole group.
	 */
	private void mouseDownOnStroke(PenStrokeView strokeView, MouseEvent event)
	{
		WmiMathDocumentView docView = strokeView.getDocumentView();
		WmiSelection selection = docView.getSelection();
		this.moveSelection = true;

		if (event.isShiftDown() && selection instanceof WmiAggregateSelection) {
			if (selection.contains(strokeView) == 0) {
				((WmiAggregateSelection) selection).add(strokeView);
			}
			else {
				((WmiAggregateSelection) selection).remove(strokeView);
			}
		}
		else if (selection == null || selection.contains(strokeView) == 0) {
			WmiAggregateSelection newSelection = this.createSelection(docView);
			newSelection.add(strokeView);
			docView.setSelection(newSelection);
			docView.repaint();
		}

	}

	/**
	 * Gets the PenStrokeView under mouse location x, y
	 * @param canvasView
	 * @param x
	 * @param y
	 * @return PenStrokeView under mouse, null if there is none
	 */
    private PenStrokeView getStrokeUnderMouse(PenCanvasView canvasView, int x, int y)
	{
		PenStrokeView underMouseStroke = null;

		try {
			WmiModelLock.readLock(canvasView.getModel(), true);
            // The stroke layer is checked first, so a stroke there wins over a highlight stroke at
            // the same point.
            underMouseStroke = PenStrokeUtil.getStrokeAtPoint(canvasView.getCompositeLayer(PenCanvasModel.STROKE_LAYER), x, y);
            if (underMouseStroke == null) {
                underMouseStroke = PenStrokeUtil.getStrokeAtPoint(canvasView.getCompositeLayer(PenCanvasModel.HILITE_LAYER), x, y);
            }
		}
		catch (WmiNoReadAccessException e) {
			// Print the trace so it can be analyzed in the field.
			e.printStackTrace();
		}
		finally {
			WmiModelLock.readUnlock(canvasView.getModel());
		}

		return underMouseStroke;
	}

	private class SelectionToolMouseListener extends G2DDrawingTool.DrawingToolMouseListener {

		private SelectionToolMouseListener()
		{
			super(PenSelectionTool.this);
		}

        public void mousePressed(MouseEvent event)
		{
			super.mousePressed(event);
            mouseDown = true;
			WmiView strokeView = (WmiView) event.getSource();
			// Cleared before the hit test so that only mouseDownOnStroke can arm a move for this
			// press.
			moveSelection = false;
			if (strokeView instanceof PenCanvasView) {
				captureMouse(strokeView);
				PenCanvasView penCanvasView = (PenCanvasView) strokeView;
				penCanvasView.setPositionMarker(0);
                viewUnderMouse = getStrokeUnderMouse(penCanvasView, event.getX(), event.getY());

				if (viewUnderMouse != null) {
					mouseDownOnStroke(viewUnderMouse, event);
				}
				else {
					mouseDownOnCanvas(penCanvasView, event);
				}
			}

			// The press point is recorded after the selection handling, so both the drag preview
			// and the commit measure from here.
			mouseDownX = event.getX();
			mouseDownY = event.getY();
			event.consume();
        }

        public void mouseReleased(MouseEvent event)
		{
            mouseDown = false;
			WmiView strokeView = (WmiView) event.getSource();
			// Commits only a move that began on a stroke. The release point is clamped into the
			// canvas, so the stroke cannot be dropped outside it.
			if (moveSelection && strokeView instanceof PenCanvasView) {
				PenCanvasView canvasView = (PenCanvasView) strokeView;
				commitMovedSelection(canvasView, Math.min(Math.max(event.getX(), 0), canvasView.getWidth()),
						Math.min(Math.max(event.getY(), 0), canvasView.getHeight()));
			}
			mouseDownX = -1;
			mouseDownY = -1;
			((PenDrawingContext) getDrawingContext()).dispatchSelectionFinished(event);
			event.consume();
        }

		public void mouseClicked(MouseEvent event)
		{
			// Should be consumed but not processed
			event.consume();
		}

		public void mouseEntered(MouseEvent event)
		{
			WmiView view = (WmiView) event.getSource();
			WmiMathDocumentView docView = view.getDocumentView();
            if (docView != null) {
                docView.setCursor(Cursor.getDefaultCursor());
			}
        }
    }

	private class SelectionToolMotionListener extends G2DDrawingTool.DrawingToolMotionListener
	{
		/**
		 * Refreshes the hovered stroke before delegating to the base listener, so the hover state
		 * is current when it runs.
		 */
		public void mouseMoved(MouseEvent event) {
			WmiView strokeView = (WmiView) event.getSource();
			if (strokeView instanceof PenCanvasView) {
				PenCanvasView penCanvasView = (PenCanvasView) strokeView;
                viewUnderMouse = getStrokeUnderMouse(penCanvasView, event.getX(), event.getY());
			}

			super.mouseMoved(event);
		}

		public void mouseDragged(MouseEvent event)
		{
			PenCanvasView canvasView = null;

			if (event.getSource() instanceof PenCanvasView) {
				canvasView = (PenCanvasView) event.getSource();
				// The choice between moving and marquee selection depends only on where the press
				// started, not on what lies under the pointer now.
				if (moveSelection) {
					moveSelection(canvasView, event.getX(), event.getY());
				}
				else {
					marqueeSelect(canvasView, event);
				}
			}
			event.consume();
		}

		private SelectionToolMotionListener()
		{
			super(PenSelectionTool.this);
		}
	}

	/**
	 * Preview only: each selected stroke view is translated by the clamped pointer position minus
	 * the press point, and the document is repainted. The model is unchanged until
	 * commitMovedSelection. Every element of an aggregate selection is assumed to be a
	 * PenStrokeView.
	 */
	private void moveSelection(PenCanvasView view, int x, int y)
	{
		x = Math.min(Math.max(x, 0), view.getWidth());
		y = Math.min(Math.max(y, 0), view.getHeight());
		WmiMathDocumentView docView = view.getDocumentView();
		WmiSelection selection = docView.getSelection();

		if (selection instanceof WmiAggregateSelection) {
			Iterator i = ((WmiAggregateSelection) selection).getViewIterator();
			while (i.hasNext()) {
				PenStrokeView strokeView = (PenStrokeView) i.next();
				strokeView.translate(x - mouseDownX, y - mouseDownY);
			}
			docView.repaint();
		}
	}

	/**
	 * Applies the move to the model under a write lock. Each selected stroke model is replaced at
	 * its own index in its parent by a translated copy, offset by the given point minus the press
	 * point. For example, a press at (10,10) and a release at (25,5) moves each stroke by (15,-5).
	 * The old views stop matching the selection after the update, so the set of new models is
	 * handed to a pending position handler that reselects their views. All replacements are
	 * grouped into a single update.
	 */
	private void commitMovedSelection(PenCanvasView view, int offsetX, int offsetY)
	{
		WmiMathDocumentView docView = view.getDocumentView();
		WmiSelection selection = docView.getSelection();

		if (selection instanceof WmiAggregateSelection) {
			try {
				WmiModelLock.writeLock(docView.getModel(), true);
				Iterator i = ((WmiAggregateSelection) selection).getViewIterator();
				Set movedModelSet = new HashSet();
				while (i.hasNext()) {
					PenStrokeView strokeView = (PenStrokeView) i.next();
					PenStrokeModel strokeModel = (PenStrokeModel) strokeView.getModel();
					PenStrokeModel movedStrokeModel = strokeModel.translateStroke(offsetX - mouseDownX, offsetY - mouseDownY);
					WmiCompositeModel parentComposite = strokeModel.getParent();

                    // Replace the model with a translated model
					parentComposite.replaceChild(movedStrokeModel, parentComposite.indexOf(strokeModel));
					// Collects the replacement models, not the originals, because the selection
					// must be rebuilt from what the model holds after the update.
					movedModelSet.add(movedStrokeModel);
				}

				// After the update, get the strokeviews of the models, so that they still
				// stay selected.
				WmiPositionUpdateHandler selectionHandler = new PenStrokeModelPositionUpdateHandler(docView, movedModelSet);
				docView.setPendingPositionUpdateHandler(selectionHandler);

				((WmiMathDocumentModel) docView.getModel()).update("Move Stroke");

                // After the move, re-check which stroke is under the mouse.
				viewUnderMouse = getStrokeUnderMouse(view, offsetX, offsetY);
			}
			catch (WmiNoReadAccessException e) {
				WmiErrorLog.log(e);
			}
			catch (WmiNoWriteAccessException e) {
				// Not much we can do here. Log the problem
				WmiErrorLog.log(e);
			}
			catch (WmiNoUpdateAccessException e) {
				// There is nothing we can do at this point but log it.
				WmiErrorLog.log(e);
			}
			catch (WmiModelIndexOutOfBoundsException e) {
				// The replace child operation failed.
				WmiErrorLog.log(e);
			}
			finally {
				WmiModelLock.writeUnlock(docView.getModel());
			}
		}
	}

	/**
	 * This class rebuilds the selection after a position update. It keeps track of
	 * the set of models, so that the corresponding views can be selected.
	 *
	 */
	private class PenStrokeModelPositionUpdateHandler implements WmiPositionUpdateHandler
	{
		private WmiMathDocumentView docView;
		private Set selectedModels;

		/**
		 * Creates a PenStrokeModelPositionUpdateHandler that rebuilds selection after
		 * a position update.
		 *
		 * @param docView The document view, this handler needs to set the new selection on
		 * @param selectedModels The corresponding selected models.
		 */
		public PenStrokeModelPositionUpdateHandler(WmiMathDocumentView docView, Set selectedModels)
		{
			this.docView = docView;
			this.selectedModels = selectedModels;
		}

		public void updatePosition() throws WmiNoReadAccessException
		{
			WmiAbstractViewFactory pvf = (WmiAbstractViewFactory) this.docView.getViewFactory();
			WmiSelection pendingSelection = pvf.createAggregateSelection(selectedModels);
			this.docView.setSelection(pendingSelection);
		}
	}

    private class SelectionToolKeyListener extends WmiDefaultKeyListener {
        public void keyPressed(KeyEvent event) {
            if (event.getSource() instanceof PenCanvasView && !mouseDown) {
                WmiMathDocumentView mathDocView = ((WmiView) event.getSource()).getDocumentView();

                if (mathDocView.getSelection() instanceof WmiAggregateSelection) {
                    PenCanvasView canvas = (PenCanvasView) event.getSource();
                    int directionX = 0;
                    int directionY = 0;
                    boolean wasConsumed = true;

                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_DOWN:
                            directionY = 1;
                            break;
                        case KeyEvent.VK_UP:
                            directionY = -1;
                            break;
                        case KeyEvent.VK_RIGHT:
                            directionX = 1;
                            break;
                        case KeyEvent.VK_LEFT:
                            directionX = -1;
                            break;
                        default:
                            wasConsumed = false;
                    }

                    if (directionX != 0 || directionY != 0) {
                        // With the press point at 0, the offset computed in moveSelection and
                        // commitMovedSelection is the arrow direction itself, so each key press
                        // nudges the selection by one pixel. The commit receives the direction
                        // unclamped.
                        mouseDownX = 0;
                        mouseDownY = 0;

                        moveSelection(canvas, directionX, directionY);
                        commitMovedSelection(canvas, directionX, directionY);
                    }

                    if (wasConsumed) {
                        event.consume();
                    }
                }
            }

            // Any key not consumed here, including arrow keys when there is no aggregate
            // selection, falls through to the default key handling.
            if (!event.isConsumed()) {
                super.keyPressed(event);
            }
        }
    }
}
