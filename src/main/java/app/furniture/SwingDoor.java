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

    public SwingDoor(final Connector connector, final Connector.EdgeSamples alignment) {
        super(connector, alignment);
    }

    @Override
    protected void buildSymbol(Painter ctx) {
        // Below width 10 no symbol is drawn. The two 5-unit jambs take up 10.
        hasSymbol = width >= 10;

        if (!hasSymbol) {
            return;
        }

        // Half-thickness of the jamb marks: 5, or half the depth once the depth is 10 or less.
        double h = depth > 10 ? 5 : depth / 2;
        moveTo(offsetPoint(frontSide, 0, 0, 0, -h, 0, 0));

        lineTo(offsetPoint(frontSide, 5, 0, 0, -h, 0, 0));
        lineTo(offsetPoint(backSide, 5, 0, 0, h, 0, 0));
        lineTo(offsetPoint(frontSide, 0, 0, 0, h, 0, 0));

        double totalH = width - 10;

        double pathRise = totalH / 5;
        double pathRun = totalH * 0.35;
        // Both values are scaled so that (segmentDepth, segmentHeight) has length 4 along
        // (pathRun, pathRise). Width 60 gives run 17.5 and rise 10, so about 3.47 and 1.98.
        double segmentDepth = pathRun / (MathUtil.hypot(pathRun, pathRise) / 4);
        double segmentHeight = pathRise / (MathUtil.hypot(pathRun, pathRise) / 4);

        moveTo(backSide);

        lineTo(getArcPoint());
        lineTo(offsetPoint(frontSide, 5 + totalH * 0.7, 0, 0, h, 0, 0));
        lineTo(offsetPoint(frontSide, 5 + totalH * 0.7 + segmentHeight, 0, 0, h + segmentDepth, 0, 0));
        lineTo(offsetPoint(frontSide, 5 + pathRun + segmentHeight, 0, 0, h + pathRise + segmentDepth, 0, 0));
        lineTo(pivot);
        lineTo(offsetPoint(frontSide, 5 + pathRun - segmentHeight, 0, 0, h + pathRise + segmentDepth, 0, 0));
        lineTo(offsetPoint(frontSide, 5 - segmentHeight, 0, 0, h + segmentDepth, 0, 0));
        lineTo(backSide);

        moveTo(offsetPoint(frontSide, 0, 0, 1, -h, 0, 0));
        lineTo(offsetPoint(frontSide, -5, 0, 1, -h, 0, 0));
        lineTo(offsetPoint(frontSide, -5, 0, 1, h, 0, 0));
        lineTo(offsetPoint(frontSide, 0, 0, 1, h, 0, 0));
    }

    @Override
    protected Layout.LayoutPoint getArcPoint() {
        // Must use the same h, 0.35 and 1/5 factors as buildSymbol so that the arc point meets the
        // symbol path.
        double h = depth > 10 ? 5 : depth / 2;

        return offsetPoint(pivot, 5 + (width - 10) * 0.35, 0, 0, h + (width - 10) / 5, 0, 0);
    }

    @Override
    public void buildDoor3d(RenderContext pc, MatrixStack pstack, DoorPainter dp) {
        double th = 5;
        dp.drawTrim(false, getLeafWidth(), th, false, false, 0, false);
        // Half the opening between the two trims, less 1: width 90 gives (90 - 10) / 2 - 1 = 39.
        dp.measureOpening((width - th - th) / 2 - 1, connector.getTopHeight() - connector.getBottomHeight() - th - 1, th,
                connector.side);
        // First leaf turns 45 degrees unless the connector is flipped.
        pc.outerStrip.draw(pstack.copyTop().alignLeft((int) th + 0.5).rotateY(
                connector.flipped ? 0 : 45,
                pc.outerStrip.getExtentX() / 2, th / 2).alignTop(0.5));

        dp.drawRecess(connector.side);
        dp.measureOpening((width - th - th) / 2 - 1, connector.getTopHeight() - connector.getBottomHeight() - th - 1, th,
                connector.side);

        // Second leaf turns -90 degrees unless the connector is flipped. It is measured and
        // recessed the same way as the first.
        pc.outerStrip.draw(pstack
                .copyTop()
                .alignLeft(pc.outerStrip.getExtentX() + 0.5)
                .rotateY(
                        connector.flipped ? 0 : -90,
                        pc.outerStrip.getExtentX() / 2 + 0.25, -th / 2));
        dp.drawRecess(connector.side);
        dp.drawLatch(pc, pstack, th, true, false);

    }

}
