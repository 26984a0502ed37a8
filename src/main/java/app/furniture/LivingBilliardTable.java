/*
 * Billiard-style table standing from 0 to 86.36 that reads two point values and uses them as
 * material indices on its 3D pieces. buildGeometry assembles the top from material profiles: it
 * draws the corner piece first, reads its extents, and sizes every later piece from them and from
 * getOffsetX and getOffsetY, so that order has to stay. layoutContent draws the plan in nested
 * layers: an outer rectangle inset 15, outlines inset 10 and 14, and six small bars at the corners
 * and at the middles of the near and far edges. The four LayoutPoint fields are work points
 * overwritten by each setPoint call.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;

public class LivingBilliardTable extends Furniture {
    private final LayoutPoint workNearLeft = new LayoutPoint();
    private final LayoutPoint workNearRight = new LayoutPoint();
    private final LayoutPoint workFarLeft = new LayoutPoint();
    private final LayoutPoint workFarRight = new LayoutPoint();

    public LivingBilliardTable(int index) {
        super(index);
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 86.36;
    }

    @Override
    public double getMinHeight() {
        return 30;
    }

    @Override
    public String getPointName(int number) {
        // Point 0 gets the first string; every other number gets the second.
        return Resources2.strings.getString(number == 0 ? 2131886332 : 2131886333);
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack matrixStack, double height) {
        Resources2.LayerRegistry layers = Resources2.materials;
        Material profile10 = layers.get("LivingBilliardCorner");
        Material profile1 = layers.get("LivingBilliardLeft");
        Material profile2 = layers.get("LivingBilliardRight");
        Material profile4 = layers.get("LivingBilliardBottomPocket");
        Material profile5 = layers.get("LivingBilliardBottom");
        Material profile90 = layers.get("LivingBilliardCenter");
        double sheetOffset = 0.00441, bottomHeight = 0.06674;

        // All pieces are drawn through context.lidStrip, so each step sets the profile, sizes and
        // indices it needs before drawing.
        matrixStack.setBounds(context.lidStrip);
        context.lidStrip.setProfile(profile10);
        context.lidStrip.setUniformSize(height);
        // The two point values go to slots 1 and 4 of the corner profile; later pieces use other
        // slot numbers.
        context.lidStrip.setIndex(getPointIndex(0), 1);
        context.lidStrip.setIndex(getPointIndex(1), 4);

        context.lidStrip.draw(matrixStack.copyTop().alignLeft(0).alignFar(0).alignBottom(0));
        // Extents of the first corner, read right after drawing it, size the rails and the center
        // below.
        double cornerDepth = context.lidStrip.getExtentX();
        double sideWidth = context.lidStrip.getExtentY();
        double sideOffset = context.lidStrip.getThickness();

        // setModifier replaces the mirror and addModifier stacks one, so the corners are
        // unmirrored at left-far, mirrored in X at right-far, in Z at left-near and in both at
        // right-near.
        context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
        context.lidStrip.draw(matrixStack.copyTop().alignRight(0).alignFar(0).alignBottom(0));
        context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorZ);
        context.lidStrip.draw(matrixStack.copyTop().alignLeft(0).alignNear(0).alignBottom(0));
        context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
        context.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
        context.lidStrip.draw(matrixStack.copyTop().alignRight(0).alignNear(0).alignBottom(0));

        // the other pieces are scaled to match the corner piece
        double scaleRatio = sideOffset / profile10.getHeight();
        // Each piece height is scaleRatio times its profile height, keeping every piece in
        // proportion to the corner; e.g. corner thickness 0.2 over a profile height of 0.1 gives
        // ratio 2, so a profile1 height of 0.05 yields scale1 0.1. Width and depth follow the
        // profile ratios.
        float scale1 = (float) (scaleRatio * profile1.getHeight());
        context.lidStrip.setProfile(profile1);
        context.lidStrip.setWidth(scale1 * profile1.getWidthRatio());
        context.lidStrip.setHeight(scale1);
        context.lidStrip.setDepth(scale1 * profile1.getDepthRatio());
        context.lidStrip.setIndex(getPointIndex(0), 1);
        context.lidStrip.setIndex(getPointIndex(1), 3);

        // sheetOffset / profile1.getHeight() * scale1 comes to sheetOffset * scaleRatio apart from
        // float rounding, so the raise follows the corner scale.
        context.lidStrip.draw(matrixStack.copyTop()
                .alignLeft(0)
                .alignBottom(sheetOffset / profile1.getHeight() * scale1));
        // Size of the left middle rail, used by the fillers below and by the center width.
        double middleLeftDepth = context.lidStrip.getExtentY();
        double middleLeftWidth = context.lidStrip.getExtentX();

        context.lidStrip.setProfile(profile2);
        context.lidStrip.setWidth(scale1 * profile2.getWidthRatio());
        context.lidStrip.setHeight(scale1);
        // Right rail depth spans between the far and near corners: getOffsetY minus two corner
        // widths.
        context.lidStrip.setDepth(getOffsetY() - sideWidth * 2);
        context.lidStrip.setIndex(getPointIndex(0), 0);
        context.lidStrip.setIndex(getPointIndex(1), 1);

        context.lidStrip.draw(matrixStack.copyTop()
                .alignRight(0)
                .alignBottom(sheetOffset / profile1.getHeight() * scale1));
        double middleRightWidth = context.lidStrip.getExtentX();

        // Fillers share what the left middle rail leaves between the corners; e.g. offsetY 140,
        // sideWidth 10 and middleLeftDepth 20 give (140 - 20 - 20) / 2 = 50 each.
        context.lidStrip.setDepth((getOffsetY() - sideWidth * 2 - middleLeftDepth) * 0.5);
        // With no positive depth left, the fillers are skipped.
        if (context.lidStrip.getExtentY() > 0) {
            // The profile2 piece is mirrored in X and drawn on the left, once against the far
            // corner and once against the near one.
            context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
            context.lidStrip.draw(matrixStack.copyTop()
                    .alignLeft(0)
                    .alignFar(sideWidth)
                    .alignBottom(sheetOffset / profile1.getHeight() * scale1));
            context.lidStrip.draw(matrixStack.copyTop()
                    .alignLeft(0)
                    .alignNear(sideWidth)
                    .alignBottom(sheetOffset / profile1.getHeight() * scale1));
        }

        float scale3 = (float) (scaleRatio * profile4.getHeight());
        context.lidStrip.setProfile(profile4);
        context.lidStrip.setWidth(scale3 * profile4.getWidthRatio());
        context.lidStrip.setHeight(scale3);
        context.lidStrip.setDepth(scale3 * profile4.getDepthRatio());
        context.lidStrip.setIndex(getPointIndex(0), 1);
        context.lidStrip.setIndex(getPointIndex(1), 3);

        // The pocket piece has no left or right alignment; its extents set the bottom rail width
        // and the center depth.
        context.lidStrip.draw(matrixStack.copyTop().alignBottom(0).alignFar(0));
        double bottomLeftWidth = context.lidStrip.getExtentX();
        double bottomLeftDepth = context.lidStrip.getExtentY();

        context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorZ);
        context.lidStrip.draw(matrixStack.copyTop().alignBottom(0).alignNear(0));

        float scale5 = (float) (scaleRatio * profile5.getHeight());
        context.lidStrip.setProfile(profile5);
        // Each bottom rail fills half of what remains after both corners and the pocket; e.g.
        // offsetX 140, cornerDepth 15 and pocket width 10 give (140 - 30 - 10) / 2 = 50.
        context.lidStrip.setWidth((getOffsetX() - cornerDepth * 2 - bottomLeftWidth) * 0.5);
        context.lidStrip.setHeight(scale5);
        context.lidStrip.setDepth(scale5 * profile5.getDepthRatio());
        context.lidStrip.setIndex(getPointIndex(0), 0);
        context.lidStrip.setIndex(getPointIndex(1), 1);

        // Two rails on the far side, each cornerDepth in from one end; the pair after mirrorZ
        // repeats this on the near side.
        context.lidStrip.draw(matrixStack.copyTop()
                .alignLeft(cornerDepth)
                .alignBottom(sheetOffset / profile5.getHeight() * scale5)
                .alignFar(0));
        context.lidStrip.draw(matrixStack.copyTop()
                .alignRight(cornerDepth)
                .alignBottom(sheetOffset / profile5.getHeight() * scale5)
                .alignFar(0));
        context.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorZ);
        context.lidStrip.draw(matrixStack.copyTop()
                .alignLeft(cornerDepth)
                .alignBottom(sheetOffset / profile5.getHeight() * scale5)
                .alignNear(0));
        context.lidStrip.draw(matrixStack.copyTop()
                .alignRight(cornerDepth)
                .alignBottom(sheetOffset / profile5.getHeight() * scale5)
                .alignNear(0));

        context.lidStrip.setProfile(profile90);
        // The center fills the width between both side rails and the depth between the far and
        // near pockets.
        context.lidStrip.setWidth(getOffsetX() - middleLeftWidth - middleRightWidth);
        context.lidStrip.setDepth(getOffsetY() - bottomLeftDepth * 2);
        // Drawn only when both extents are positive, so small tables get no center piece.
        if (context.lidStrip.getExtentX() > 0 && context.lidStrip.getExtentY() > 0) {
            float scale90 = (float) (scaleRatio * profile90.getHeight());
            context.lidStrip.setHeight(scale90);
            context.lidStrip.setIndex(getPointIndex(0), 0);
            context.lidStrip.setIndex(getPointIndex(1), 1);
            context.lidStrip.draw(matrixStack.copyTop().alignBottom(bottomHeight / profile90.getHeight() * scale90));
        }
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    protected void layoutContent(Painter mirroredPainter) {
        // The outer rectangle inset 15 is added twice, once indexed with 0 and once plain.
        addSymmetricRectangleAt(pointQ, pointP, pointO, pointN, 15, true, 0);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 15, false);
        commitShapes();
        // Work corners inset 10 from each side feed two outlines: the first starts at an indexed
        // marker, the second at a plain point.
        setPoint(workNearLeft, 10, 0, 0, 10, 0, 0);
        setPoint(workNearRight, -10, 0, 1, 10, 0, 0);
        setPoint(workFarRight, -10, 0, 1, -10, 0, 1);
        setPoint(workFarLeft, 10, 0, 0, -10, 0, 1);
        addMarkerPointIndexed(workNearLeft, true, 1);
        addPendingPoint(workNearRight);
        addPendingPoint(workFarRight);
        addPendingPoint(workFarLeft);
        commitShapes();
        addPoint(workNearLeft);
        addPendingPoint(workNearRight);
        addPendingPoint(workFarRight);
        addPendingPoint(workFarLeft);
        commitShapes();
        // Six bars of size 6: four at 13 inside each corner, two at fraction 0.5 on the far and
        // near edges.
        addIndexedBar(setPoint(workNearLeft, 13, 0, 0, 13, 0, 0), 6, true, -1, null);
        addIndexedBar(setPoint(workNearLeft, -13, 0, 1, 13, 0, 0), 6, true, -1, null);
        addIndexedBar(setPoint(workNearLeft, -13, 0, 1, -13, 0, 1), 6, true, -1, null);
        addIndexedBar(setPoint(workNearLeft, 13, 0, 0, -13, 0, 1), 6, true, -1, null);
        addIndexedBar(setPoint(workNearLeft, 0, 0, 0.5, -13, 0, 1), 6, true, -1, null);
        addIndexedBar(setPoint(workNearLeft, 0, 0, 0.5, 13, 0, 0), 6, true, -1, null);
        // Final outline inset 14.
        addPoint(setPoint(workNearLeft, 14, 0, 0, 14, 0, 0));
        addPendingPoint(setPoint(workNearRight, -14, 0, 1, 14, 0, 0));
        addPendingPoint(setPoint(workFarRight, -14, 0, 1, -14, 0, 1));
        addPendingPoint(setPoint(workFarLeft, 14, 0, 0, -14, 0, 1));
        commitShapes();
    }

    @Override
    public double getDefaultHeight() {
        return 80;
    }

    @Override
    public double getDefaultWidth() {
        return 140;
    }
}
