/*
 * Builds a bathroom sink: its default size, two named points, a 3D model and a plan symbol.
 * buildGeometry adds a series of cross-section contours to the context's top strip at positions
 * along its axis, traces each one with drawBasinProfile, and triangulates them into one surface.
 * It then places the "BathroomHandbasinBattery" mesh on the lid strip. layoutContent emits the
 * plan symbol through the inherited marker, arc, rectangle and bar helpers, and its commitShapes
 * calls split that sequence into groups.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public final class BathroomSink extends Furniture {
	public BathroomSink(int i) {
		super(i);
	}//BathroomSink

	/**
	 * Traces one closed ring. It runs from (0, offset - halfDepth) out to the right bottom corner
	 * and up the right side to offset. Two curves then rise over the top to (0, offset +
	 * halfDepth) and come down the left side to offset, and a line drops to the left bottom before
	 * closeRing. Example: halfWidth 30, halfDepth 40, offset 0 gives bottom -40, curve control
	 * height 24 and top 40.
	 */
	private void drawBasinProfile(SurfaceBuilder.Contour contour, double halfWidth, double halfDepth, double offset) {
		double bottom = offset - halfDepth;
		contour.lineTo(0.0, bottom, null);
		contour.lineTo(halfWidth, bottom, null);
		contour.lineTo(halfWidth, offset, null);
		double control = offset + 0.6 * halfDepth;
		double top = offset + halfDepth;
		// The right half of the arch ends on the centre axis, and the next curve mirrors it by
		// negating x.
		contour.curveTo(halfWidth, control, halfWidth / 2.0, top, 0.0, top, 0.25, null);
		double left = -halfWidth;
		contour.curveTo(left / 2.0, top, left, control, left, offset, 0.25, null);
		contour.lineTo(left, bottom, null);
		contour.closeRing();
	}//BathroomSink

	@Override
	public double getDefaultWidth() {
		return 72.0;
	}//BathroomSink

	@Override
	public double getDefaultHeight() {
		return 86.0;
	}//BathroomSink

	@Override
	public double getDefaultDepth() {
		return 10.0;
	}//BathroomSink

	@Override
	public String getPointName(int i) {
		// Point 0 takes one string resource and every other index takes the other.
		return Resources2.strings.getString(i == 0 ? 2131886497 : 2131886496);
	}//BathroomSink

	@Override
	public void buildGeometry(RenderContext renderContext, MatrixStack matrixStack, double length) {
		SurfaceBuilder topStrip = renderContext.topStrip;
		matrixStack.setBounds(topStrip);
		// Contours sit at axial positions between -length/2 and length/2. With length 10, the
		// contours below go to -5, -5, -3, 5, 5, 0, -1 and -1.
		double basinDepth = -length / 2.0;
		// The first and last contours each hold only the point (0,0), so the surface starts and
		// ends in a single point.
		SurfaceBuilder.Contour contour = topStrip.addContour(basinDepth, 0, 0);
		contour.lineTo(0.0, 0.0, null);
		// Profiles scale with the current offsets. For example, offsetX 72 and offsetY 86 give 36
		// and 43, so the next ring is 31 wide, 40.5 deep and shifted down by 2.5.
		double halfWidth = offsetX / 2.0;
		double halfHeight = offsetY / 2.0;
		contour = topStrip.addContour(basinDepth, 0, 0);
		drawBasinProfile(contour, halfWidth - 5.0, halfHeight - 2.5, -2.5);
		contour = topStrip.addContour(-3.0, 0, 0);
		drawBasinProfile(contour, halfWidth, halfHeight, 0.0);
		contour = topStrip.addContour(length / 2.0, 0, 0);
		drawBasinProfile(contour, halfWidth, halfHeight, 0.0);
		contour = topStrip.addContour(length / 2.0, 0, 0);
		// The two rings at the far end and the two on the way back are inset by 5 and 6 and raised
		// by 3 and 4.
		drawBasinProfile(contour, halfWidth - 5.0, halfHeight - 5.0, 3.0);
		contour = topStrip.addContour(basinDepth + 5.0, 0, 0);
		drawBasinProfile(contour, halfWidth - 5.0, halfHeight - 5.0, 3.0);
		contour = topStrip.addContour(basinDepth + 4.0, 0, 0);
		drawBasinProfile(contour, halfWidth - 6.0, halfHeight - 6.0, 4.0);
		SurfaceBuilder.Contour lastContour = topStrip.addContour(basinDepth + 4.0, 0, 0);
		lastContour.lineTo(0.0, 0.0, null);
		// Triangulation runs only after every contour is in place, with a copy of the current top
		// matrix.
		topStrip.triangulate(matrixStack.copyTop());

		MirroredMesh lidStrip = renderContext.lidStrip;
		matrixStack.setBounds(lidStrip);
		lidStrip.setProfile(Resources2.materials.get("BathroomHandbasinBattery"));
		lidStrip.setUniformSize(14.0);
		// The fitting's index comes from point 1.
		lidStrip.setIndex(getPointIndex(1), 0);
		lidStrip.draw(matrixStack.copyTop().alignNear(2.0).alignBottom(-14.0));
	}//buildModel

	@Override
	public int getPointCount() {
		return 2;
	}//BathroomSink

	@Override
	protected void layoutContent(Painter painter) {
		// The first marker, its two arcs and the pending points are emitted twice, once with the
		// marker flag true and once false, and each pass ends in commitShapes.
		addMarkerPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0), true);
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.75, 0.0, 0.0, 1.0),
			setPoint(pointA, 0.0, 0.0, 1.0, 0.0, 0.0, 0.8),
			setPoint(pointB, 0.0, 0.0, 1.0, 0.0, 0.0, 0.5));
		addPendingPoint(pointP);
		addPendingPoint(pointQ);
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5));
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.8),
			setPoint(pointA, 0.0, 0.0, 0.25, 0.0, 0.0, 1.0),
			setPoint(pointB, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0));
		commitShapes();
		addMarkerPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0), false);
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.75, 0.0, 0.0, 1.0),
			setPoint(pointA, 0.0, 0.0, 1.0, 0.0, 0.0, 0.8),
			setPoint(pointB, 0.0, 0.0, 1.0, 0.0, 0.0, 0.5));
		addPendingPoint(pointP);
		addPendingPoint(pointQ);
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5));
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.8),
			setPoint(pointA, 0.0, 0.0, 0.25, 0.0, 0.0, 1.0),
			setPoint(pointB, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0));
		commitShapes();
		// The indexed rectangle and the two indexed bars at x -10 and +10 are added only when
		// points 0 and 1 resolve to different indices.
		if (getPointIndex(0) != getPointIndex(1)) {
			addSymmetricRectangleAt(
				setPoint(labelPoint, -1.5, 0.0, 0.5, 5.0, 0.0, 0.4),
				setPoint(pointA, 1.5, 0.0, 0.5, 5.0, 0.0, 0.4),
				setPoint(pointB, 1.5, 0.0, 0.5, 6.0, 0.0, 0.0),
				setPoint(pointC, -1.5, 0.0, 0.5, 6.0, 0.0, 0.0),
				0.0, true, 1);
			addIndexedBar(setPoint(labelPoint, -10.0, 0.0, 0.5, 1.0, 0.0, 0.2), 2.5, true, 1, null);
			addIndexedBar(setPoint(labelPoint, 10.0, 0.0, 0.5, 1.0, 0.0, 0.2), 2.5, true, 1, null);
		}
		// The same rectangle and bars are always added again without an index.
		addSymmetricRectangle(
			setPoint(labelPoint, -1.5, 0.0, 0.5, 5.0, 0.0, 0.4),
			setPoint(pointA, 1.5, 0.0, 0.5, 5.0, 0.0, 0.4),
			setPoint(pointB, 1.5, 0.0, 0.5, 6.0, 0.0, 0.0),
			setPoint(pointC, -1.5, 0.0, 0.5, 6.0, 0.0, 0.0),
			0.0, false);
		commitShapes();
		addBarAt(setPoint(labelPoint, -10.0, 0.0, 0.5, 1.0, 0.0, 0.2), 2.5, false);
		addBarAt(setPoint(labelPoint, 10.0, 0.0, 0.5, 1.0, 0.0, 0.2), 2.5, false);
		// Two marker-and-arc pairs follow, mirrored by flipping the sign of the ±5 and ±1.5 x
		// values.
		addMarkerPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, -3.5, 0.0, 1.0), false);
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.7, -3.5, 0.0, 1.0),
			setPoint(pointA, -5.0, 0.0, 1.0, 0.0, 0.0, 0.75),
			setPoint(pointB, -5.0, 0.0, 1.0, 0.0, 0.0, 0.6));
		setArcPoints(
			setPoint(labelPoint, -5.0, 0.0, 1.0, 0.0, 0.0, 0.4),
			setPoint(pointA, 0.0, 0.0, 0.7, 0.0, 0.0, 0.35),
			setPoint(pointB, 1.5, 0.0, 0.5, 0.0, 0.0, 0.35));
		addMarkerPoint(setPoint(labelPoint, 0.0, 0.0, 0.5, -3.5, 0.0, 1.0), false);
		setArcPoints(
			setPoint(labelPoint, 0.0, 0.0, 0.3, -3.5, 0.0, 1.0),
			setPoint(pointA, 5.0, 0.0, 0.0, 0.0, 0.0, 0.75),
			setPoint(pointB, 5.0, 0.0, 0.0, 0.0, 0.0, 0.6));
		setArcPoints(
			setPoint(labelPoint, 5.0, 0.0, 0.0, 0.0, 0.0, 0.4),
			setPoint(pointA, 0.0, 0.0, 0.3, 0.0, 0.0, 0.35),
			setPoint(pointB, -1.5, 0.0, 0.5, 0.0, 0.0, 0.35));
	}//BathroomSink

	protected double getFrontHeight() {
		return 65.0;
	}//BathroomSink

	@Override
	public double getMaxHeight() {
		return 150.0;
	}//BathroomSink

	protected double getDepthOffset() {
		return 25.0;
	}//BathroomSink

	protected double getWallClearance() {
		return 30.0;
	}//BathroomSink

}//BathroomSink
