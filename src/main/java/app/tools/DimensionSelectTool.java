/*
 * Modal tool for editing one existing dimension by dragging its handles. handleSelection puts a
 * reselect action in slot 0, selects markerB and, when snapping is on, builds the snap context.
 * isHitAt then picks a drag handler when the press lands on markerB or markerC. canStretch feeds
 * pointer positions to that handler and shows its overlay. Presses on empty space and checkRoomHit
 * clear the handler so the inherited behaviour applies.
 */
package app.tools;

import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Point;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.Solver;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.VertexHandle;
import app.drawing.GraphicsSurface;

public final class DimensionSelectTool extends PointerTool {
	private final Dimension dimension;
	/**
	 * Set by isHitAt and cleared by checkRoomHit or by a press on empty space; while it is
	 * non-null, canStretch routes moves to it.
	 */
	private Solver activeDrag;
	/**
	 * Null when snapping was off at handleSelection; the drag handler is then built with no
	 * tracer.
	 */
	private RayTracer helperContext;
	private final Action.ToolFilterBase selectionFilter;

	private static Solver createDragHandler(Dimension dimension, RayTracer tracer) {
		// The solver holds no saved state, so applyPosition receives null and markerB is moved to
		// the solved point.
		return new Solver(null, tracer) {
			@Override
			protected void applyPosition(Object state, double x, double y) {
				this.dragTo((Void)state, x, y);
			}

			protected void dragTo(Void state, double x, double y) {
				dimension.markerB.moveTo(state, x, y);
			}
		};
	}

	public DimensionSelectTool(Dimension dimension) {
		this.dimension = dimension;
		this.selectionFilter = new DimensionSelectTool.DimensionFilter(dimension);
	}

	@Override
	public boolean isHitAt(Project project, Level level, PlanCanvas canvas, double x, double y, int screenX, int screenY) {
		// Asks the canvas what lies under the press; if nothing is there, any drag is dropped and
		// the parent's hit test is used.
		Action hit = canvas.createTooltip(screenX, screenY, Action.ToolEvent.PRESS, null);
		if (hit == null) {
			this.activeDrag = null;
			return super.isHitAt(project, level, canvas, x, y, screenX, screenY);
		} else {
			Selectable target = hit.target;
			// A hit on something other than a VertexHandle leaves activeDrag as it was; any hit
			// returns false.
			if (target instanceof VertexHandle) {
				VertexHandle handle = (VertexHandle)target;
				Dimension dimension = this.dimension;
				Solver drag;
				// Only markerB and markerC start a drag; the dimension's other handles clear it.
				if (handle != dimension.markerB && handle != dimension.markerC) {
					drag = null;
				} else {
					drag = createDragHandler(dimension, this.helperContext);
				}

				this.activeDrag = drag;
			}

			return false;
		}
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		actions[0] = Action.create(Action.ActionMode.O, new NullRenderer(), new ActionItem() {
			@Override
			public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
				// The slot-0 action reselects this dimension's action when it is chosen.
				controller.selectAction(Action.forDimension(DimensionSelectTool.this.dimension, 0.0D), true);
				return true;
			}
		});
		canvas.selectItem(this.dimension.markerB, true);
		this.helperContext = project.isSnapEnabled() ? PaintFactory.createMemberPaint(this.dimension, level, project, canvas) : null;
		return false;
	}

	@Override
	public boolean checkRoomHit(PlanController controller, Project project, Level level, PlanCanvas canvas, double x, double y) {
		this.activeDrag = null;
		return super.checkRoomHit(controller, project, level, canvas, x, y);
	}

	@Override
	public boolean isModal() {
		return true;
	}

	@Override
	public EditorTool.FinishState finishStep(Project project, Level level, PlanCanvas canvas, PlanController controller, Action action) {
		return EditorTool.FinishState.NOTFINISHED_HANDLED;
	}

	@Override
	public boolean canStretch(Project project, Level level, PlanCanvas canvas, double x, double y, int screenX, int screenY) {
		if (this.activeDrag == null) {
			return super.canStretch(project, level, canvas, x, y, screenX, screenY);
		} else {
			// Solves the pointer position through the drag handler, shows the returned overlay and
			// requests a redraw, skipping the parent's stretch handling.
			Point overlay = this.activeDrag.solveAt(x, y, canvas.viewBounds);
			canvas.setOverlay(overlay);
			canvas.requestRedraw(false);
			return false;
		}
	}

	@Override
	public boolean paintOverlay(GraphicsSurface surface, ViewTransform transform, Painter painter) {
		this.dimension.drawHandles(surface);
		return true;
	}

	@Override
	public boolean usesGrid() {
		return true;
	}

	@Override
	public int getLayer() {
		return 2131886268;
	}

	@Override
	public int getPriority() {
		return 2131230917;
	}

	@Override
	public Action.ToolFilterBase getCursorStyle() {
		return this.selectionFilter;
	}

	@Override
	public Action.ActionMode[] getFilter() {
		return new Action.ActionMode[]{Action.ActionMode.O};
	}

	/**
	 * Matches only handles whose owner is this tool's dimension; it is returned as the cursor
	 * style.
	 */
	private static class DimensionFilter extends Action.ToolFilterBase {
		private final Dimension target;

		private DimensionFilter(Dimension target) {
			this.target = target;
		}

		@Override
		public boolean matches(VertexHandle handle) {
			return handle.owner == this.target;
		}
	}
}
