/*
 * Describes a crate-shaped piece of Furniture. buildGeometry feeds a chain of contours into
 * context.topStrip and triangulates them once with the top of the matrix stack. layoutContent
 * draws the plan as rectangles, lines and circles, with commitShapes splitting them into three
 * groups. The other overrides report fixed numbers: extent 0 to 50, minimum height 30, width 200
 * to 300 and depth 60 to 80.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public final class CrateLevel extends Furniture {
	/**
	 * Scratch points that setPoint fills just before each use. A call that needs several points at
	 * once takes a different field for each, so no point is filled twice within one call.
	 */
	private final LayoutPoint firstPoint = new LayoutPoint();
	private final LayoutPoint secondPoint = new LayoutPoint();
	private final LayoutPoint thirdPoint = new LayoutPoint();
	private final LayoutPoint fourthPoint = new LayoutPoint();
	public CrateLevel(int id) {
		super(id);
	}

	@Override
	public double computeBottom() {
		return 0;
	}

	@Override
	public double computeTop() {
		return 50;
	}

	public boolean isClosed() {
		return true;
	}

	@Override
	public double getMinHeight() {
		return 30;
	}

	@Override
	public void buildGeometry(RenderContext context, MatrixStack stack, double length) {
		double halfWidth = getWidth() / 2.0;
		double halfHeight = getDepth() / 2.0;
		// The chain opens and closes with a single-point contour at the origin. Contours go in at
		// these positions along length: −L/2, −L/2, L/2, L/2, −L/2+10, −L/2+10, −L/2+10. For
		// length 100 that is −50, −50, 50, 50, −40, −40, −40.
		context.topStrip.addContour(-length / 2.0, 0, 0).addPoint(0.0, 0.0, null);

		SurfaceBuilder.Contour frontOutline = context.topStrip.addContour(-length / 2.0, 0, 10);
		// Outer ring centred on the origin, spanning the full width and depth; the back contour
		// repeats it at +L/2.
		frontOutline.addRoundedRect(-halfWidth, -halfHeight, getWidth(), getDepth(), 10, 20, 20, 10, 0.3);
		frontOutline.closeRing();

		SurfaceBuilder.Contour backOutline = context.topStrip.addContour(length / 2.0, 10, 0);
		backOutline.addRoundedRect(-halfWidth, -halfHeight, getWidth(), getDepth(), 10, 20, 20, 10, 0.3);
		backOutline.closeRing();

		SurfaceBuilder.Contour backInner = context.topStrip.addContour(length / 2.0, 0, 0);
		// The inset is uneven. For width 200 this ring runs over x −85 to 90, and for depth 60
		// over y −25 to 25.
		backInner.addRoundedRect(-halfWidth + 15, -halfHeight + 5, getWidth() - 25, getDepth() - 10, 5, 15, 15, 5, 0.3);
		backInner.closeRing();

		SurfaceBuilder.Contour frontInner = context.topStrip.addContour(-length / 2.0 + 10, 0, 0);
		// The insets are 20 and 30. The core below uses 25 and 35, so getWidth() must exceed 60
		// and getDepth() 30 to keep every rectangle positive.
		frontInner.addRoundedRect(-halfWidth + 20, -halfHeight + 7, getWidth() - 50, getDepth() - 14, 5, 15, 15, 5, 0.3);
		frontInner.closeRing();

		SurfaceBuilder.Contour frontCore = context.topStrip.addContour(-length / 2.0 + 10, 0, 0);
		// With width 200 and depth 60 the core spans x −75 to 65 and y −15 to 15. That lies inside
		// the front inner ring, which spans −80 to 70 and −23 to 23.
		frontCore.addRoundedRect(-halfWidth + 25, -halfHeight + 15, getWidth() - 60, getDepth() - 30, 0, 5, 5, 0, 0.5);
		frontCore.closeRing();

		context.topStrip.addContour(-length / 2.0 + 10, 0, 0).addPoint(0.0, 0.0, null);

		// Only this call turns the contours added above into triangles, so the order of the
		// addContour calls decides the surface.
		context.topStrip.triangulate(stack.copyTop());
	}

	@Override
	protected void layoutContent(Painter painter) {
		// The same rectangle is added twice, first with true and then with false. commitShapes
		// closes this group before the scratch points are used.
		addRectangle(pointQ, 10, pointP, 20, pointO, 20, pointN, 10, true);
		addRectangle(pointQ, 10, pointP, 20, pointO, 20, pointN, 10, false);
		commitShapes();
		addRectangle(setPoint(firstPoint, 15, 0, 0, -5, 0, 1), 5, setPoint(secondPoint, -10, 0, 1, -5, 0, 1), 15, setPoint(thirdPoint, -10, 0, 1, 5, 0, 0), 15, setPoint(fourthPoint, 15, 0, 0, 5, 0, 0), 5, false);
		addSymmetricRectangle(setPoint(firstPoint, 6, 0, 0, 1.5, 0, 0.5), setPoint(secondPoint, 25, 0, 0, 1.5, 0, 0.5), setPoint(thirdPoint, 25, 0, 0, -1.5, 0, 0.5), setPoint(fourthPoint, 6, 0, 0, -1.5, 0, 0.5), 0, false);
		commitShapes();
		addSegmentLine(setPoint(firstPoint, 15, 0, 0, -10, 0, 1), setPoint(secondPoint, 15, 0, 0, 1.5, 0, 0.5));
		addSegmentLine(setPoint(firstPoint, 15, 0, 0, 10, 0, 0), setPoint(secondPoint, 15, 0, 0, -1.5, 0, 0.5));
		// Two circles of radius 2.5 at ±7 on the same axis, then one of radius 3 at 35.
		addCircle(setPoint(firstPoint, 10, 0, 0, 7, 0, 0.5), 2.5);
		addCircle(setPoint(firstPoint, 10, 0, 0, -7, 0, 0.5), 2.5);
		addCircle(setPoint(firstPoint, 35, 0, 0, 0, 0, 0.5), 3);
	}

	@Override
	public double getMinWidth() {
		return 200.0;
	}

	@Override
	public double getMaxWidth() {
		return 300.0;
	}

	@Override
	public double getMinDepth() {
		return 60.0;
	}

	@Override
	public double getMaxDepth() {
		return 80.0;
	}
}
