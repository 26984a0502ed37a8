/*
 * Modal drag of a single VertexHandle at index 0 or 3. handleSelection builds a solver that moves
 * the handle, with a snap tracer when snapping is on. Each onDrag solves the pointer position,
 * shows the resulting overlay and redraws.
 */
package app.tools;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Solver;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.dimension.VertexHandle;

public final class EdgeTool extends DragAction {
	private final VertexHandle target;
	private Solver dragHandler;

	private static Solver createDragHandler(VertexHandle handle, RayTracer tracer) {
		// No state is saved, so moveTo receives null.
		return new Solver(null, tracer) {
			@Override
			protected void applyPosition(Object state, double x, double y) {
				this.moveTo((Void)state, x, y);
			}

			protected void moveTo(Void state, double x, double y) {
				handle.moveTo(state, x, y);
			}
		};
	}

	public EdgeTool(VertexHandle target, Point start) {
		// The drag starts from the handle's first point. Any index other than 0 or 3 is rejected
		// with IllegalArgumentException after the superclass has been constructed.
		super(start, target.getX1(), target.getY1());
		if (target.index != 0 && target.index != 3) {
			throw new IllegalArgumentException();
		} else {
			this.target = target;
		}
	}

	@Override
	public boolean handleSelection(PlanController controller, Project project, Level level, PlanCanvas canvas, Action[] actions) {
		this.dragHandler = createDragHandler(this.target, project.isSnapEnabled() ? PaintFactory.createWayNodesPaint(this.target, level) : null);
		return false;
	}

	@Override
	protected boolean onDragStart(PlanController controller, Project project, Level level, PlanCanvas canvas) {
		canvas.requestRedraw(true);
		return true;
	}

	@Override
	public void onDrag(Project project, Level level, PlanCanvas canvas, double x, double y) {
		Point overlay = this.dragHandler.solveAt(x, y, canvas.viewBounds);
		canvas.setOverlay(overlay);
		canvas.requestRedraw(false);
	}

	@Override
	public boolean isModal() {
		return true;
	}
}
