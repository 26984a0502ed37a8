/*
 * Resizes a furniture piece by dragging one handle, using a solver that tests two candidate
 * corners of the handle's box against the piece's snap constraints. attach records the level and
 * the preference store, builds the solver from the handle's size at that moment, creates a link
 * resolver only for staircases, and captures the piece's outline for update. Each resolvePosition
 * solves at the pointer and re-applies staircase constraints. It then saves the piece's width and
 * depth as preferences keyed by its command, and drops children of the result that line up with
 * neither handle corner.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.PointUtil;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.Solver;
import app.dimension.Dimension;
import app.dimension.Track;
import app.furniture.Furniture;
import app.furniture.Staircase;
import app.layer.Overlappable;
import app.math.MathUtil;
import app.outline.BoxOutline;
import app.outline.Outline;
import app.shadow.LinkResolver;
import app.shadow.ShadowLayer;
import app.tools.PreferenceStore;

/**
 * Edit tool for symbol, update handle positions.
 */
public class SymbolEditTool extends Element {

	private Solver drawer;
	private LinkResolver symbolRenderer;
	private final Furniture.PieceView target;
	private final Dimension frame;
	private final Track anchor;
	private Level plan;
	private PreferenceStore reporter;
	private double[] symbolPoints;


	public SymbolEditTool(Furniture.PieceView handle, Dimension frame, Track anchor) {
		this.target = handle;
		this.frame = frame;
		this.anchor = anchor;
	}


	private static Solver createDrawer(
		Furniture.PieceView handle,
		RayTracer guard,
		double width,
		double height
	) {
		final double posX = handle.getX1();
		final double posY = handle.getY1();
		final Point opposite = handle.pivot.toPoint();
		// The box spans the handle's two corners and carries the offset from the first corner to
		// the pivot.
		Outline lambda = new BoxOutline(posX, posY, handle.getX2(), handle.getY2(), opposite.x - posX, opposite.y - posY);
		return new Solver(new Furniture.HandleState(handle), guard) {
			@Override
			public Outline createStepper() {
				return lambda;
			}

			@Override
			public int candidateCount() {
				return 2;
			}

			@Override
			public double offsetX(int pi) {
				// Candidate 0 tests the handle's first corner, and candidate 1 tests that corner
				// shifted by the handle size. For example, a handle from (10, 20) to (40, 60)
				// gives offsets (0, 0) and (30, 40), which reaches the second corner.
				return pi == 0 ? 0 : width;
			}

			@Override
			public double offsetY(int pi) {
				return pi == 0 ? 0 : height;
			}

			@Override
			protected void applyPosition(Object alerter, double dx, double dy) {
				handle.dragTo((Furniture.HandleState)alerter, dx, dy);
			}
		};
	}


	/**
	 * Clears the children of the solved point that are aligned with neither
	 * handle corner.
	 *
	 * @param drag currently drawn point
	 */
	private void removeCrossingEdges(Point drag) {
		if (drag.children == null) {
			// nothing to filter
			return;
		}
		final double startX = this.target.getX1();
		final double startY = this.target.getY1();
		final double endX = this.target.getX2();
		final double endY = this.target.getY2();

		for (int i = 0; i < drag.children.length; i++) {
			// A cross product of zero means the child lies on the line through a corner and the
			// solved point. A child on neither line is set to null in place, so the array length
			// does not change.
			if (!MathUtil.isZero(MathUtil.cross(startX, startY, drag.x, drag.y, drag.children[i].getX(), drag.children[i].getY())) &&
				!MathUtil.isZero(MathUtil.cross(endX, endY, drag.x, drag.y, drag.children[i].getX(), drag.children[i].getY()))) {
				drag.children[i] = null;
			}
		}
	}


	@Override
	public void update(Level level) {
		target.getOwner().apply(level, Selectable.ActionType.MOVE_FURNITURE_EDGE);

		// Null only before attach runs.
		if (symbolPoints != null) {
			level.wallLayer.applyMove(target.getOwner(), symbolPoints);
		}
	}


	@Override
	public boolean isHitBy(Overlappable rect, Project project, Level level) {
		return false;
	}


	@Override
	public double[] getPoints() {
		return point(target.getX1(), target.getY1());
	}


	@Override
	public Element attach(
		Project project,
		ChangeLog changeLog,
		PreferenceStore reporter
	) {
		this.plan = project.getCurrentLevel();
		this.reporter = reporter;
		final RayTracer constraint = ShadowLayer.buildListener(target.getOwner(), project, project.getCurrentLevel());
		drawer = createDrawer(
			target,
			constraint, target.getX2() - target.getX1(),
			target.getY2() - target.getY1()
		);
		final Furniture shape = target.getOwner();
		if (shape instanceof Staircase) {
			symbolRenderer = new LinkResolver((Staircase)shape);
		} else {
			symbolRenderer = null;
		}
		symbolPoints = PointUtil.toPoint(target.getOwner());
		return this;
	}


	@Override
	public Point resolvePosition(double pointerX, double pointerY, BoundingBox visitor) {
		final Point newPoint = drawer.solveAt(pointerX, pointerY, visitor);
		if (symbolRenderer != null) {
			target.getOwner().refresh();
			symbolRenderer.applyConstraints(plan, visitor, false);
		}
		// The preferences are written on every call, whether or not the solve returned a point,
		// and only for pieces that have a command name.
		final String name = target.getOwner().getCommand();
		if (name != null) {
			reporter.putFloat("defSymbolWidth:" + name, (float)target.getOwner().getWidth());
			reporter.putFloat("defSymbolHeight:" + name, (float)target.getOwner().getDepth());
		}
		if (newPoint != null) {
			removeCrossingEdges(newPoint);
		}
		return newPoint;
	}


	@Override
	public void setState(int phase, boolean blocking) {
		drawer.maxIterations = phase;
		drawer.enabled = blocking;
	}
}
