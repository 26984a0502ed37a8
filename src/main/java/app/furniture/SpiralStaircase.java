/*
 * Models a spiral staircase placed in a plan. It turns the sweep angle, the footprint width and
 * the tread width into a list of unit step directions. That list feeds the cached plan contour,
 * the DXF line export and the plan outlines. The same step count drives the 3D treads, the central
 * cylinder and the railings. The scratch points labelPoint, pointA and pointB are overwritten by
 * each method that uses them. The symbols and cachedLines caches are cleared whenever the size or
 * the properties change, so they are rebuilt from current values.
 */
package app.furniture;

import app.drawing.GraphicsSurface.LayerKind;
import app.drawing.Resources2;
import app.export.dxf.LineListElement;
import app.form.PropertyType;
import app.form.Formula.FormattedRange;
import app.form.Formula.Identity;
import app.form.Formula.NumericRange;
import app.form.Widget;
import app.math.MathUtil;
import app.math.ClipperUtils;
import app.collision.Level;
import app.collision.Selectable.ActionType;
import app.collision.ConstraintBuilder;
import app.collision.Project;
import annotation.CachedGeometry;
import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.geometry.Contour;
import app.tools.PlanController;
import app.util.DoubleList;
import com.google.android.gms.ads.mediation.rtb.Bc.dUjMkKhTNaSML;
import com.google.android.gms.appset.ads.gcYSz;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.constants5.cAHZG;

final class SpiralStaircase extends Furniture implements Placeable {

	/**
	 * A loaded value of zero is replaced by this default, and getInnerRadius falls back to a
	 * smaller radius when the footprint is too narrow for it.
	 */
	private double columnRadius = 10;

	/**
	 * Held in radians. It is saved raw under "rot" and edited in degrees; 450° is one and a
	 * quarter turns.
	 */
	private double angle = Math.toRadians(450);
	private double treadWidth = 20;
	private double headroom = 204;

	private boolean hasColumn = false;
	/**
	 * Exposed through point indices 10 and above by setPoint and getPointIndex, and saved only
	 * when it differs from this default.
	 */
	private int colour = 0xDEE5C3;
	private boolean hideOnUpper = false;
	private boolean railLeft = true;
	private boolean railRight = true;
	private double railingHeight = 100;

	/**
	 * Null means stale: getDxfElement rebuilds it lazily, and reset and the size handlers drop it.
	 */
	private LineListElement cachedLines;

	private final CachedGeometry symbols = new CachedGeometry(LayerKind.SYMBOLS) {
		@Override
		protected void rebuild(final Contour contour) {
			// An empty list leaves both loops idle, so start's value of -2 is never read.
			var points = getStepPoints();

			final int dir;
			final int start, end;
			final double r = getInnerRadius();

			// Mirroring flips the walk direction, which keeps the polygon's winding consistent
			// when the staircase is reversed.
			if (isReversedX())
				dir = 2;
			else
				dir = -2;

			if (isReversedX())
				start = 0;
			else
				start = points.size() - 2;

			if (isReversedX())
				end = points.size() - 2;
			else
				end = 0;

			// First pass walks the outer rim, mapping each unit direction from [-1,1] to the
			// fractional range [0,1].
			for (int i = 0, k = start; i < points.size(); i += 2, k += dir) {
				setPoint(labelPoint, 0, 0, points.get(k) * 0.5 + 0.5, 0, 0, points.get(k + 1) * 0.5 + 0.5);
				var s = labelPoint.toPoint();
				contour.add(ClipperUtils.newPointWithFlags(s.x, s.y, getPointIndex(0), 0));
			}

			// Second pass walks the inner radius in the opposite order, so the rim and inner ring
			// join into one closed band.
			for (int i = 0, k = end; i < points.size(); i += 2, k -= dir) {
				setPoint(labelPoint, points.get(k) * r, 0, 0.5, points.get(k + 1) * r, 0, 0.5);
				var s = labelPoint.toPoint();
				contour.add(ClipperUtils.newPointWithFlags(s.x, s.y, getPointIndex(0), 0));
			}

			ConstraintBuilder.propagateLinks(contour);

		}
	};

	SpiralStaircase(final int id) {
		super(id);
	}

	/**
	 * Draws one railing as a helix of short strip segments, each rotated and lifted a little
	 * further than the last. Example: height 250, radius 90 and angle 450° give round(7.854·90/10)
	 * = 71 segments, each 6.34° apart and 3.52 higher.
	 */
	private void buildRailStrip(final RenderContext ctx, final MatrixStack stack, final double height, final double radius,
		final double width, final double h) {
		ctx.outerStrip.setWidth(width);
		ctx.outerStrip.setDepth(width);
		ctx.outerStrip.setHeight(h);

		// Roughly one segment per 10 units of arc length, with at least one.
		var steps = (int) Math.round(angle * radius / 10);

		if (steps == 0) steps = 1;

		final var ang1 = Math.toDegrees(angle / steps);
		final var h1 = height / steps;
		// Rise per unit of arc, height/(radius·angle), times half the width. Shearing control
		// points 2,3 and 6,7 by ±xknot tilts each segment to follow the slope.
		final var xknot = height / radius / angle * width / 2;

		ctx.outerStrip.setControlPoint(0, xknot, 0, 2);
		ctx.outerStrip.setControlPoint(0, xknot, 0, 3);

		ctx.outerStrip.setControlPoint(0, -xknot, 0, 6);
		ctx.outerStrip.setControlPoint(0, -xknot, 0, 7);

		// Starts half a step in, so segments sit centred on their slice of the sweep.
		var ang = -ang1 / 2;
		var h2 = h1 / 2;

		for (var i = 0; i < steps; i++) {
			ctx.outerStrip.render(stack.copyTop().alignTop(h2).rotate(ang, 0, 1, 0).translate(radius, 0, 0));
			h2 += h1;
			ang -= ang1;
		}
	}

	/**
	 * Renders steps wedge-shaped blocks around the axis. The depth is the chord at the outer
	 * radius, and control points pull the inner edge in by offsX to the inner radius. overFront ≤
	 * 0 draws full treads one step height thick. A positive overFront draws thin slanted pieces
	 * that are overFront thick and lifted by overBack.
	 */
	private void buildTreads(final RenderContext ctx, final MatrixStack stack, final double height,
		final double inner, final double outer, final int steps, final double overFront, double overBack) {
		final var angT = Math.toDegrees(angle / steps);
		final var heightT = height / steps;

		final var width = Math.sin(angle / steps / 2) * outer * 2;
		final var offsX = Math.sin(angle / steps / 2) * (outer - inner);

		final var x = Math.cos(angle / steps / 2) * inner;

		// The strip keeps its control points between calls, so a later call sees whatever this one
		// left set.
		stack.setBounds(ctx.outerStrip);

		ctx.outerStrip.setWidth(Math.cos(angle / steps / 2) * outer);
		ctx.outerStrip.setDepth(width);
		ctx.outerStrip.setHeight(overFront <= 0 ? heightT : overFront);

		ctx.outerStrip.setControlPoint(x, 0, -offsX, 2);
		ctx.outerStrip.setControlPoint(x, 0, -offsX, 0);
		ctx.outerStrip.setControlPoint(x, 0, offsX, 6);
		ctx.outerStrip.setControlPoint(x, 0, offsX, 4);

		// Dropping the back points by one step height turns each thin piece into a ramp that
		// matches the rise.
		if (overFront > 0) {
			// lower the back control points by one step height
			ctx.outerStrip.setControlPoint(x, -heightT, offsX, 4);
			ctx.outerStrip.setControlPoint(0, -heightT, 0, 5);
			ctx.outerStrip.setControlPoint(x, -heightT, offsX, 6);
			ctx.outerStrip.setControlPoint(0, -heightT, 0, 7);
			overBack += heightT;
		}

		var h = overBack;
		var ang = -angT / 2;
		var h1 = 0.0;

		ctx.outerStrip.setEdge(false, 0);

		for (var i = 0; i < steps; i++) {
			// Only the final piece gets an edge flag.
			if (i == steps - 1) ctx.outerStrip.setEdge(true, 0);

			ctx.outerStrip.render(stack.copyTop().alignTop(h1 + h).rotateY(ang, 0, 0)
				.translate(ctx.outerStrip.getExtentX() / 2, 0, 0));
			h1 += heightT;
			ang -= angT;

			// The first tread keeps a flat back, and every later tread is sloped down by one rise
			// at the back.
			if (i == 0 && overFront < 0) {
				// after the first step, lower the back control points by one step height
				ctx.outerStrip.setControlPoint(x, -heightT, offsX, 4);
				ctx.outerStrip.setControlPoint(0, -heightT, 0, 5);
			}
		}
	}

	/**
	 * Places an arrow head at the start of the run. labelPoint sits on the given radius along the
	 * first direction, and pointA and pointB sit 15 units further along the walking direction and
	 * 10 to either side. The walking direction is the normalised difference between the first two
	 * unit directions.
	 */
	private void buildNewel(final double angX1, final double angY1, final double angX2, final double angY2,
		final double r) {
		final var dx = angX2 - angX1;
		final var dy = angY2 - angY1;

		final var len = MathUtil.length(dx, dy);
		final var dirX = dx / len;
		final var dirY = dy / len;

		final var x = angX1 * r;
		final var y = angY1 * r;

		setPoint(labelPoint, x, 0, 0.5, y, 0, 0.5);
		setPoint(pointA, x + dirX * 15 - dirY * 10, 0, 0.5, y + dirY * 15 + dirX * 10, 0, 0.5);
		setPoint(pointB, x + dirX * 15 + dirY * 10, 0, 0.5, y + dirY * 15 - dirX * 10, 0, 0.5);
	}

	@Override
	public CachedGeometry getGeometry() {
		return symbols;
	}

	@Override
	public void reset() {
		super.reset();

		symbols.invalidate();
		cachedLines = null;
	}

	@Override
	public void setPoint(final int index, final int value) {
		if (index >= 10)
			colour = value;
		else
			super.setPoint(index, value);
	}

	/**
	 * The export is built once and cached until reset or a resize sets cachedLines to null. An
	 * empty step list caches an empty element.
	 */
	@Override
	public LineListElement getDxfElement() {
		if (cachedLines == null) {
			cachedLines = new LineListElement(0);

			final var points = getStepPoints();

			if (points.isEmpty()) return cachedLines;

			final var r = getInnerRadius();
			double prevX = 0, prevY = 0;

			// Walks from the last direction back to the first. For each one it pairs a rim point
			// with an inner-radius point and takes their midpoint as a sample of the walking line.
			for (var i = points.size() - 2; i >= 0; i -= 2) {
				final var angX = points.get(i);
				final var angY = points.get(i + 1);

				setPoint(labelPoint, 0, 0, angX * 0.5 + 0.5, 0, 0, angY * 0.5 + 0.5);
				setPoint(pointA, angX * r, 0, 0.5, angY * r, 0, 0.5);

				var s = labelPoint.toPoint();
				final var x = s.x;
				final var y = s.y;

				s = pointA.toPoint();

				final var x1 = (x + s.x) / 2;
				final var y1 = (y + s.y) / 2;

				// The first visited entry only seeds prev. Consecutive midpoints are then joined,
				// and tread edges are drawn only for interior steps, not the two ends.
				if (i < points.size() - 2) {
					cachedLines.addPoints(prevX, prevY, x1, y1);
					if (i > 0) cachedLines.addPoints(x, y, s.x, s.y);
				}

				prevX = x1;
				prevY = y1;
			}

			buildNewel(points.get(0), points.get(1), points.get(2), points.get(3), getMidRadius());
			cachedLines.addSegment(pointA, labelPoint);
			cachedLines.addSegment(pointB, labelPoint);
		}

		return cachedLines;
	}

	@Override
	public boolean isMounted() {
		return true;
	}

	public double getBaseHeight() {
		return 0;
	}

	@Override
	public double getDefaultHeight() {
		return 250;
	}

	@Override
	protected void applyLegacyDefaults(final Map map) {
		// Older files get slot 3 copied from slot 1, and colours read from "rCol" and "rColBal"
		// with fallbacks.
		if (Project.version < 132) {
			setPoint(3, getPointIndex(1));
			setPoint(1, MathUtil.parseColor((String) map.get("rCol"), 0x888888));
			setPoint(2, MathUtil.parseColor((String) map.get("rColBal"), 0xDDDDDD));
		}
	}

	public double getWallClearance() {
		return 5;
	}

	private double getArcLength() {
		return getMidRadius() * angle;
	}

	/**
	 * The average of the outer radius offsetX/2 and the inner radius. Example: offsetX 200 and
	 * inner 10 give 55.
	 */
	private double getMidRadius() {
		return offsetX / 4 + getInnerRadius() / 2;
	}

	private double getInnerRadius() {
		// If the footprint cannot fit twice the column radius plus 10, it uses offsetX/2 − 5.
		// Example: offsetX 25 and columnRadius 10 give 15 < 20, so the radius is 7.5.
		final var r = getOffsetX() - 10 < columnRadius * 2 ? getOffsetX() / 2 - 5 : columnRadius;
		return r;
	}

	@Override
	public String getPointName(final int index) {
		switch (index) {
			case 1:
				return Resources2.strings.getString(R.string.banister1);

			case 2:
				return Resources2.strings.getString(R.string.balusters);

			case 3:
				return Resources2.strings.getString(R.string.stairWell);

			default:
				return Resources2.strings.getString(R.string.stairs);
		}
	}

	/**
	 * Returns flat x,y pairs of unit directions, starting at the full angle and stepping back by
	 * angle/steps. The list is empty when the top is below the floor-to-floor height minus
	 * headroom, or the bottom is above that floor-to-floor height.
	 */
	private DoubleList getStepPoints() {
		var points = new DoubleList();

		final var floorToFloor = getLevel().getHeight() - getLevel().getAbsoluteHeight();
		final var maxHeight = floorToFloor - headroom;

		if (getTop() < maxHeight) return points;

		if (getBottom() > floorToFloor) return points;

		// Steps are whole treads along the mid-radius arc, with at least one. Example: arc 432 and
		// tread 20 give 21.
		var steps = (int) (getArcLength() / treadWidth);

		if (steps == 0) steps = 1;

		final var angle2 = angle / steps;
		final var height2 = (getTop() - getBottom()) / steps;

		final int turns = (int) Math.ceil(Math.min(angle, Math.PI * 2) / angle2);
		double h = getTop();
		var rotation = angle;
		// The sweep is clamped to its last 270°. Example: 450° in 10 steps gives 450, 405, …, 180,
		// then 135 is clamped to a repeated 180 and the loop stops.
		final var limit = Math.max(0, rotation - Math.toRadians(270));

		for (var i = 0; i <= turns; i++) {
			if (h < maxHeight) break;

			final var dir = new double[] { 1, 0 };
			MathUtil.rotatePoint(dir, 0, 0, Math.max(rotation, limit));

			points.add(dir[0]);
			points.add(dir[1]);

			if (rotation < limit) break;

			// The height check lags one entry, so the first two directions share the top height.
			if (i > 0) h -= height2;
			rotation -= angle2;
		}

		return points;
	}

	@Override
	public void buildGeometry(final RenderContext ctx, final MatrixStack stack, final double height) {
		// When hasColumn is false, a solid cylinder of the inner radius fills the centre for the
		// full height.
		final var r = getInnerRadius();

		if (!hasColumn) {
			ctx.capStrip.setRadiusX(r);
			ctx.capStrip.setRadiusY(r);
			ctx.capStrip.setThickness(height);
			ctx.capStrip.setSegments(0x11);
			ctx.capStrip.fillIndices(getPointIndex(3));

			stack.setBounds(ctx.capStrip);
			ctx.capStrip.draw(stack.copyTop());
		}

		// The same step count as the plan, so the 3D treads line up with the drawn tread lines.
		var steps = (int) (getArcLength() / treadWidth);

		if (steps == 0) steps = 1;

		final var dh = height / steps;

		buildTreads(ctx, stack, height, r, getOffsetX() / 2, steps, -1, 0);

		ctx.outerStrip.fillIndices(getPointIndex(1));

		// Railing posts use three times as many pieces. The left railing runs 4 units inside the
		// outer radius and the right runs 4 units outside the inner radius, matching rLeft and
		// rRight in layoutContent.
		if (railLeft)
			buildTreads(ctx, stack, height, getOffsetX() / 2 - 4, getOffsetX() / 2, steps * 3, 2,
				railingHeight + dh - 2);

		if (railRight)
			buildTreads(ctx, stack, height, r, r + 4, steps * 3, 2, railingHeight + dh - 2);

		ctx.outerStrip.setPairFlags(true, false, true);
		// Cleared because buildRailStrip sets only points 2, 3, 6 and 7 and would otherwise
		// inherit the tread shaping.
		ctx.outerStrip.clearControlPoints();
		ctx.outerStrip.fillIndices(getPointIndex(2));

		if (railLeft) buildRailStrip(ctx, stack, height, getOffsetX() / 2 - 2, 1, railingHeight + dh - 2);

		if (railRight) buildRailStrip(ctx, stack, height, r + 2, 1, railingHeight + dh - 2);
	}

	@Override
	protected void loadProperties(final Map properties) {
		// Unlike the other numbers, "rot" is read with Double.valueOf, so the entry must be
		// present and numeric. It holds radians, as written by saveProperties.
		angle = Double.valueOf((String) properties.get("rot"));
		treadWidth = MathUtil.parseDouble((String) properties.get("tre"));
		headroom = MathUtil.parseDouble((String) properties.get("hr"));
		columnRadius = MathUtil.parseDouble((String) properties.get("colr"));

		if (columnRadius == 0) columnRadius = 10;

		// Flags are true only for "1", matching saveProperties, which writes "1" or an empty
		// string.
		hasColumn = "1".equals(properties.get("hc"));
		hideOnUpper = "1".equals(properties.get("hou"));
		colour = MathUtil.parseColor((String) properties.get("sc"), 0xDEE5C3);
		railLeft = "1".equals(properties.get("rLeft"));
		railRight = "1".equals(properties.get("rRight"));
		railingHeight = MathUtil.parseDouble((String) properties.get("rHeight"));

		// Values of 2 or less fall back to 100, since railing heights are later reduced by 2.
		if (railingHeight <= 2) railingHeight = 100;
	}

	public int getPointCount() {
		return 4;
	}

	@Override
	protected void copyFrom(final Furniture b) {
		// The source must be a SpiralStaircase, or the cast throws ClassCastException.
		final var src = (SpiralStaircase) b;

		angle = src.angle;
		treadWidth = src.treadWidth;
		headroom = src.headroom;
		columnRadius = src.columnRadius;
		hasColumn = src.hasColumn;
		colour = src.colour;
		hideOnUpper = src.hideOnUpper;
		railLeft = src.railLeft;
		railRight = src.railRight;
		railingHeight = src.railingHeight;
	}

	@Override
	public Contour getContour() {
		return null;
	}

	/**
	 * Builds the plan outlines: the filled footprint, the central bar, the tread lines, the
	 * walking line, the railing lines and the start arrow.
	 */
	@Override
	protected void layoutContent(final Painter painter) {
		var steps = (int) (getArcLength() / treadWidth);

		if (steps == 0) steps = 1;

		final var rotationStep = angle / steps;
		final var r = getInnerRadius();
		final var fullRotation = angle >= Math.PI * 2;
		final int turns = (int) Math.ceil(Math.min(angle, Math.PI * 2) / rotationStep);
		// Unlike getStepPoints, rotation here is clamped to angle − 360° and the loop keeps going.
		// Example: at 450° the last entry lands on 90°, the same direction as the first.
		final var limit = Math.max(0, angle - Math.PI * 2);
		final var points = new double[2 * (turns + 1)];
		var rotation = angle;
		var idx = 0;

		for (var i = 0; i <= turns; i++, idx += 2, rotation -= rotationStep) {
			if (rotation < limit) rotation = limit;

			final var dir = new double[] { 1, 0 };
			MathUtil.rotatePoint(dir, 0, 0, rotation);

			points[idx] = dir[0];
			points[idx + 1] = dir[1];
		}

		for (var i = 0; i < points.length; i += 2) {
			// With a full turn or more, the last direction repeats the first, so it is skipped to
			// avoid a doubled edge.
			if (fullRotation && i == points.length - 2) break;

			setPoint(labelPoint, 0, 0, points[i] * 0.5 + 0.5, 0, 0, points[i + 1] * 0.5 + 0.5);

			if (i == 0)
				addMarkerPoint(labelPoint, true);
			else
				addPendingPoint(labelPoint);
		}

		// With hasColumn, the inner ring is appended in reverse to close a band. A full turn
		// instead ends the rim shape and adds the inner ring as its own shape. A partial sweep
		// without it closes the shape through the centre like a pie slice.
		if (hasColumn)
			if (fullRotation) {
				endPendingShape(false);

				for (var i = points.length - 4; i >= 0; i -= 2)
					addPendingPoint(setPoint(labelPoint, points[i] * r, 0, 0.5, points[i + 1] * r, 0, 0.5));
			} else for (var i = points.length - 2; i >= 0; i -= 2)
				addPendingPoint(setPoint(labelPoint, points[i] * r, 0, 0.5, points[i + 1] * r, 0, 0.5));
		else if (!fullRotation) addPendingPoint(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5));

		commitShapes();

		if (!hasColumn) {
			addIndexedBar(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5), r, true, 3, null);
			addBarAt(labelPoint, r, false);
		}

		final var midRadius = getMidRadius();
		final var rLeft = getOffsetX() / 2 - 4;
		final var rRight = r + 4;

		for (var i = 0; i < points.length; i += 2) {
			// Tread lines run from the rim to the inner radius. The last one is left out for a
			// full turn because it coincides with the first.
			if (!fullRotation || i < points.length - 2)
				setOutline(setPoint(labelPoint, 0, 0, points[i] * 0.5 + 0.5, 0, 0, points[i + 1] * 0.5 + 0.5),
					setPoint(pointA, points[i] * r, 0, 0.5, points[i + 1] * r, 0, 0.5));

			if (i > 0) {
				setOutline(setPoint(labelPoint, 0, 0, points[i - 2] * 0.5 + 0.5, 0, 0, points[i - 1] * 0.5 + 0.5),
					setPoint(pointA, 0, 0, points[i] * 0.5 + 0.5, 0, 0, points[i + 1] * 0.5 + 0.5));

				setOutline(setPoint(labelPoint, points[i - 2] * midRadius, 0, 0.5, points[i - 1] * midRadius, 0, 0.5),
					setPoint(pointA, points[i] * midRadius, 0, 0.5, points[i + 1] * midRadius, 0, 0.5));

				if (hasColumn) setOutline(
					setPoint(labelPoint, points[i - 2] * r, 0, 0.5, points[i - 1] * r, 0, 0.5),
					setPoint(pointA, points[i] * r, 0, 0.5, points[i + 1] * r, 0, 0.5));

				if (railLeft) setOutline(
					setPoint(labelPoint, points[i - 2] * rLeft, 0, 0.5, points[i - 1] * rLeft, 0, 0.5),
					setPoint(pointA, points[i] * rLeft, 0, 0.5, points[i + 1] * rLeft, 0, 0.5));

				if (railRight) setOutline(
					setPoint(labelPoint, points[i - 2] * rRight, 0, 0.5, points[i - 1] * rRight, 0, 0.5),
					setPoint(pointA, points[i] * rRight, 0, 0.5, points[i + 1] * rRight, 0, 0.5));
			}
		}

		buildNewel(points[0], points[1], points[2], points[3], midRadius);

		setOutline(pointA, labelPoint);
		setOutline(pointB, labelPoint);
	}

	@Override
	public void addProperties(final ArrayList properties) {
		properties.add(
			new Widget(PropertyType.LENGTH, "tread", treadWidth, R.string.treadWidth2, new NumericRange(5, 5000)));

		// The angle widget shows degrees, while the field keeps radians.
		properties.add(new Widget(PropertyType.NUMBER, gcYSz.TRmLMTfbdQytiZ, Math.toDegrees(angle), R.string.angleLength,
			FormattedRange.degrees(5, 5000)));

		// The upper bound matches getInnerRadius' fallback of offsetX/2 − 5.
		properties.add(
			new Widget(PropertyType.LENGTH, "columnR", columnRadius, R.string.columnRadius, new NumericRange(1, offsetX / 2 - 5)));

		// The widget shows the inverse of hasColumn, and applyProperties inverts it back.
		properties.add(new Widget(PropertyType.BOOL, "column", !hasColumn, R.string.noColumn, new Identity()));

		properties.add(
			new Widget(PropertyType.LENGTH, "headroom", headroom, R.string.headroom, new NumericRange(5, 1000)));

		properties.add(new Widget(PropertyType.BOOL, "hideOnUpper", !hideOnUpper, R.string.showOnUpperFloor, new Identity()));

		// When mirrored, the stored left and right flags are swapped so each checkbox names the
		// visible side. applyProperties swaps them back the same way.
		properties.add(new Widget(PropertyType.BOOL, "railLeft", isReversedX() ? railRight : railLeft, R.string.leftRailing, new Identity()));
		properties.add(new Widget(PropertyType.BOOL, "railRight", isReversedX() ? railLeft : railRight, R.string.rightRailing, new Identity()));

		properties.add(new Widget(PropertyType.LENGTH, dUjMkKhTNaSML.zRTOfjhkPOozRav, railingHeight, R.string.railingHeight, new NumericRange(4, 4000)));
	}

	public boolean isShownOnUpperFloor() {
		return !hideOnUpper;
	}

	@Override
	public void applyProperties(final List properties, final Level level, final PlanController controller) {
		for (final var p : (List<Widget>) properties)
			if ("tread".equals(p.title))
				treadWidth = (Double) p.value;
			else if ("angleLength".equals(p.title))
				angle = Math.toRadians((Double) p.value);
			else if (cAHZG.IZPM.equals(p.title))
				headroom = (Double) p.value;
			else if ("columnR".equals(p.title))
				columnRadius = (Double) p.value;
			else if ("column".equals(p.title))
				hasColumn = !(Boolean) p.value;
			else if ("hideOnUpper".equals(p.title)) {
				hideOnUpper = !(Boolean) p.value;
				// Also stored as a preference under "defStairsHiddenOnUpperFloor".
				controller.activity.putBoolean("defStairsHiddenOnUpperFloor", hideOnUpper);
			} else if ("railLeft".equals(p.title)) {
				if (isReversedX())
					railRight = (Boolean) p.value;
				else
					railLeft = (Boolean) p.value;
			} else if ("railRight".equals(p.title)) {
				if (isReversedX())
					railLeft = (Boolean) p.value;
				else
					railRight = (Boolean) p.value;
			} else if ("railingHeight".equals(p.title)) railingHeight = (Double) p.value;

		// Clears both caches so geometry and export are rebuilt from the new values.
		reset();
	}

	/**
	 * Calls the superclass handlers directly, in the opposite order to refreshLayout. This class's
	 * cache-clearing overrides are not run here.
	 */
	protected void refreshGeometry(final double rotate) {
		super.onWidthChanged(rotate);
		super.onDepthChanged(rotate);
	}

	protected void refreshLayout(final double rotate) {
		super.onDepthChanged(rotate);
		super.onWidthChanged(rotate);
	}

	protected double getDefaultStep() {
		return 60;
	}

	protected double getMinAngle() {
		return 60;
	}

	@Override
	public double getMaxWidth() {
		return 1000;
	}

	@Override
	public double getMaxHeight() {
		return 1000;
	}

	@Override
	public void saveProperties(final Map properties) {
		super.saveProperties(properties);

		properties.put("rot", Double.toString(angle));
		properties.put("tre", MathUtil.formatDouble(treadWidth));
		properties.put("hr", MathUtil.formatDouble(headroom));
		properties.put("colr", Double.toString(columnRadius));
		properties.put("hc", hasColumn ? "1" : "");
		properties.put("hou", hideOnUpper ? "1" : "");

		if (colour != 0xDEE5C3) properties.put("sc", MathUtil.formatColor(colour));

		properties.put("rLeft", railLeft ? "1" : "");
		properties.put("rRight", railRight ? "1" : "");
		properties.put("rHeight", MathUtil.formatDouble(railingHeight));
	}

	public void invalidateCache() {
		symbols.invalidate();
	}

	/**
	 * Area of the annular sector between the inner and outer radii, angle/2·(R² − r²). Example:
	 * offsetX 200, r 10 and angle π give about 15551.
	 */
	public double getFloorArea() {
		final var outer = offsetX / 2;
		final var inner = getInnerRadius();
		return angle * 0.5 * (outer * outer - inner * inner);
	}

	@Override
	public int getPointIndex(final int index) {
		return index < 10 ? super.getPointIndex(index) : colour;
	}

	/**
	 * Index 0 is always enabled, index 3 only when hasColumn is false, and every other index only
	 * when at least one railing is on.
	 */
	public boolean isItemEnabled(final int index) {
		if (index == 0)
			return true;
		else if (index == 3)
			return !hasColumn;
		else return railLeft || railRight;
	}

	public int getCount() {
		return 1;
	}

	@Override
	public MountType getType() {
		return MountType.CEILING;
	}

	@Override
	public void onWidthChanged(final double value) {
		// Both caches depend on offsetX through the radii, so any resize invalidates them.
		super.onWidthChanged(value);

		symbols.invalidate();
		cachedLines = null;
	}

	@Override
	public void onDepthChanged(final double value) {
		super.onDepthChanged(value);

		symbols.invalidate();
		cachedLines = null;
	}

	@Override
	public void apply(final Level level, final ActionType type) {
		// Only deletions rebuild the symbols, and only while the staircase is shown on the upper
		// floor.
		if (type == ActionType.DELETE_FURNITURE && isShownOnUpperFloor()) symbols.invalidate();
	}
}
