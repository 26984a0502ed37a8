/*
 * Draws a sash window sprite. drawInto draws the trim through the DoorPainter and, when the
 * connector has segments, places the "WindowHandle" mesh on the side selected by segmentCount.
 * layoutContent adds the sample outlines and, on large enough items, five extra plan lines.
 * buildMesh chains three groups of points into a PolygonBuilder.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.drawing.Resources2;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;
import app.view.PolygonBuilder;

public final class SashWindow extends BaseSprite {
	public SashWindow(Connector connector, Connector.EdgeSamples samples) {
		super(connector, samples);
	}//SashWindow

	@Override
	public void drawInto(RenderContext ctx, MatrixStack stack, DoorPainter painter) {
		int subType = connector.type;
		// Type 1 is always high and type 2 never is. Any other type is high only when the bottom
		// is strictly between 40 and 150, so 90 gives true and 150 gives false.
		boolean isBottomHigh = true;
		if (subType != 1) {
			if (subType != 2) {
				if (!(getBottom() > 40.0) || !(getBottom() < 150.0)) {
					isBottomHigh = false;
				}
			} else {
				isBottomHigh = false;
			}
		}
		// Also passes the connector's frame depth and whether its frame width is positive.
		painter.drawTrim(true, getOffsetY(), 5.0, true, isBottomHigh, connector.getFrameDepth(), connector.getFrameWidth() > 0.0);
		if (connector.segmentCount != 0) {
			stack.setBounds(ctx.lidStrip);
			MirroredMesh handle = ctx.lidStrip;
			handle.setProfile(Resources2.materials.get("WindowHandle"));
			handle.setUniformSize(14.5);
			handle.setIndex(connector.getPointIndex(2), 0);
			stack.copyTop();
			// Half the clamped depth, added to half the handle's y extent as its z shift.
			double offset = painter.clampDepth(getOffsetY()) / 2.0;
			// A segmentCount of 4 puts the handle at the bottom and 3 at the top, both rotated 90°
			// about z. A count of 2 puts it on the right, and any other non-zero count on the
			// left.
			if (connector.segmentCount == 4) {
				handle.draw(stack.alignBottom(2.5 - handle.getThickness() / 2.0)
					.translate(handle.getThickness() * 0.25, 0.0, handle.getExtentY() / 2.0 + offset)
					.rotateZ(90.0, 0.0, 0.0));
			} else if (connector.segmentCount == 3) {
				handle.draw(stack.alignTop(2.5 - handle.getThickness() / 2.0)
					.translate(handle.getThickness() * 0.25, 0.0, handle.getExtentY() / 2.0 + offset)
					.rotateZ(90.0, 0.0, 0.0));
			} else if (connector.segmentCount == 2) {
				handle.draw(stack.alignRight(2.5 - handle.getExtentX() / 2.0)
					.translate(0.0, -handle.getThickness() / 4.0, handle.getExtentY() / 2.0 + offset));
			} else {
				handle.draw(stack.alignLeft(2.5 - handle.getExtentX() / 2.0)
					.translate(0.0, -handle.getThickness() / 4.0, handle.getExtentY() / 2.0 + offset));
			}
		}
	}//SashWindow

	@Override
	protected void layoutContent(Painter painter) {
		setOutlineArray(samples.endPoints);
		setOutlineArray(samples.startPoints);
		// The five extra outlines are drawn only when offsetX is at least 20 and offsetY at least
		// 10.
		if (!(offsetX < 20.0) && !(offsetY < 10.0)) {
			setOutline(
				setPoint(labelPoint, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0),
				setPoint(pointA, 0.0, 0.0, 1.0, 5.0, 0.0, 0.0));

			setOutline(
				setPoint(labelPoint, 0.0, 0.0, 0.0, -5.0, 0.0, 0.0),
				setPoint(pointA, 0.0, 0.0, 1.0, -5.0, 0.0, 0.0));

			setOutline(
				setPoint(labelPoint, 10.0, 0.0, 0.0, -5.0, 0.0, 0.0),
				setPoint(pointA, 10.0, 0.0, 0.0, 5.0, 0.0, 0.0));

			setOutline(
				setPoint(labelPoint, -10.0, 0.0, 1.0, -5.0, 0.0, 0.0),
				setPoint(pointA, -10.0, 0.0, 1.0, 5.0, 0.0, 0.0));

			setOutline(
				setPoint(labelPoint, 10.0, 0.0, 0.0, 0.0, 0.0, 0.0),
				setPoint(pointA, -10.0, 0.0, 1.0, 0.0, 0.0, 0.0));
		}//if
	}//SashWindow

	@Override
	protected Furniture.LayoutPoint getAnchorPoint() {
		// The sprite has no anchor point.
		return null;
	}//SashWindow

	/**
	 * Builds three groups, each a chain of connections from a new point through an outer, inner,
	 * outer and inner point. Each group restarts from a fresh addPoint, so the groups are not
	 * joined to one another.
	 */
	public void buildMesh(PolygonBuilder mesh) {
		int start = mesh.addPoint(0.0, 0.0, 0.0, 0.0);
		int outer = mesh.addOuterPoint(0.0, 1.0);
		mesh.connect(start, outer);
		int inner = mesh.addInnerPoint(0.0, 1.0);
		mesh.connect(outer, inner);
		int nextOuter = mesh.addOuterPoint(0.0, 0.0);
		mesh.connect(inner, nextOuter);
		start = mesh.addInnerPoint(0.0, 0.0);
		mesh.connect(nextOuter, start);
		// The second and third groups reuse the ±4 offsets, with inner points at -2 and 2 at
		// fraction 0.5.
		start = mesh.addPoint(4.0, 0.0, 4.0, 0.0);
		outer = mesh.addOuterPoint(-4.0, 1.0);
		mesh.connect(start, outer);
		inner = mesh.addInnerPoint(-2.0, 0.5);
		mesh.connect(outer, inner);
		nextOuter = mesh.addOuterPoint(4.0, 0.0);
		mesh.connect(inner, nextOuter);
		start = mesh.addInnerPoint(4.0, 0.0);
		mesh.connect(nextOuter, start);
		start = mesh.addPoint(2.0, 0.5, 4.0, 0.0);
		outer = mesh.addOuterPoint(-4.0, 1.0);
		mesh.connect(start, outer);
		inner = mesh.addInnerPoint(-4.0, 1.0);
		mesh.connect(outer, inner);
		nextOuter = mesh.addOuterPoint(4.0, 0.0);
		mesh.connect(inner, nextOuter);
		start = mesh.addInnerPoint(2.0, 0.5);
		mesh.connect(nextOuter, start);
	}//SashWindow

	@Override
	public double getMinDepth() {
		return 0.0;
	}//SashWindow

	public boolean isDoubleSided() {
		return false;
	}//SashWindow

	@Override
	public double computeBottom() {
		return 0.0;
	}//SashWindow

}//SashWindow
