/*
 * Lets a subclass drag one item by supplying a shape, a snap filter, an anchor point and a stop
 * test. attach wires these into an anonymous Solver whose hooks call back into the subclass, and
 * resolvePosition runs that solver for each pointer position. attach has to run first, because
 * drawer stays null until then. Before every solve the overlay batch is released and each child
 * tracker's bounds are reset, so each solve starts from cleared state.
 */
package app.diagram;

import java.util.Collection;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.Solver;
import app.layer.Overlappable;
import app.outline.Outline;
import app.tools.PreferenceStore;

/**
 * Drag tool for items of one selectable kind.
 */
public abstract class AbstractDragTool extends Element {

	/** Kind that moves the dragged item */
	private final Selectable.PlanListener kind;
	/** Payload handed to the solver */
	private final Object payload;
	private final ElementBatch overlay;
	private final Collection<BoundsTracker> children;
	/**
	 * Null until attach runs; subclasses can read it once it exists.
	 */
	protected Solver drawer;

	/**
	 * Create drag tool.
	 * @param kind kind that moves the dragged item
	 * @param payload payload handed to the solver
	 * @param overlay batch released before each solve
	 * @param children trackers reset before each solve
	 */
	public AbstractDragTool(Selectable.PlanListener kind, Object payload, ElementBatch overlay, Collection<BoundsTracker> children) {
		super();
		this.kind = kind;
		this.payload = payload;
		this.overlay = overlay;
		this.children = children;
	}


	@Override
	public boolean isHitBy(Overlappable rect, Project project, Level level) {
		return false;
	}


	@Override
	public double[] getPoints() {
		return null;
	}


	@Override
	public Element attach(
		Project project,
		ChangeLog changeLog,
		PreferenceStore config
	) {
		for (final BoundsTracker dw : children) {
			changeLog.addDoors(dw);
		}
		changeLog.addWallArea(overlay);

		// The filter is built for the level that is current at attach time. The project is
		// captured so that isTerminal later asks isActive about that same project.
		drawer = new Solver(payload, createFilter(project, project.getCurrentLevel())) {
			@Override
			public Outline createStepper() {
				return getShape();
			}

			@Override
			public int candidateCount() {
				return getDrawCount();
			}

			@Override
			public double offsetX(int pi) {
				return getOffsetX(pi);
			}

			@Override
			public double offsetY(int pi) {
				return getOffsetY(pi);
			}

			@Override
			public boolean isTerminal() {
				return AbstractDragTool.this.isActive(project);
			}

			@Override
			protected void applyPosition(Object alerter, double offsetX, double offsetY) {
				kind.moveTo(alerter, offsetX, offsetY);
			}
		};

		return this;
	}


	@Override
	public Point resolvePosition(double pointerX, double pointerY, BoundingBox visitor) {
		overlay.release();
		for (final BoundsTracker dw : children) {
			dw.resetBounds();
		}
		return drawer.solve(getAnchorX(), getAnchorY(), pointerX, pointerY, visitor);
	}


	@Override
	public void setState(int mask, boolean value) {
		// do nothing
	}


	protected abstract Outline getShape();
	
	protected abstract RayTracer createFilter(
							Project project,
							Level level);

	protected abstract double getAnchorX();
	
	protected abstract double getAnchorY();
	
	protected abstract boolean isActive(Project project);
	
	/**
	 * The defaults give the solver a single candidate at zero offset, so only the anchor itself is
	 * tested; subclasses override these hooks to test more candidate positions.
	 */
	protected int getDrawCount() {
		return 1;
	}
	
	protected double getOffsetX(int pi) {
		return 0;
	}
	
	protected double getOffsetY(int pi) {
		return 0;
	}
	
}
