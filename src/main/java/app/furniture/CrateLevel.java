package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public final class CrateLevel extends Furniture {
	public CrateLevel(int id) {
		super(id);
	}

	@Override
	public double getOriginX() {
		return 0;
	}

	@Override
	public double getTrackLength() {
		return 50;
	}

	@Override
	public boolean isClosed() {
		// This piece reports itself as closed.
		return true;
	}

	@Override
	public double getDepth() {
		return 30;
	}

	@Override
	public void drawScene(RenderContext context, MatrixStack stack, double length) {
		double halfWidth = getWidth() / 2.0;
		double halfHeight = getHeight() / 2.0;
		// Start and end caps are single-point contours, closing the surface at both ends.
		context.topStrip.addContour(-length / 2.0, 0, 0).addPoint(0.0, 0.0, null);

		SurfaceBuilder.Contour frontOutline = context.topStrip.addContour(-length / 2.0, 0, 10);
		// Corner radii 10, 20, 20, 10 match the rounded quad drawn in buildShapes.
		frontOutline.addRoundedRect(-halfWidth, -halfHeight, getWidth(), getHeight(), 10, 20, 20, 10, 0.3);
		frontOutline.close();

		SurfaceBuilder.Contour backOutline = context.topStrip.addContour(length / 2.0, 10, 0);
		backOutline.addRoundedRect(-halfWidth, -halfHeight, getWidth(), getHeight(), 10, 20, 20, 10, 0.3);
		backOutline.close();

		SurfaceBuilder.Contour backInner = context.topStrip.addContour(length / 2.0, 0, 0);
		// The inset is 15 on one side and 10 on the other: x starts at -halfWidth + 15 and width
		// shrinks by 25.
		backInner.addRoundedRect(-halfWidth + 15, -halfHeight + 5, getWidth() - 25, getHeight() - 10, 5, 15, 15, 5, 0.3);
		backInner.close();

		SurfaceBuilder.Contour frontInner = context.topStrip.addContour(-length / 2.0 + 10, 0, 0);
		// The insets are 20 and 30. The core below uses 25 and 35, so getWidth() must exceed 60
		// and getHeight() 30 to keep every rectangle positive.
		frontInner.addRoundedRect(-halfWidth + 20, -halfHeight + 7, getWidth() - 50, getHeight() - 14, 5, 15, 15, 5, 0.3);
		frontInner.close();

		SurfaceBuilder.Contour frontCore = context.topStrip.addContour(-length / 2.0 + 10, 0, 0);
		frontCore.addRoundedRect(-halfWidth + 25, -halfHeight + 15, getWidth() - 60, getHeight() - 30, 0, 5, 5, 0, 0.5);
		frontCore.close();

		context.topStrip.addContour(-length / 2.0 + 10, 0, 0).addPoint(0.0, 0.0, null);

		context.topStrip.triangulate(stack.copyTop());
	}

	@Override
	protected void buildShapes(Painter painter) {
		addRoundedQuad(firstCorner, 10, secondCorner, 20, thirdCorner, 20, fourthCorner, 10, true);
		addRoundedQuad(firstCorner, 10, secondCorner, 20, thirdCorner, 20, fourthCorner, 10, false);
		nextLayer();
		// Follows the back inner rectangle's 15/10 insets and 5/15 radii in plan view.
		addRoundedQuad(offsetPoint(firstPoint, 15, 0, 0, -5, 0, 1), 5, offsetPoint(secondPoint, -10, 0, 1, -5, 0, 1), 15, offsetPoint(thirdPoint, -10, 0, 1, 5, 0, 0), 15, offsetPoint(fourthPoint, 15, 0, 0, 5, 0, 0), 5, false);
		addQuad(offsetPoint(firstPoint, 6, 0, 0, 1.5, 0, 0.5), offsetPoint(secondPoint, 25, 0, 0, 1.5, 0, 0.5), offsetPoint(thirdPoint, 25, 0, 0, -1.5, 0, 0.5), offsetPoint(fourthPoint, 6, 0, 0, -1.5, 0, 0.5), 0, false);
		nextLayer();
		addLine(offsetPoint(firstPoint, 15, 0, 0, -10, 0, 1), offsetPoint(secondPoint, 15, 0, 0, 1.5, 0, 0.5));
		addLine(offsetPoint(firstPoint, 15, 0, 0, 10, 0, 0), offsetPoint(secondPoint, 15, 0, 0, -1.5, 0, 0.5));
		addCircle(offsetPoint(firstPoint, 10, 0, 0, 7, 0, 0.5), 2.5, false);
		addCircle(offsetPoint(firstPoint, 10, 0, 0, -7, 0, 0.5), 2.5, false);
		addCircle(offsetPoint(firstPoint, 35, 0, 0, 0, 0, 0.5), 3, false);
	}

	@Override
	protected double getSpanA() {
		return 200.0;
	}

	@Override
	protected double getSpanB() {
		return 300.0;
	}

	@Override
	protected double getSpanC() {
		return 60.0;
	}

	@Override
	protected double getSpanD() {
		return 80.0;
	}
}
