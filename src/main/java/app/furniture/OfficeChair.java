/*
 * Models a resizable chair, 50 to 120 wide and deep, with width and depth kept equal and three
 * colored parts named seat, back and legs. buildGeometry stretches a seat material over the
 * footprint and scales a legs material by the same ratio. A thin post is added between them when
 * height remains. The same lidStrip is reconfigured between draws, so seat sizes are read before
 * the legs overwrite them. layoutContent draws the plan from rectangles and outline points placed
 * at fractions of the footprint.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class OfficeChair extends Furniture {

	public OfficeChair(int type) { super(type); }

	@Override public boolean isResizable() { return true; }
	@Override public double getMinWidth() { return 50.0; }
	@Override public double getMaxWidth() { return 120.0; }
	@Override public double getMinDepth() { return 50.0; }
	@Override public double getMaxDepth() { return 120.0; }
	@Override public int getPointCount() { return 3; }
	 public int getCount() { return 1; }
	@Override public int[] getDefaultColors() { return new int[] {0xffffff, 0x444444, 0xeeeeee}; }

	/**
	 * Both dimensions receive the same value whichever one is edited.
	 */
	@Override protected void onWidthChanged(double value) { super.onWidthChanged(value); super.onDepthChanged(value); }
	@Override protected void onDepthChanged(double value) { super.onDepthChanged(value); super.onWidthChanged(value); }

	@Override
	public double getDefaultDepth() { return 35.0; }
	@Override
	public double computeBottom() { return 0.0; }
	@Override
	public double getDefaultHeight() { return 48.0; }

	@Override public void buildGeometry(RenderContext context, MatrixStack transform, double height) {
		transform.setBounds(context.lidStrip);

		final Resources2.LayerRegistry loader = Resources2.materials;
		final Material seat = loader.get("OfficeChairSeat"),
			legs = loader.get("OfficeChairLegs");

		context.lidStrip.setProfile(seat);
		context.lidStrip.setIndex(getColor(0), 0);
		context.lidStrip.setIndex(getColor(1), 1);
		context.lidStrip.setIndex(getColor(2), 2);
		context.lidStrip.setSizeFromWidth(getOffsetX());
		context.lidStrip.setDepth(getOffsetY());
		// The seat sits 66/60 of the width below the bottom bound; a 60-wide chair aligns at -66.
		context.lidStrip.draw(transform.copyTop().alignBottom(-getOffsetX() * 66.0 / 60.0));

		// Read now because the next calls reconfigure lidStrip for the legs.
		final double seatWidth = context.lidStrip.getScaledWidth(), seatDepth = context.lidStrip.getScaledDepth();

		context.lidStrip.setProfile(legs);
		context.lidStrip.setIndex(getColor(1), 0);
		context.lidStrip.setIndex(getColor(2), 1);
		// With a 60-wide seat material and a 90-wide chair, the legs are drawn at 1.5 times their
		// material width.
		context.lidStrip.setSizeFromWidth(legs.getWidth() * (getOffsetX() / seat.getWidth()));
		context.lidStrip.draw(transform.copyTop().alignTop(0.0).alignLeft(
				context.lidStrip.getScaledWidth() - seatWidth).
				alignNear(context.lidStrip.getScaledDepth() - seatDepth));

		// At height 48 and width 60, with a 5-thick base, the post is 48 - 5 - 13 = 30.
		final double baseHeight = context.lidStrip.getThickness(), metalHeight = height - baseHeight - getOffsetX() * 13.0 / 60.0;

		// No post is drawn when nothing remains.
		if (metalHeight > 0.0) {
			transform.setBounds(context.capStrip);
			context.capStrip.setEdge(false, 0);
			context.capStrip.setEdge(false, 1);
			context.capStrip.fillIndices(getColor(2));
			context.capStrip.setRadiusX(1.5);
			context.capStrip.setRadiusY(1.5);
			context.capStrip.setSegments(7);
			context.capStrip.setThickness(metalHeight);
			context.capStrip.draw(transform.copyTop().alignTop(baseHeight).
					alignLeft(-1.5 - seatWidth).alignNear(-1.5 - seatDepth));
		}
	}

	@Override public String getPointName(int part) {
		// Part 1 is the back, part 2 the legs, and every other index, including 0, the seat.
		if (part == 1)
			return Resources2.strings.getString(R.string.office_chair_back);
		else if (part == 2)
			return Resources2.strings.getString(R.string.office_chair_legs);
		return Resources2.strings.getString(R.string.office_chair_seat);
	}

	@Override protected void layoutContent(Painter gl) {
		// The third and sixth setPoint arguments are fractions across the footprint; this
		// rectangle spans 0.1 to 0.9 by 0 to 0.97, with 4.0 at two corners.
		setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 0.97);
		setPoint(pointA, 0.0, 0.0, 0.9, 0.0, 0.0, 0.97);
		setPoint(pointB, 0.0, 0.0, 0.9, 0.0, 0.0, 0.0);
		setPoint(pointC, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0);
		addRectangleAt(labelPoint, 0.0, pointA, 0.0, pointB, 4.0, pointC, 4.0, true, 0);

		// The two side rectangles span 0 to 0.1 and 0.9 to 1, between 0.2 and 0.89.
		setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.89);
		setPoint(pointA, 0.0, 0.0, 0.1, 0.0, 0.0, 0.89);
		setPoint(pointB, 0.0, 0.0, 0.1, 0.0, 0.0, 0.2);
		setPoint(pointC, 0.0, 0.0, 0.0, 0.0, 0.0, 0.2);
		addRectangleAt(labelPoint, 0.0, pointA, 0.0, pointB, 0.0, pointC, 0.0, true, 0);

		setPoint(labelPoint, 0.0, 0.0, 0.9, 0.0, 0.0, 0.89);
		setPoint(pointA, 0.0, 0.0, 1.0, 0.0, 0.0, 0.89);
		setPoint(pointB, 0.0, 0.0, 1.0, 0.0, 0.0, 0.2);
		setPoint(pointC, 0.0, 0.0, 0.9, 0.0, 0.0, 0.2);
		addRectangleAt(labelPoint, 0.0, pointA, 0.0, pointB, 0.0, pointC, 0.0, true, 0);

		setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 1.0);
		setPoint(pointA, 0.0, 0.0, 0.9, 0.0, 0.0, 1.0);
		setPoint(pointB, 0.0, 0.0, 0.9, 0.0, 0.0, 0.97);
		setPoint(pointC, 0.0, 0.0, 0.1, 0.0, 0.0, 0.97);
		// This strip, from 0.97 to 1, passes 1 as its last argument, unlike the three before it.
		addRectangleAt(labelPoint, 0.0, pointA, 0.0, pointB, 0.0, pointC, 0.0, true, 1);

		setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 1.0);
		setPoint(pointA, 0.0, 0.0, 0.9, 0.0, 0.0, 1.0);
		setPoint(pointB, 0.0, 0.0, 0.9, 0.0, 0.0, 0.0);
		setPoint(pointC, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0);
		addRectangle(labelPoint, 0.0, pointA, 0.0, pointB, 4.0, pointC, 4.0, false);
		commitShapes();
		// Each addPoint starts an outline continued by pending points: the two sides, then a line
		// across at 0.8.
		addPoint(setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 0.89));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.89));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.2));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 0.2));
		addPoint(setPoint(labelPoint, 0.0, 0.0, 0.9, 0.0, 0.0, 0.89));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, 0.0, 0.0, 0.89));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, 0.0, 0.0, 0.2));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.9, 0.0, 0.0, 0.2));
		addPoint(setPoint(labelPoint, 0.0, 0.0, 0.1, 0.0, 0.0, 0.8));
		addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 0.9, 0.0, 0.0, 0.8));
	}
}
