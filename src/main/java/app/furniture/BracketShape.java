/*
 * Describes a bracket-shaped piece of furniture. Its height runs from 50 to 80, each footprint
 * length runs from 40 to 140, and its bottom sits at zero. buildGeometry renders several blocks
 * and caps with the shared outerStrip and capStrip of the RenderContext, and it switches the
 * bounds of the MatrixStack between them. layoutContent draws the 2D plan as two symmetric
 * rectangles and a bar.
 */
package app.furniture;

import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import annotation.Painter;

public class BracketShape extends Furniture {
	public BracketShape(int id) {
		super(id);
	}

	@Override
	public double computeBottom() {
		return 0;
	}

	@Override
	public double getMaxHeight() {
		return 80;
	}

	@Override
	public double getMinHeight() {
		return 50;
	}

	@Override
	public void buildGeometry(RenderContext managing, MatrixStack matrices, double height) {
		managing.outerStrip.setWidth(getOffsetX());
		managing.outerStrip.setHeight(height);
		managing.outerStrip.setDepth(getOffsetY() - 4);
		// The tall back block takes the full height but leaves 4 units of depth free (offsetY -
		// 4), which is the depth the 10-high lip rendered next at the far bottom fills.
		managing.outerStrip.render(matrices.copyTop().alignNear(0));
		managing.outerStrip.setDepth(4);
		managing.outerStrip.setHeight(10);
		managing.outerStrip.setEdge(false, 1);
		managing.outerStrip.render(matrices.copyTop().alignBottom(0).alignFar(0));

		// Each pushBounds is paired with a pop before outerStrip is made the bounds again, so the
		// cap below is placed against outerStrip's extent, not its own.
		matrices.pushBounds(managing.outerStrip);
		matrices.setBounds(managing.capStrip);

		// capStrip is shared state in the RenderContext, so every setting the small cap needs is
		// set here, before the draw.
		managing.capStrip.fillIndices(0xAAAAAA);
		managing.capStrip.setRadiusX(3.0);
		managing.capStrip.setRadiusY(3.0);
		managing.capStrip.setSegments(11);
		managing.capStrip.setThickness(1.0);
		managing.capStrip.setEdge(false, 1);
		managing.capStrip.draw(matrices.copyTop().alignFar(-3.5).rotateX(90, 0, 0).alignRight(20));

		matrices.pop();
		matrices.setBounds(managing.outerStrip);
		// The upper block starts 10.5 above the bottom and ends 10 below the top. For example,
		// height 50 gives 29.5.
		double remainingHeight = height - 20.5;
		managing.outerStrip.setHeight(remainingHeight);
		managing.outerStrip.render(matrices.copyTop().alignBottom(10.5).alignFar(0));
		matrices.pushBounds(managing.outerStrip);
		matrices.setBounds(managing.capStrip);

		// round cap only when it has room
		double radius = Math.min(getOffsetX(), remainingHeight) / 2 - 5;
		// The radius is half the smaller of width and upper-block height, minus 5. With offsetX 40
		// and height 50: min(40, 29.5) / 2 - 5 = 9.75, so the cap is drawn. With offsetX 20 the
		// radius is 5 and it is skipped.
		if (radius > 5) {
			managing.capStrip.setThickness(2.0);
			managing.capStrip.setRadiusX(radius);
			managing.capStrip.setRadiusY(radius);
			managing.capStrip.setSegments(15);
			managing.capStrip.draw(matrices.copyTop().translate(0, 0, 2).rotateX(90, 0, 0));
		}

		matrices.pop();
		matrices.setBounds(managing.outerStrip);
	}

	@Override
	protected void layoutContent(Painter painter) {
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, true);
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, false);
		commitShapes();

		// The bar's size comes from the smaller footprint side. For example, 40 by 60 gives 40 / 2
		// - 5 = 15.
		addBarAt(setPoint(labelPoint, 0, 0, 0.5, 0, 0, 0.5), Math.min(offsetX, offsetY) / 2 - 5, false);
	}

	protected double getMaxLengthA() {
		return 140;
	}

	protected double getMaxLengthB() {
		return 140;
	}

	protected double getMinLengthA() {
		return 40;
	}

	protected double getMinLengthB() {
		return 40;
	}
}
