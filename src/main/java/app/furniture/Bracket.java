/*
 * Draws and lays out an open bracket from two strips, one aligned right and one aligned left, each
 * with a recess and latch. It also adds two small four-point shapes, committing each before the
 * next starts.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.collision.Connector.EdgeSamples;
import app.collision.Point;
import app.collision.Vector2;
import app.geometry.Contour;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Bracket extends SegmentPath {

    public Bracket(Connector connector, EdgeSamples edgeSamples) {
        super(connector, edgeSamples);
    }

    public boolean isClosed() {
        return false;
    }

    @Override
    public void drawInto(RenderContext ctx, MatrixStack ms, DoorPainter painter) {
        ms.push();
		ms.setBounds(ctx.outerStrip);
		// Opening width is half offsetX, and height is one less than the connector's top-to-bottom
		// span; e.g. offsetX 40, top 30 and bottom 10 give 20 by 19.
		painter.measureOpening(offsetX / 2, connector.getTop() - connector.getBottom() - 1, 5, connector.side);
		ctx.outerStrip.render(
				ms.copyTop().alignRight(connector.flat ? -0.5 : -offsetX / 4).alignTop(0.5));
		painter.drawRecess(connector.side);
		// The last latch flag is true for the right-hand strip and false for the left-hand one
		// drawn below.
		painter.drawLatch(ctx, ms, 5, true, true);

		ms.pop();

		painter.measureOpening(offsetX / 2, connector.getTop() - connector.getBottom() - 1, 5, connector.side);
		ctx.outerStrip.render(
				ms.copyTop().alignLeft(connector.flat ? -0.5 : -offsetX / 4).alignTop(0.5));
		painter.drawRecess(connector.side);
		painter.drawLatch(ctx, ms, 5, true, false);
    }

    @Override
    public void collectSegments(
            Contour contour, Vector2 a, Vector2 b,
            double[] xShared, double[] yShared,
            Point joint) {
        double addX = getOffsetX() / 2;
        double addY = getOffsetX() / 2;
        addOutline(contour, a, b, xShared, yShared, joint, addX, addY);
    }

    @Override
    protected void layoutContent(Painter painter) {
        // With a clamped size of 10, d is 4, so both shapes span -4 to 4 in the fifth setPoint
        // value.
        double d = clampSize(getOffsetY()) * 0.4;

		// This shape spans 0.75 to 1.25 in the fourth value, and the next spans -0.25 to 0.25,
		// each 0.5 wide.
		addPoint(setPoint(labelPoint, 0, 0, 0.75, d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 1.25, d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 1.25, -d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 0.75, -d, 0, 0));
		commitShapes();

		addPoint(setPoint(labelPoint, 0, 0, -0.25, d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 0.25, d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 0.25, -d, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, -0.25, -d, 0, 0));
		commitShapes();
    }

    protected LayoutPoint getAnchorPoint() {
        return null;
    }
}
