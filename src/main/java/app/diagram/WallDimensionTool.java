/*
 * Slides a connector along its wall shape. attach measures where the grab point lies along the
 * shape and turns that into a fixed perpendicular pointer offset, which each resolvePosition adds
 * to the pointer before solving. The solver tests three candidates spread across the connector's
 * sample span. It stops once the connector leaves the shape's length or overlaps another connector
 * on the same shape. getPoints reports the point at the grab offset along the shape, moved onto
 * the dimension frame when one is set.
 */
package app.diagram;

import java.util.List;

import annotation.BoundingBox;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Shape;
import app.collision.Solver;
import app.collision.Vector2;
import app.dimension.Dimension;
import app.dimension.Track;
import app.layer.Overlappable;
import app.math.MathUtil;
import app.outline.LineOutline;
import app.outline.Outline;
import app.tools.PreferenceStore;

/**
 * Tool element to move a connector along its wall shape.
 * The pointer is kept at a fixed offset perpendicular to the wall.
 */
public final class WallDimensionTool extends Element {

	/**
	 * A shared scratch point, reused by every attach call to hold the grab coordinates.
	 */
	private static final Point origin = new Point(0.0, 0.0);

	private final Connector wall;
	private final double pointX;
	private final double pointY;
	private final Dimension frame;
	private final Track anchor;
	private double offsetX;
	private double offsetY;
	/**
	 * The grab position along the shape, measured relative to the connector's position.
	 */
	private double labelOffset;
	private Solver drawer;
	private ElementBatch overlay;

	WallDimensionTool(Connector wall, double pointX, double pointY, Dimension frame, Track anchor) {
		this.wall = wall;
		this.pointX = pointX;
		this.pointY = pointY;
		this.frame = frame;
		this.anchor = anchor;
	}


	@Override
	public void update(Level level) {
		// nothing to update
	}


	@Override
	public boolean isHitBy(Overlappable rect, Project project, Level level) {
		final Connector.EdgeSamples attachments = wall.computeSamples(project, level);
		if (attachments.getFirst() == rect
			|| attachments.getSecond() == rect) {
			return true;
		}
		return false;
	}


	@Override
	public double[] getPoints() {
		return computeOutline(labelOffset);
	}


	@Override
	public int getPriority() {
		return -1;
	}


	@Override
	public Element attach(
		Project project,
		ChangeLog changeLog,
		PreferenceStore config
	) {
		overlay = new ElementBatch(project, wall);
		changeLog.addDimension(wall, wall);
		changeLog.addWallArea(overlay);
		Point snappedPoint = wall.getShape().snapTo(origin.setXY(pointX, pointY), false);
		// The offset is the distance from the shape's origin to the snapped point, minus the
		// connector position; for example, a snapped point 80 from the origin with position 50
		// gives 30.
		if (snappedPoint != null) {
			// original offset parallel to wall
			labelOffset = MathUtil.distanceBetween(wall.getShape().getOrigin(), snappedPoint) - wall.getPosition();
		} else {
			labelOffset = 0;
		}
		// Half the thickness minus labelOffset, applied along the shape's perpendicular; for
		// example, thickness 20 and labelOffset 30 give -20.
		double perpDist = (wall.getShape().getThickness() / 2 - labelOffset);
		Vector2 crossVector = wall.getShape().getDirection().perpendicular();
		offsetX = crossVector.unitX * perpDist;
		offsetY = crossVector.unitY * perpDist;

		drawer = createDrawer(
			wall,
			project.isSnapEnabled()
				? PaintFactory.createNodeMarkerPaint(wall, project)
				: null, project
		);
		// Sets the solver's iteration limit to 9 and its enabled flag before returning.
		setState(9, true);
		return this;
	}


	@Override
	public Point resolvePosition(double pointerX, double pointerY, BoundingBox visitor) {
		overlay.release();

		Shape lambda = wall.getShape();
		double startX = lambda.getAngle();
		double startY = lambda.getDepth();
		double deltaX = lambda.getWidth() - startX;
		double deltaY = lambda.getMinX() - startY;
		double len = lambda.getLength();
		// Dividing the shape vector by scale is the same as multiplying it by wLen / len, so the
		// solve starts wLen along the shape. For example, length 200, position 50 and thickness 20
		// give wLen 60, so the solve starts 30% of the way along.
		double wLen = wall.getPosition() + (wall.getShape().getThickness() / 2);
		double scale = len / wLen;

		final Point newPoint = drawer.solve(
			startX + deltaX / scale, startY + deltaY / scale,
			pointerX + offsetX, pointerY + offsetY,
			visitor
		);
		return newPoint;
	}


	@Override
	public void setState(int phase, boolean blocking) {
		drawer.maxIterations = phase;
		drawer.enabled = blocking;
	}


	private static Solver createDrawer(
		final Connector wall,
		RayTracer guard,
		final Project project
	) {
		final Solver solver = new Solver(null, guard) {
			double endY;
			double endX;
			Shape lastEdge = null;

			private void updateOffsets() {
				// The sample offsets are recomputed only when the connector's shape object
				// changes, and each caches half the difference between the first two sample
				// points.
				if (lastEdge != wall.getShape()) {
					final double[] points = wall.computeSamples(project, project.getCurrentLevel()).startPoints;
					endX = (points[0] - points[2])/2;
					endY = (points[1] - points[3])/2;

					lastEdge = wall.getShape();
				}
			}

			@Override
			protected void applyPosition(Object drawing, double deltaX, double deltaY) {
				wall.moveTo(drawing, deltaX, deltaY);
			}

			@Override
			public int candidateCount() {
				return 3;
			}

			@Override
			public double offsetX(int oiPass) {
				updateOffsets();
				// Candidates 0, 1 and 2 get factors -1, 0 and 1; for example, samples at x 10 and
				// 4 give endX 3, so the offsets are -3, 0 and 3.
				return endX * (oiPass - 1);
			}

			@Override
			public double offsetY(int oiPass) {
				updateOffsets();
				return endY * (oiPass - 1);
			}

			@Override
			public Outline createStepper() {
				// The line reads the shape's coordinates on every call, so it always uses the
				// connector's current shape.
				return new LineOutline() {
					@Override
					protected double getX1() {
						return wall.getShape().getAngle();
					}

					@Override
					protected double getX2() {
						return wall.getShape().getWidth();
					}

					@Override
					protected double getY1() {
						return wall.getShape().getDepth();
					}

					@Override
					protected double getY2() {
						return wall.getShape().getMinX();
					}
				};
			}

			@Override
			public boolean isTerminal() {
				if (wall.getPosition() < 0 || wall.getEndOffset() > wall.getShape().getLength()) {
					// connector reaches beyond the wall ends
					return true;
				}

				for (final Connector w : (List<Connector>)wall.getShape().getChildren().items()) {
					if (w != wall) {
						// Coverage is checked in both directions, so containment either way counts
						// as overlap, as well as partial overlap.
						if (w.covers(wall.getPosition()) || w.covers(wall.getEndOffset()) ||
							wall.covers(w.getPosition()) || wall.covers(w.getEndOffset())) {
							// overlaps another connector on the same wall
							return true;
						}
					}
				}

				return false;
			}
		};
		return solver;
	}


	private static final double[] rotatedPoint = new double[2];

	private double[] computeOutline(double edgeRatio) {
		// point on the wall axis at the given offset, mapped onto the dimension frame if one is set
		final Shape edge = wall.getShape();
		final double startX = edge.getAngle();
		final double startY = edge.getDepth();
		final double deltaX = edge.getWidth() - startX;
		final double deltaY = edge.getMinX() - startY;
		final double distance = MathUtil.length(deltaX, deltaY);
		// ratio is the fraction of the shape's length at the position plus the given offset; for
		// example, position 50, offset 30 and length 200 give 0.4.
		final double ratio = (wall.getPosition() + edgeRatio) / distance;

		final double centerX = startX + (deltaX * ratio);
		final double centerY = startY + (ratio * deltaY);
		if (frame == null) {
			// no dimension; don't rotate
			return point(centerX, centerY);
		}

		// The second line starts at the center and runs along (-deltaY, deltaX), perpendicular to
		// the shape, so the result is where that perpendicular meets the frame line through the
		// anchor. The result is written into the shared static array.
		MathUtil.intersectSegments(
			rotatedPoint,
			anchor.startX,
			anchor.startY,
			anchor.startX + (frame.getEndX(0) - frame.getStartX(0)),
			anchor.startY + (frame.getEndY(0) - frame.getStartY(0)),
			centerX,
			centerY,
			centerX - deltaY,
			centerY + deltaX,
			false,
			0);
		return rotatedPoint;
	}
}
