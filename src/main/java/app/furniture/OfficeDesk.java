/*
 * Builds a desk whose depth is limited to 40 to 60, using color 1 for legs and posts and color 0
 * for the top. The 2-thick top is a central slab, four 5-wide edge strips with chosen faces, and
 * four mirrored corner pieces. Two leg meshes stand 10 in from the sides. Cylindrical posts are
 * added only above a height of 62. The plan shows two rectangles inset by 5.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;

public class OfficeDesk extends Furniture {

	public OfficeDesk(int type) { super(type); }

	@Override public double getMinDepth() { return 40.0; }
	@Override public double getMaxDepth() { return 60.0; }
	@Override public int getPointCount() { return 2; }

	@Override
	public double getDefaultDepth() { return 60.0; }
	@Override
	public double computeBottom() { return 0.0; }
	@Override
	public double getDefaultHeight() { return 75.0; }
	public double getBackHeight() { return 126.0; }

	@Override public void buildGeometry(RenderContext context, MatrixStack transform, double height) {
		transform.setBounds(context.lidStrip);
		final Resources2.LayerRegistry loader = Resources2.materials;
		final Material leg = loader.get("OfficeDeskLeg"), corner = loader.get("OfficeDeskCorner");
		context.lidStrip.setProfile(leg);
		context.lidStrip.setIndex(getColor(1), 0);
		// Capped at 60 and kept 2 below the height: 75 gives 60, 40 gives 38.
		context.lidStrip.setUniformSize(Math.min(60.0, height - 2.0));
		context.lidStrip.draw(transform.copyTop().alignLeft(10.0).alignTop(0.0));
		context.lidStrip.draw(transform.copyTop().alignRight(10.0).alignTop(0.0));
		context.lidStrip.setProfile(corner);
		context.lidStrip.setWidth(5.0);
		context.lidStrip.setHeight(2.0);
		context.lidStrip.setDepth(5.0);
		context.lidStrip.setIndex(getColor(0), 0);
		// One corner mesh is drawn four times. It is plain at right-far, mirrored in Z at
		// right-near, in X at left-far, and in both at left-near. setModifier replaces the mode,
		// while addModifier adds to it.
		context.lidStrip.draw(transform.copyTop().alignRight(0.0).alignFar(0.0).alignBottom(0.0));
		context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorZ);
		context.lidStrip.draw(transform.copyTop().alignRight(0.0).alignNear(0.0).alignBottom(0.0));
		context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
		context.lidStrip.draw(transform.copyTop().alignLeft(0.0).alignFar(0.0).alignBottom(0.0));
		context.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
		context.lidStrip.draw(transform.copyTop().alignLeft(0.0).alignNear(0.0).alignBottom(0.0));
		transform.setBounds(context.outerStrip);
		context.outerStrip.setPairFlags(false, true, false);
		context.outerStrip.fillIndices(getColor(0));
		// Leaves 5 per side for the edge strips: a 120 by 60 desk gives a 110 by 50 slab.
		context.outerStrip.setWidth(getOffsetX() - 5.0 - 5.0);
		context.outerStrip.setHeight(2.0);
		context.outerStrip.setDepth(getOffsetY() - 5.0 - 5.0);
		context.outerStrip.render(transform.copyTop().alignBottom(0.0));
		// Side strips keep the slab's depth and front and back strips its width, leaving the
		// corners to the corner pieces.
		context.outerStrip.setFaceFlags(false, false, true, true, true, false);
		context.outerStrip.setWidth(5.0);
		context.outerStrip.render(transform.copyTop().alignBottom(0.0).alignLeft(0.0));
		context.outerStrip.setFaceFlags(false, false, true, true, false, true);
		context.outerStrip.render(transform.copyTop().alignBottom(0.0).alignRight(0.0));
		context.outerStrip.setFaceFlags(true, false, true, true, false, false);
		context.outerStrip.setWidth(getOffsetX() - 5.0 - 5.0);
		context.outerStrip.setDepth(5.0);
		context.outerStrip.render(transform.copyTop().alignBottom(0.0).alignFar(0.0));
		context.outerStrip.setFaceFlags(false, true, true, true, false, false);
		context.outerStrip.render(transform.copyTop().alignBottom(0.0).alignNear(0.0));
		if (height > 62.0) {
			transform.setBounds(context.capStrip);
			context.capStrip.fillIndices(getColor(1));
			// Height 75 gives posts of 75 - 12 = 63, placed 10.65 in from each side.
			context.capStrip.setThickness(Math.min(65.0, height - 2.0 - 10.0));
			context.capStrip.setRadiusX(3.0);
			context.capStrip.setRadiusY(3.0);
			context.capStrip.setSegments(13);
			context.capStrip.setEdge(false, 0);
			context.capStrip.draw(transform.copyTop().alignBottom(2.0).alignLeft(11.0 - 0.35));
			context.capStrip.draw(transform.copyTop().alignBottom(2.0).alignRight(11.0 - 0.35));
		}
	}

	@Override public String getPointName(int part) {
		// Part 0 is the table support, any other part the desk board.
		return Resources2.strings.getString(part == 0 ? R.string.table_support : R.string.desk_board); }

	@Override protected void layoutContent(Painter gl) {
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 5.0, true);
		addSymmetricRectangle(pointQ, pointP, pointO, pointN, 5.0, false);
		commitShapes();
	}
}
