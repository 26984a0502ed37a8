/*
 * Draws a door opening: in plan, a 5-unit jamb at each end and an arrow path between them, and in
 * 3D, trim and two rotated leaf strips. layoutContent decides from the width whether any plan
 * symbol is drawn. getAnchorPoint and the arrow path compute the same tip point from the width and
 * depth.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.math.MathUtil;

/**
 * A door with a swing symbol in the plan and a leaf in 3D.
 */
public final class SwingDoor extends BaseSprite {
    /**
     * Recomputed on every layoutContent call from the current width.
     */
    private boolean hasSymbol;
    private final LayoutPoint frontSide = new LayoutPoint();
    private final LayoutPoint backSide = new LayoutPoint();
    /**
     * Filled by getAnchorPoint and then reused as a point of the arrow path.
     */
    private final LayoutPoint pivot = new LayoutPoint();

    public SwingDoor(final Connector connector, final Connector.EdgeSamples alignment) {
        super(connector, alignment);
    }

    @Override
    protected void layoutContent(Painter ctx) {
        // At width 10 or below no symbol is drawn. The two 5-unit jambs take up 10.
        hasSymbol = offsetX > 10;

        if (!hasSymbol) {
            return;
        }

        // Half-depth of the jambs, capped at 5. Example: a depth of 8 gives h = 4.
        double h = offsetY > 10 ? 5 : offsetY / 2;
        addPoint(setPoint(frontSide, 0, 0, 0, -h, 0, 0));

        addPendingPoint(setPoint(frontSide, 5, 0, 0, -h, 0, 0));
        addPendingPoint(setPoint(backSide, 5, 0, 0, h, 0, 0));
        addPendingPoint(setPoint(frontSide, 0, 0, 0, h, 0, 0));

        // The width left between the two jambs.
        double totalH = offsetX - 10;

        double pathRise = totalH / 5;
        double pathRun = totalH * 0.35;
        // Together with segmentHeight, this splits a 4-unit length in the ratio of run to rise.
        // Example: a width of 110 gives totalH 100, rise 20, run 35 and length ≈40.31, so
        // segmentDepth ≈3.47 and segmentHeight ≈1.98.
        double segmentDepth = pathRun / (MathUtil.length(pathRun, pathRise) / 4);
        double segmentHeight = pathRise / (MathUtil.length(pathRun, pathRise) / 4);

        addPoint(backSide);

        addPendingPoint(getAnchorPoint());
        addPendingPoint(setPoint(frontSide, 5 + totalH * 0.7, 0, 0, h, 0, 0));
        addPendingPoint(setPoint(frontSide, 5 + totalH * 0.7 + segmentHeight, 0, 0, h + segmentDepth, 0, 0));
        // This point and the one two lines down sit segmentHeight either side of the tip at (5 +
        // pathRun, h + pathRise), which is where getAnchorPoint puts pivot.
        addPendingPoint(setPoint(frontSide, 5 + pathRun + segmentHeight, 0, 0, h + pathRise + segmentDepth, 0, 0));
        addPendingPoint(pivot);
        addPendingPoint(setPoint(frontSide, 5 + pathRun - segmentHeight, 0, 0, h + pathRise + segmentDepth, 0, 0));
        addPendingPoint(setPoint(frontSide, 5 - segmentHeight, 0, 0, h + segmentDepth, 0, 0));
        addPendingPoint(backSide);

        // Mirrored jamb at the far end: the third argument 1 is paired with the negated x offsets.
        addPoint(setPoint(frontSide, 0, 0, 1, -h, 0, 0));
        addPendingPoint(setPoint(frontSide, -5, 0, 1, -h, 0, 0));
        addPendingPoint(setPoint(frontSide, -5, 0, 1, h, 0, 0));
        addPendingPoint(setPoint(frontSide, 0, 0, 1, h, 0, 0));
    }

    @Override
    protected LayoutPoint getAnchorPoint() {
        double h = offsetY > 10 ? 5 : offsetY / 2;

        // Computed from the width directly, so it matches the tip of the layoutContent path even
        // when no symbol is drawn.
        return setPoint(pivot, 5 + (offsetX - 10) * 0.35, 0, 0, h + (offsetX - 10) / 5, 0, 0);
    }

    @Override
    public void drawInto(RenderContext pc, MatrixStack pstack, DoorPainter dp) {
        double th = 5;
        dp.drawTrim(false, getDoorWidth(), th, false, false, 0, false);
        // The opening is half the width between the 5-unit jambs, minus 1. Example: a width of 90
        // gives 39. measureOpening is called again with the same arguments before the second strip
        // is rendered.
        dp.measureOpening((offsetX - th - th) / 2 - 1, connector.getTop() - connector.getBottom() - th - 1, th,
                connector.side);
        // The first strip is rendered at 45 degrees, or unrotated when connector.flipped is set.
        pc.outerStrip.render(pstack.copyTop().alignLeft((int) th + 0.5).rotateY(
                connector.flipped ? 0 : 45,
                pc.outerStrip.getExtentX() / 2, th / 2).alignTop(0.5));

        dp.drawRecess(connector.side);
        dp.measureOpening((offsetX - th - th) / 2 - 1, connector.getTop() - connector.getBottom() - th - 1, th,
                connector.side);

        // The second strip is shifted by the strip's own extent and rotated -90 degrees, again
        // unrotated when connector.flipped is set.
        pc.outerStrip.render(pstack
                .copyTop()
                .alignLeft(pc.outerStrip.getExtentX() + 0.5)
                .rotateY(
                        connector.flipped ? 0 : -90,
                        pc.outerStrip.getExtentX() / 2 + 0.25, -th / 2));
        dp.drawRecess(connector.side);
        dp.drawLatch(pc, pstack, th, true, false);

    }

}
