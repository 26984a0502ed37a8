/*
 * Snaps a dragged position through one or more offset candidate points traced against a RayTracer,
 * then bisects back toward the previous position until the subclass accepts the result. Subclasses
 * supply the candidate count, offsets, filters, stepper outline and applyPosition; solve drives
 * them in a fixed order and reuses one Point and one Projection array across calls.
 */
package app.collision;

import java.util.Arrays;
import annotation.BoundingBox;
import app.diagram.RayTracer;
import app.diagram.RayTracer.Projection;
import app.math.MathUtil;
import app.outline.Cursor2;
import app.outline.Outline;

public abstract class Solver {
	private static final Acceptor acceptAll = new Acceptor();
	private static final double[] scratch = new double[2];

	protected final RayTracer projection;
	private final Projection[] projections;
	private final Point result = new Point(0, 0);
	private final Object id;
	private ResultListener listener;
	public int maxIterations = 6;
	public boolean enabled = true;
	protected double lastX;
	protected double lastY;
	public boolean dirty = false;
	
	public Solver (Object id, RayTracer projection) {
		this.id = id;
		this.projection = projection;

		// The array size is fixed from candidateCount here, so an override must return the same
		// count on every later call.
		projections = new Projection[candidateCount()];
		for (int i = 0; i < candidateCount(); i++) {
			projections[i] = new Projection();
		}
	}

	public static interface ResultListener {
		void onResult (Object hitObject);
	}

	public static class Acceptor {
		public boolean accepts (int candidate) {
			return true;
		}
	}

	public Outline createStepper () {
		return Cursor2.DEFAULT;
	}
	
	public int candidateCount () {
		return 1;
	}

	public Acceptor filterFor (int candidate) {
		return acceptAll;
	}
	
	public double offsetX (int candidate) {
		return 0;
	}
	
	public double offsetY (int candidate) {
		return 0;
	}
	
	public boolean isTerminal () {
		return false;
	}
	
	/**
	 * The ray for each candidate runs from the previous position to the stepper-snapped current
	 * one; the field lastX keeps the snapped start, while the parameter lastX becomes the legal
	 * bound for bisection.
	 */
	public final Point solve (double lastX, double lastY, double posX, double posY, BoundingBox boundary) {
		double currentX;
		double currentY;
		result.children = null;
		if (result.list != null) {
			result.list.clear();
		}
		Outline shape = createStepper();
		shape.setPosition(result, posX, posY);
		this.lastX = (currentX = result.x);
		this.lastY = (currentY = result.y);
		int candidates = candidateCount();
		if (!enabled || projection == null || candidates <= 0) {
			// Do nothing
		} else if (candidates < 2) {
			Projection projection = projections[0];
			initCandidate(projection, currentX, currentY, 0, currentX - lastX, currentY - lastY);
			this.projection.trace(projection, boundary, filterFor(0), shape);
			currentX = projection.hitX - offsetX(0);
			currentY = projection.hitY - offsetY(0);
			result.x = currentX;
			result.y = currentY;
			result.children = projection.points.toArray(new Positioned[projection.points.size()]);
			if (listener != null) {
				listener.onResult(projection.hitObject);
			}
		} else {
			// When no candidate starts inside the boundary, all candidates are traced; otherwise
			// only those starting inside it are traced.
			boolean movable = false;
			for (int i = 0; i < candidates; i++) {
				if (boundary.contains(currentX + offsetX(i), currentY + offsetY(i))) {
					movable = true;
					break;
				}
			}
			for (int i = 0; i < candidates; i++) {
				Projection projection = projections[i];
				initCandidate(projection, currentX, currentY, i, currentX - lastX, currentY - lastY);
				if (!movable || boundary.contains(projection.hitX, projection.hitY)) {
					this.projection.trace(projection, boundary, filterFor(i), shape);
				}
			}
			// After sorting, the first projection is the preferred hit; the snapped corner below
			// is tried only when it and another candidate both hit barriers.
			Arrays.sort(projections, Projection.ORDER);
			Projection projection = projections[0];
			boolean allow = false;
			if (projection.hitType == 1) {
				double distance1 = projection.hitBarrier.getX2() - projection.hitBarrier.getX1();
				double distance2 = projection.hitBarrier.getY2() - projection.hitBarrier.getY1();
				for (int i = 1; i < projections.length; i++) {
					Projection intersection = projections[i];
					if (intersection.hitType == 1) {
						double offsetX = offsetX(projection.index);
						double moveX1 = projection.hitX - offsetX;
						double offsetY = offsetY(projection.index);
						double moveY1 = projection.hitY - offsetY;
						// The best barrier's direction is cast from where the second candidate
						// would sit, to find where it reaches the second barrier.
						double moveX2 = moveX1 + offsetX(intersection.index);
						double moveY2 = moveY1 + offsetY(intersection.index);
						if (MathUtil.intersectSegments(scratch, moveX2, moveY2, moveX2 + distance1, moveY2 + distance2,
								intersection.hitBarrier.getX1(), intersection.hitBarrier.getY1(),
								intersection.hitBarrier.getX2(), intersection.hitBarrier.getY2(), false, 0)
								&& boundary.contains(scratch[0], scratch[1])) {
							currentX = scratch[0];
							currentY = scratch[1];
							currentX -= offsetX(intersection.index);
							currentY -= offsetY(intersection.index);
							// The corner snap needs the point to be valid for the stepper and the
							// adjusted position to lie within the pick radius of the snapped start.
							// Otherwise the first hit is used.
							if (shape.isValid(scratch[0], scratch[1]) && MathUtil.squaredLength(currentX - this.lastX, currentY - this.lastY) < Project.pickRadiusSquared) {
								// Snap to the corner where both barriers meet
								MathUtil.intersectSegments(scratch, projection.hitBarrier.getX1(), projection.hitBarrier.getY1(), projection.hitBarrier.getX2(), projection.hitBarrier.getY2(),
										intersection.hitBarrier.getX1(), intersection.hitBarrier.getY1(), intersection.hitBarrier.getX2(), intersection.hitBarrier.getY2(),
										false, 0);
								result.x = scratch[0];
								result.y = scratch[1];
								intersection.clear();
								intersection.addEndpoint(scratch[0], scratch[1], intersection.hitBarrier);
								intersection.addEndpoint(scratch[0], scratch[1], projection.hitBarrier);
								result.children = intersection.points.toArray(new Positioned[intersection.points.size()]);
							} else {
								currentX = projection.hitX - offsetX(projection.index);
								currentY = projection.hitY - offsetY(projection.index);
								result.x = projection.hitX;
								result.y = projection.hitY;
								result.children = projection.points.toArray(new Positioned[projection.points.size()]);
							}
							allow = true;
							break;
						}
					}
				}
			}
			// Without a corner snap, result holds the raw hit point while currentX and currentY
			// hold the offset-corrected position.
			if (!allow) {
				currentX = projection.hitX - offsetX(projection.index);
				currentY = projection.hitY - offsetY(projection.index);
				result.x = projection.hitX;
				result.y = projection.hitY;
				result.children = projection.points.toArray(new Positioned[projection.points.size()]);
			}
		}
		double minX = currentX;
		double minY = currentY;
		int iterations = 0;
		boolean illegal;
		// Bisect between the previous position and the rejected one until a legal position is found
		do {
			applyPosition(id, currentX, currentY);
			illegal = isTerminal() || !shape.isInside(result);
			// A legal first attempt returns at once and skips bisection.
			if (iterations == 0) {
				if (!illegal) {
					return result;
				}
			} else if (illegal) {
				minX = currentX;
				minY = currentY;
			} else {
				lastX = currentX;
				lastY = currentY;
			}
			shape.setPosition(result, (lastX + minX) / 2, (lastY + minY) / 2);
			currentX = result.x;
			currentY = result.y;
		} while (++iterations < maxIterations);
		result.setChildren();
		// If the last try was rejected, the last accepted bound, or the original previous position
		// if none was accepted, is applied again.
		if (illegal) {
			applyPosition(id, lastX, lastY);
		}
		return result;
	}
	
	/**
	 * Passing the same point as previous and current gives every candidate a zero-length ray.
	 */
	public final Point solveAt (double posX, double posY, BoundingBox boundary) {
		return solve(posX, posY, posX, posY, boundary);
	}

	/**
	 * Every field a trace reads or writes is reset here, so hits from an earlier solve never carry
	 * over.
	 */
	private final void initCandidate (Projection projection, double posX, double posY, int index, double rayX, double rayY) {
		projection.hitX = posX + offsetX(index);
		projection.hitY = posY + offsetY(index);
		projection.extentX = rayX;
		projection.extentY = rayY;
		projection.hitType = 0;
		projection.index = index;
		projection.hitDistance = Double.MAX_VALUE;
		projection.hitObject = null;
	}
	
	protected abstract void applyPosition (Object id, double posX, double posY);
	
	public void setListener (ResultListener listener) {
		this.listener = listener;
	}
}
