/*
 * Draws a stool 10 to 250 across, with width and depth kept equal. It is stacked from a seat
 * cylinder, a thin grey post and a flat grey foot plate. The stack is flipped when the top meets
 * the level's height. The plan shows three concentric bars.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Stool extends Furniture {

	public Stool(int type) { super(type); }

	 public boolean isStackable() { return false; }
	@Override public double getMinWidth() { return 10.0; }
	@Override public double getMaxWidth() { return 250.0; }
	@Override public double getMinDepth() { return 10.0; }
	@Override public double getMaxDepth() { return 250.0; }
	 public int getCount() { return 1; }

	@Override protected void onWidthChanged(double value) { super.onWidthChanged(value); super.onDepthChanged(value); }
	@Override protected void onDepthChanged(double value) { super.onDepthChanged(value); super.onWidthChanged(value); }

	@Override
	public double getDefaultDepth() { return 20.0; }
	@Override
	public double computeBottom() { return 0.0; }
	@Override
	public double getDefaultHeight() { return 150.0; }

	@Override public void buildGeometry(RenderContext context, MatrixStack transform, double height) {
		context.capStrip.fillIndices(getPointCount() > 0 ? getColor(0) : 0xffffff);
		context.capStrip.setRadiusX(getOffsetX() / 2);
		context.capStrip.setRadiusY(getOffsetY() / 2);
		// Half the height below 80, else 40: height 60 gives 30.
		double thickness = height < 80.0 ? height / 2D : 40.0;
		context.capStrip.setThickness(thickness);
		context.capStrip.setSegments(15);

		// The post fills the rest minus 0.5 for the plate; the plate is 0.6 of the larger side but
		// at least 15, so 20 gives 15 and 50 gives 30.
		double secondHeight = height - thickness - 0.5;
		double metalSize = Math.max(Math.max(getOffsetX(), getOffsetY()) * 0.6, 15D);

		double secondOffset;
		double legOffset;
		double metalOffset;

		// Top touches the plan's height: the parts are stacked from the other end
		if (Math.abs(getTop() - getLevel().getHeight()) < 1.0) {
			context.capStrip.draw(transform.copyTop().translate(0,
					(-height + thickness) / 2D, 0));
			secondOffset = height / 2D - secondHeight / 2D - 0.5;
			legOffset = height / 2D - 0.25;
			metalOffset = (-height + thickness) / 2D;
		}
		else {
			secondOffset = -height / 2D + secondHeight / 2D + 0.5;
			legOffset = -height / 2D + 0.25;
			metalOffset = height / 2D - thickness / 2D;
		}
		context.capStrip.draw(transform.copyTop().translate(0, metalOffset, 0));
		context.capStrip.setSegments(6);
		context.capStrip.setRadiusX(1.0);
		context.capStrip.setRadiusY(1.0);
		context.capStrip.setThickness(secondHeight);
		context.capStrip.fillIndices(0xaaaaaa);
		context.capStrip.setEdge(false, 0);
		context.capStrip.setEdge(false, 1);
		context.capStrip.draw(transform.copyTop().translate(0, secondOffset, 0));
		context.outerStrip.setWidth(metalSize);
		context.outerStrip.setDepth(metalSize * 0.8);
		context.outerStrip.setHeight(0.5);
		context.outerStrip.fillIndices(0xaaaaaa);
		context.outerStrip.render(transform.copyTop().translate(0, legOffset, 0));
	}

	@Override protected void layoutContent(Painter gl) {
		// Two half-width bars with opposite flags, plus a radius-2 bar at the centre.
		addBarAt(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.5), offsetX / 2.0, true);
		addBarAt(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.5), offsetX / 2.0, false);
		addBarAt(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.5), 2.0, false);
	}
}
