package app.view;

import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;

import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.util.DoubleList;

/**
 * The zoomed view mode (mode 0): the view is fitted to one item (or to the level when there is
 * none) and then keeps the zoom and pan the user gives it.
 */
public class ZoomViewState extends AnimatedView {
	private final Selectable focus;

	/**
	 * @param painter the painter of the view, or null for the canvas's own
	 * @param focus the item to fit to, or null for the whole level
	 */
	public ZoomViewState(Painter painter, PlanCanvas canvas, Selectable focus, Project project) {
		super(canvas, project, painter != null ? painter : canvas.getPainter());
		this.focus = focus;
		setModel(focus);
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public BoundingBox beginFrame(boolean withWallDimensions) {
		Level level = project.getCurrentLevel();
		if (focus == null || level == null) return super.beginFrame(false);
		// The focus's outline points; Double.MAX_VALUE entries mark contours, not points.
		DoubleList points = new DoubleList();
		focus.collectPoints(project, level, getTransform(), points);
		BoundingBox bounds = new BoundingBox();
		for (int i = 0; i + 1 < points.size(); ) {
			double x = points.get(i++);
			if (x == -Double.MAX_VALUE) continue;
			if (x == Double.MAX_VALUE) x = points.get(i++);
			if (i >= points.size()) break;
			bounds.include(x, points.get(i++));
		}
		return bounds.isEmpty() ? super.beginFrame(false) : bounds;
	}
}
