/*
 * Low table from 0 to 40 high, built from two end panels, two side strips, a base and one or two
 * pillows on top. Of its three named points, point 2 fills the base indices and point 1 sets the
 * pillow material in buildGeometry, and layoutContent gives the inner rectangle and the pillows
 * indices 2 and 1. Both methods switch from one pillow to two once offsetX reaches 120 and use the
 * same 10 margins and 2.5 half-gap, so a change to the pillow layout belongs in both.
 */
package app.furniture;

import annotation.Painter;
import app.drawing.Resources2;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class PillowTable extends Furniture {
    private final LayoutPoint workNearLeft = new LayoutPoint();
    private final LayoutPoint workNearRight = new LayoutPoint();
    private final LayoutPoint workFarLeft = new LayoutPoint();
    private final LayoutPoint workFarRight = new LayoutPoint();

    public PillowTable(int index) {
        super(index);
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 40;
    }

    @Override
    public double getMinHeight() {
        return 31;
    }

    @Override
    public String getPointName(int number) {
        // Numbers 0 to 2 each map to a string; any other number gives null.
        switch (number) {
            case 0:
                return Resources2.strings.getString(2131886324);

            case 1:
                return Resources2.strings.getString(2131886326);

            case 2:
                return Resources2.strings.getString(2131886325);

            default:
                return null;
        }
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack matrixStack, double height) {
        context.outerStrip.setWidth(getOffsetX());
        context.outerStrip.setHeight(height);
        context.outerStrip.setHeight(height + 40);
        context.outerStrip.setDepth(5);
        // Near panel, 5 deep and as wide as the table, aligned to the near top.
        context.outerStrip.render(matrixStack.copyTop().alignNear(0).alignTop(0));
        context.outerStrip.setHeight(height - 5);
        // The far panel keeps width and depth and takes height - 5.
        context.outerStrip.render(matrixStack.copyTop().alignFar(0).alignTop(0));
        context.outerStrip.setHeight(10);
        // Inner parts span the depth between the two 5-deep panels.
        context.outerStrip.setDepth(getOffsetY() - 5 - 5);
        // Edges 0 and 1 are off for the 10-high board at 20 above the bottom, then turned back on,
        // with edge 5 off, for the 20-high base.
        context.outerStrip.setEdge(false, 0);
        context.outerStrip.setEdge(false, 1);
        context.outerStrip.render(matrixStack.copyTop().alignFar(5).alignBottom(20));
        context.outerStrip.setEdge(true, 0);
        context.outerStrip.setEdge(true, 1);
        context.outerStrip.setEdge(false, 5);
        // Base indices come from point 2.
        context.outerStrip.fillIndices(getPointIndex(2));
        context.outerStrip.setHeight(20);
        // Base width leaves 5 on each side.
        context.outerStrip.setWidth(getOffsetX() - 5 - 5);
        context.outerStrip.render(matrixStack.copyTop().alignFar(5).alignBottom(0));

        matrixStack.setBounds(context.lidStrip);
        context.lidStrip.clearModifiers();
        // Pillow profile, 10 high and 30 deep, with point 1 in slot 0.
        context.lidStrip.setProfile(Resources2.materials.get("GeneralPillow"));
        context.lidStrip.setHeight(10);
        context.lidStrip.setDepth(30);
        context.lidStrip.setIndex(getPointIndex(1), 0);
        // narrow tables get one pillow, wider ones two side by side
        if (offsetX < 120) {
            context.lidStrip.setWidth(getOffsetX() - 10 - 10);
            context.lidStrip.draw(matrixStack.copyTop().alignNear(10).alignLeft(10).alignBottom(-10));
        } else {
            // Two pillows share the width minus the 10 margins and a 5 gap; e.g. offsetX 200 gives
            // (200 - 25) / 2 = 87.5 each, one aligned 10 from the left and one 10 from the right.
            context.lidStrip.setWidth((getOffsetX() - 10 - 10 - 2.5 - 2.5) / 2);
            context.lidStrip.draw(matrixStack.copyTop().alignNear(10).alignLeft(10).alignBottom(-10));
            context.lidStrip.draw(matrixStack.copyTop().alignNear(10).alignRight(10).alignBottom(-10));
        }
    }

    @Override
    public int getPointCount() {
        return 3;
    }

    @Override
    protected void layoutContent(Painter mirroredPainter) {
        // Near and far panels, each 5 deep across the full width.
        addSymmetricRectangle(setPoint(workNearLeft, 0, 0, 0, 5, 0, 0), setPoint(workNearRight, 0, 0, 1, 5, 0, 0), pointO, pointN, 0, true);
        addSymmetricRectangle(pointQ, pointP, setPoint(workNearLeft, 0, 0, 1, -5, 0, 1), setPoint(workNearRight, 0, 0, 0, -5, 0, 1), 0, true);
        // Side strips 5 wide between the panels, left and then right.
        addSymmetricRectangle(setPoint(workNearLeft, 0, 0, 0, -5, 0, 1), setPoint(workNearRight, 5, 0, 0, -5, 0, 1), setPoint(workFarRight, 5, 0, 0, 5, 0, 0), setPoint(workFarLeft, 0, 0, 0, 5, 0, 0), 0, true);
        addSymmetricRectangle(setPoint(workNearLeft, -5, 0, 1, -5, 0, 1), setPoint(workNearRight, 0, 0, 1, -5, 0, 1), setPoint(workFarRight, 0, 0, 1, 5, 0, 0), setPoint(workFarLeft, -5, 0, 1, 5, 0, 0), 0, true);
        // Inner rectangle inset 5 from every side, indexed with 2; the same corners then start the
        // lines below.
        setPoint(workNearLeft, 5, 0, 0, -5, 0, 1);
        setPoint(workNearRight, -5, 0, 1, -5, 0, 1);
        setPoint(workFarRight, -5, 0, 1, 5, 0, 0);
        setPoint(workFarLeft, 5, 0, 0, 5, 0, 0);
        addSymmetricRectangleAt(workNearLeft, workNearRight, workFarRight, workFarLeft, 0, true, 2);

        // Each addPoint starts a two-point line that the next addPendingPoint ends: two across the
        // inner depth at the inner left and right, then two across the full width 5 in from each
        // end.
        addPoint(workNearLeft);
        addPendingPoint(workFarLeft);
        addPoint(workNearRight);
        addPendingPoint(workFarRight);
        addPoint(setPoint(workNearLeft, 0, 0, 0, -5, 0, 1));
        addPendingPoint(setPoint(workNearRight, 0, 0, 1, -5, 0, 1));
        addPoint(setPoint(workNearLeft, 0, 0, 0, 5, 0, 0));
        addPendingPoint(setPoint(workNearRight, 0, 0, 1, 5, 0, 0));

        // Outer outline, then all pending shapes are committed.
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, false);
        commitShapes();

        // Pillow outlines run between 10 and 40 from the fraction-0 side, inset 3 and indexed 1,
        // matching the one-or-two split in buildGeometry.
        if (offsetX < 120) {
            addSymmetricRectangleAt(setPoint(workNearLeft, 10, 0, 0, 40, 0, 0), setPoint(workNearRight, -10, 0, 1, 40, 0, 0), setPoint(workFarRight, -10, 0, 1, 10, 0, 0), setPoint(workFarLeft, 10, 0, 0, 10, 0, 0), 3, true, 1);
            addSymmetricRectangle(setPoint(workNearLeft, 10, 0, 0, 40, 0, 0), setPoint(workNearRight, -10, 0, 1, 40, 0, 0), setPoint(workFarRight, -10, 0, 1, 10, 0, 0), setPoint(workFarLeft, 10, 0, 0, 10, 0, 0), 3, false);
            commitShapes();
        } else {
            // The left pillow ends 2.5 before the middle (fraction 0.5); the right one starts 2.5
            // after it.
            addSymmetricRectangleAt(setPoint(workNearLeft, 10, 0, 0, 40, 0, 0), setPoint(workNearRight, -2.5, 0, 0.5, 40, 0, 0), setPoint(workFarRight, -2.5, 0, 0.5, 10, 0, 0), setPoint(workFarLeft, 10, 0, 0, 10, 0, 0), 3, true, 1);
            addSymmetricRectangle(setPoint(workNearLeft, 10, 0, 0, 40, 0, 0), setPoint(workNearRight, -2.5, 0, 0.5, 40, 0, 0), setPoint(workFarRight, -2.5, 0, 0.5, 10, 0, 0), setPoint(workFarLeft, 10, 0, 0, 10, 0, 0), 3, false);
            commitShapes();

            addSymmetricRectangleAt(setPoint(workNearLeft, 2.5, 0, 0.5, 40, 0, 0), setPoint(workNearRight, -10, 0, 1, 40, 0, 0), setPoint(workFarRight, -10, 0, 1, 10, 0, 0), setPoint(workFarLeft, 2.5, 0, 0.5, 10, 0, 0), 3, true, 1);
            addSymmetricRectangle(setPoint(workNearLeft, 2.5, 0, 0.5, 40, 0, 0), setPoint(workNearRight, -10, 0, 1, 40, 0, 0), setPoint(workFarRight, -10, 0, 1, 10, 0, 0), setPoint(workFarLeft, 2.5, 0, 0.5, 10, 0, 0), 3, false);
            commitShapes();
        }
    }

    @Override
    public double getMaxWidth() {
        return 350;
    }

    @Override
    public double getMaxDepth() {
        return 400;
    }

    @Override
    public double getDefaultHeight() {
        return 90;
    }

    @Override
    public double getDefaultWidth() {
        return 40;
    }
}
