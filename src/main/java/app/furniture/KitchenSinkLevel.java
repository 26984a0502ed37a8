/*
 * Builds a two-basin sink in three parts. buildProfile traces a four-point section, buildGeometry
 * renders the body through the shared outerStrip, and layoutContent draws the plan shapes. Unless
 * noBattery is set, buildGeometry also draws a spout and knob through lidStrip, and layoutContent
 * adds a matching outline. Both the meshes and that outline use point index 1.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Point;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.ProfileSegment;
import app.render.torus.RenderContext;

final class KitchenSinkLevel extends BatterySink {

	KitchenSinkLevel(int script) {
		super(script);
	}

	@Override
	public boolean buildProfile(ProfileSegment path) {
		path.setRangeMax(getTop() + parent.getRotation());
		path.setRangeMin(getBottom() + parent.getRotation());

		setPoint(this.labelPoint, 3.5D, 0.0D, 0.0D, -3.5D, 0.0D, 1.0D);
		setPoint(this.pointA, -3.5D, 0.0D, 1.0D, -3.5D, 0.0D, 1.0D);
		setPoint(this.pointB, -3.5D, 0.0D, 1.0D, 8.5D, 0.0D, 0.0D);
		setPoint(this.pointC, 3.5D, 0.0D, 0.0D, 8.5D, 0.0D, 0.0D);

		// The points are read back after all four are set and then added in order labelPoint, A,
		// B, C. The 0 and 1 pairs in the calls above give four corners in turn.
		Point p = this.labelPoint.toPoint();
		path.addPoint(p.x, p.y);

		Point p1 = this.pointA.toPoint();
		path.addPoint(p1.x, p1.y);

		Point p2 = this.pointB.toPoint();
		path.addPoint(p2.x, p2.y);

		Point p3 = this.pointC.toPoint();
		path.addPoint(p3.x, p3.y);

		return true;
	}

	@Override
	public void buildGeometry(RenderContext rc, MatrixStack ms, double maxHeight) {
		// Both side pieces are 4 wide, 1 high and full depth. The third edge flag is turned off
		// only around the left render, and the right render turns off edge 2 instead.
		rc.outerStrip.setWidth(4.0D);
		rc.outerStrip.setHeight(1.0D);
		rc.outerStrip.setDepth(getDepth());
		rc.outerStrip.setEdge(false, 3);
		rc.outerStrip.render(ms.copyTop().alignLeft(0.0D).alignBottom(0.0D));
		rc.outerStrip.setEdge(true, 3);

		rc.outerStrip.setEdge(false, 2);
		rc.outerStrip.render(ms.copyTop().alignRight(0.0D).alignBottom(0.0D));

		rc.outerStrip.setEdge(false, 3);
		rc.outerStrip.render(ms.copyTop().alignBottom(0.0D));

		// Between the sides, a 9-deep strip is rendered at the near side and a 4-deep strip at the
		// far side. The face flags select which faces each strip renders.
		rc.outerStrip.setWidth(getWidth() - 4.0D - 4.0D);
		rc.outerStrip.setDepth(9.0D);
		rc.outerStrip.setFaceFlags(false, true, true, true, false, false);
		rc.outerStrip.render(ms.copyTop().alignLeft(4.0D).alignNear(0.0D).alignBottom(0.0D));

		rc.outerStrip.setDepth(4.0D);
		rc.outerStrip.setFaceFlags(true, false, true, true, false, false);
		rc.outerStrip.render(ms.copyTop().alignLeft(4.0D).alignFar(0.0D).alignBottom(0.0D));

		// Each basin is width/2 - 6 wide and fills the depth left by the 4 and 9 strips. Width 60
		// gives 24-wide basins with 4 units between them. The visible flag is on only for these
		// two renders.
		rc.outerStrip.setWidth(getWidth() / 2.0D - 6.0D);
		rc.outerStrip.setVisible(true);
		rc.outerStrip.setDepth(getDepth() - 4.0D - 9.0D);
		rc.outerStrip.setHeight(maxHeight - 1.0D);
		rc.outerStrip.setFaceFlags(true, true, false, true, true, true);
		rc.outerStrip.render(ms.copyTop().alignBottom(0.0D).alignFar(4.0D).alignLeft(4.0D));
		rc.outerStrip.render(ms.copyTop().alignBottom(0.0D).alignFar(4.0D).alignRight(4.0D));
		rc.outerStrip.setVisible(false);

		rc.outerStrip.setWidth(getWidth() - 4.0D - 4.0D + 1.0D);
		// The depth comes from the strip's current extent rather than getDepth. The slab spans
		// from 3.5 on each side, which is half a unit past the 4-wide sides.
		rc.outerStrip.setDepth(rc.outerStrip.getExtentY() + 1.0D);
		rc.outerStrip.render(ms.copyTop().alignBottom(1.0D).alignFar(3.5D).alignLeft(3.5D));

		// With noBattery set, drawing stops here and no spout or knob is drawn.
		boolean sinkHasBattery = !this.noBattery;
		if (sinkHasBattery == false) {

			return;
		}
		Resources2.LayerRegistry cat = Resources2.materials;
		Material knob = cat.get("KitchenBatterySinkKnob");
		Material spout = cat.get("KitchenBatterySinkSpout");

		ms.setBounds(rc.lidStrip);
		rc.lidStrip.setProfile(spout);
		rc.lidStrip.setUniformSize(36.0D);
		// Index 1 matches the marker that layoutContent adds at index 1.
		rc.lidStrip.setIndex(getPointIndex(1), 0);
		rc.lidStrip.draw(
				ms.copyTop().alignNear(2.0D).alignBottom(-36.0D).translate(0.6D, 0.0D, 0.0D)
						.rotateY(-45.0D, rc.lidStrip.getExtentX() / 2.0D - 2.0D,
								rc.lidStrip.getExtentY() / 2.0D - 2.0D));

		// Knob is scaled relative to the spout
		rc.lidStrip.setProfile(knob);
		// The thickness read here comes after the spout was sized, so the spout must be set up
		// first.
		rc.lidStrip.setUniformSize(rc.lidStrip.getThickness() / spout.getHeight() * knob.getHeight());
		rc.lidStrip.setIndex(getPointIndex(1), 0);
		rc.lidStrip.draw(ms.copyTop().alignNear(2.0D).alignBottom(-14.0D)
				.translate(rc.lidStrip.getExtentX() / 2.0D + 0.1D, 0.0D, 0.65D));
	}

	@Override
	protected void layoutContent(Painter prim) {
		// The outer outline is added with both flag values and an inset of 2, then committed as
		// one group.
		addSymmetricRectangle(this.pointQ, this.pointP, this.pointO, this.pointN, 2.0D, true);
		addSymmetricRectangle(this.pointQ, this.pointP, this.pointO, this.pointN, 2.0D, false);
		commitShapes();

		// This is the left basin outline, followed by a bar 7 left of centre. The right basin
		// outline and a bar 7 right of centre come next.
		addSymmetricRectangle(
				setPoint(this.labelPoint, 4.0D, 0.0D, 0.0D, -4.0D, 0.0D, 1.0D),
				setPoint(this.pointA, -2.0D, 0.0D, 0.5D, -4.0D, 0.0D, 1.0D),
				setPoint(this.pointB, -2.0D, 0.0D, 0.5D, 9.0D, 0.0D, 0.0D),
				setPoint(this.pointC, 4.0D, 0.0D, 0.0D, 9.0D, 0.0D, 0.0D),
				2.0D, false);
		commitShapes();

		addBarAt(setPoint(this.labelPoint, -7.0D, 0.0D, 0.5D, 0.0D, 0.0D, 0.5D), 3.0D, false);

		addSymmetricRectangle(
				setPoint(this.labelPoint, 2.0D, 0.0D, 0.5D, -4.0D, 0.0D, 1.0D),
				setPoint(this.pointA, -4.0D, 0.0D, 1.0D, -4.0D, 0.0D, 1.0D),
				setPoint(this.pointB, -4.0D, 0.0D, 1.0D, 9.0D, 0.0D, 0.0D),
				setPoint(this.pointC, 2.0D, 0.0D, 0.5D, 9.0D, 0.0D, 0.0D),
				2.0D, false);
		commitShapes();

		addBarAt(setPoint(this.labelPoint, 7.0D, 0.0D, 0.5D, 0.0D, 0.0D, 0.5D), 3.0D, false);

		boolean sinkHasBattery = !this.noBattery;
		if (sinkHasBattery == false) {

			return;
		}
		// A slanted four-point outline is committed twice, first with a marker at index 1 and then
		// as a plain point. The second pass uses the coordinates left in labelPoint and points A
		// to C by the first.
		addMarkerPointIndexed(setPoint(this.labelPoint, -0.8D, 0.0D, 0.5D, 3.2D, 0.0D, 0.0D), true, 1);
		addPendingPoint(setPoint(this.pointA, 0.8D, 0.0D, 0.5D, 4.8D, 0.0D, 0.0D));
		addPendingPoint(setPoint(this.pointB, -14.2D, 0.0D, 0.5D, 19.8D, 0.0D, 0.0D));
		addPendingPoint(setPoint(this.pointC, -15.8D, 0.0D, 0.5D, 18.2D, 0.0D, 0.0D));
		commitShapes();

		addPoint(this.labelPoint);
		addPendingPoint(this.pointA);
		addPendingPoint(this.pointB);
		addPendingPoint(this.pointC);
		commitShapes();
	}
}
