/*
 * Describes a piece of Furniture with two points, named by getPointName and coloured through
 * getColor. buildGeometry builds two chains of drawWheel contours on context.topStrip and
 * triangulates each chain separately, with a reset in between. It colours the second chain with
 * getColor(1), then renders one box with context.outerStrip. layoutContent places the plan in two
 * groups split by commitShapes, the first using indexed calls. applyLegacyDefaults, through
 * addStartItems, sets point 1 from getColor(0) when Project.version is below 132.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Project;
import app.drawing.Resources2;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;
import java.util.Map;

public class TruckLevel extends Furniture {
	/**
	 * Scratch points that setPoint fills just before each use.
	 */
	private final LayoutPoint firstPoint = new LayoutPoint();
	private final LayoutPoint secondPoint = new LayoutPoint();
	private final LayoutPoint thirdPoint = new LayoutPoint();
	public TruckLevel(int id) {
		super(id);
	}

	/**
	 * Adds one closed ring of six points centred at x 0. Two plain points sit along y = centerY +
	 * halfHeight, then corners run down the left side, through (0, centerY − halfHeight) and up
	 * the right side, before smoothing by 0.333. The side corners sit at sideY. With centerY 5,
	 * taper 0.5 and halfHeight 10, sideY = 5 − (10 − 2.5)/2 = 1.25; with centerY 0 it is
	 * −halfHeight/2.
	 */
	private static void drawWheel(double halfWidth, double halfHeight, SurfaceBuilder.Contour contour, double centerY, double taper) {
		contour.addPoint(0.0, centerY + halfHeight, null);
		contour.addPoint(-halfWidth, centerY + halfHeight, null);
		double sideY = centerY - (halfHeight - centerY * taper) / 2.0;
		contour.addCorner(-halfWidth, sideY);
		contour.addCorner(0.0, centerY - halfHeight);
		contour.addCorner(halfWidth, sideY);
		contour.addCorner(halfWidth, centerY + halfHeight);
		contour.smooth(0.333, null);
		contour.closeRing();
	}

	@Override
	public double computeBottom() {
		return 0.0;
	}

	@Override
	public double computeTop() {
		return 43.0;
	}

	/**
	 * The legacy step of a loaded item: addStartItems.
	 */
	@Override
	protected void applyLegacyDefaults(Map<String, String> attrs) {
		addStartItems(attrs);
	}

	protected void addStartItems(Map items) {
		// Projects at Project.version 132 or later leave point 1 unchanged.
		if (Project.version < 132)
			setPoint(1, getColor(0));
	}

	@Override
	public double getMinHeight() {
		return 30.0;
	}

	@Override
	public String getPointName(int index) {
		// Index 0 gets light_thin; every other index, including 1, gets light_wide.
		return Resources2.strings.getString(index == 0 ? R.string.light_thin : R.string.light_wide);
	}

	@Override
	public void buildGeometry(RenderContext context, MatrixStack stack, double length) {
		// The first chain sits at x −L/2, −L/2, 0, L/2−7, L/2−2, L/2−2, L/2−2. It opens and closes
		// with single-point contours.
		stack.setBounds(context.topStrip);
		context.topStrip.setUseStrips(true);
		context.topStrip.addContour(-length / 2.0, 0, 10).addPoint(0.0, 0.0, null);
		drawWheel(10.0, offsetY / 2.0 - 5.0, context.topStrip.addContour(-length / 2.0, 10, 20), 5.0, 0.5);
		drawWheel(9.0, offsetY / 2.0 - 6.0, context.topStrip.addContour(0.0, 20, 20), 5.0, 0.5);
		// For offsetX 80 and offsetY 30, the last three rings have half-widths 36, 36 and 33 and
		// half-heights 15, 15 and 12.
		drawWheel(0.9 * (offsetX / 2.0), offsetY / 2.0, context.topStrip.addContour((length / 2.0) - 7.0, 20, 20), 0.0, 0.5);
		drawWheel(0.9 * (offsetX / 2.0), offsetY / 2.0, context.topStrip.addContour((length / 2.0) - 2.0, 20, 20), 0.0, 0.5);
		drawWheel(0.9 * (offsetX / 2.0) - 3.0, offsetY / 2.0 - 3.0, context.topStrip.addContour((length / 2.0) - 2.0, 20, 20), 0.0, 0.5);
		context.topStrip.addContour((length / 2.0) - 2.0, 0, 10).addPoint(0.0, 0.0, null);
		context.topStrip.triangulate(stack.copyTop());
		// Clearing the first chain means the second triangulate call covers only the contours
		// added after it; setUseStrips is set again afterwards.
		context.topStrip.reset();
		// The second chain takes getColor(1); this method sets no colour before the first chain,
		// which keeps whatever the strip held on entry.
		context.topStrip.fillIndices(getColor(1));
		context.topStrip.setUseStrips(true);
		context.topStrip.addContour((length / 2.0) - 1.5, 0, 10).addPoint(0.0, 0.0, null);
		// Here centerY is −8 and taper −0.3. For offsetY 30, halfHeight is 7, and sideY = −8 − (7
		// − 2.4)/2 = −10.3.
		drawWheel(0.9 * (offsetX / 2.0), offsetY / 2.0 - 8.0, context.topStrip.addContour((length / 2.0) - 1.5, 10, 10), -8.0, -0.3);
		drawWheel(0.9 * (offsetX / 2.0), offsetY / 2.0 - 8.0, context.topStrip.addContour((length / 2.0) + 0.5, 10, 20), -8.0, -0.3);
		context.topStrip.addContour((length / 2.0) + 0.5, 20, 20).addPoint(0.0, 0.0, null);
		context.topStrip.triangulate(stack.copyTop());
		stack.setBounds(context.outerStrip);
		context.outerStrip.setWidth(getWidth());
		context.outerStrip.setHeight(40.0);
		context.outerStrip.setDepth(14.0);
		// Renders a getWidth() × 40 × 14 box, aligned far 0 and bottom −38.
		context.outerStrip.render(stack.copyTop().alignFar(0.0).alignBottom(-38.0));
	}

	public int getPointCount() {
		// Two points, indices 0 and 1: the range used by getPointName, getColor and the indexed
		// calls in layoutContent.
		return 2;
	}

	@Override
	protected void layoutContent(Painter painter) {
		// The first group uses the indexed calls with 0 and 1 and the flag true. After
		// commitShapes, the second group repeats the same rectangle, marker and arcs with false
		// and no index, then adds a circle of radius 2.
		addSymmetricRectangleAt(pointQ, pointP, setPoint(firstPoint, 0.0, 0.0, 1.0, -15.0, 0.0, 1.0), setPoint(secondPoint, 0.0, 0.0, 0.0, -15.0, 0.0, 1.0), 3.0, true, 0);
		addMarkerPointIndexed(setPoint(firstPoint, 5.0, 0.0, 0.0, -15.0, 0.0, 1.0), true, 1);
		setArcPoints(setPoint(firstPoint, -5.0, 0.0, 0.0, 0.0, 0.0, 0.35), setPoint(secondPoint, 5.0, 0.0, 0.0, 0.0, 0.0, 0.0), setPoint(thirdPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0));
		setArcPoints(setPoint(firstPoint, -5.0, 0.0, 1.0, 0.0, 0.0, 0.0), setPoint(secondPoint, 5.0, 0.0, 1.0, 0.0, 0.0, 0.35), setPoint(thirdPoint, -5.0, 0.0, 1.0, -15.0, 0.0, 1.0));
		commitShapes();
		addSymmetricRectangle(pointQ, pointP, setPoint(firstPoint, 0.0, 0.0, 1.0, -15.0, 0.0, 1.0), setPoint(secondPoint, 0.0, 0.0, 0.0, -15.0, 0.0, 1.0), 3.0, false);
		commitShapes();
		addMarkerPoint(setPoint(firstPoint, 5.0, 0.0, 0.0, -15.0, 0.0, 1.0), false);
		setArcPoints(setPoint(firstPoint, -5.0, 0.0, 0.0, 0.0, 0.0, 0.35), setPoint(secondPoint, 5.0, 0.0, 0.0, 0.0, 0.0, 0.0), setPoint(thirdPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0));
		setArcPoints(setPoint(firstPoint, -5.0, 0.0, 1.0, 0.0, 0.0, 0.0), setPoint(secondPoint, 5.0, 0.0, 1.0, 0.0, 0.0, 0.35), setPoint(thirdPoint, -5.0, 0.0, 1.0, -15.0, 0.0, 1.0));
		addCircle(setPoint(firstPoint, 0.0, 0.0, 0.5, -7.5, 0.0, 1.0), 2.0);
	}

	@Override
	public double getMinWidth() {
		return 80.0;
	}

	@Override
	public double getMaxWidth() {
		return 100.0;
	}

	@Override
	public double getMinDepth() {
		return 30.0;
	}

	@Override
	public double getMaxDepth() {
		return 40.0;
	}
}
