/*
 * Draws and lays out a body with four strips and an outline at each end. drawInto renders two
 * strips on the left and two mirrored strips on the right, each measured to the same opening and
 * followed by a recess, with a latch after each pair. layoutContent adds a four-point cap and a
 * multi-point outline at each end, at 0 and 1 in the third setPoint value. getAnchorPoint places
 * the first outline's tip using the same formulas.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.collision.Connector.EdgeSamples;
import app.math.MathUtil;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class RoundedBody extends BaseSprite {
    /**
     * Reused by every getAnchorPoint call, so layoutContent's second use of it sees the position
     * from the latest call.
     */
    private final LayoutPoint tip = new LayoutPoint();
    private boolean visible;

    public RoundedBody(Connector connector, EdgeSamples edgeSamples) {
        super(connector, edgeSamples);
    }

    @Override
    public void drawInto(RenderContext ctx, MatrixStack ms, DoorPainter painter) {
		painter.drawTrim(false, getOffsetY(), 5d, false, false, 0d, false);

        // Opening width is offsetX less 12.5, split four ways; e.g. offsetX 52.5 gives 10.
        double segments = (offsetX - 5 - 5 - 2.5) / 4;

        painter.measureOpening(segments, connector.getTop() - connector.getBottom() - 5 - 1, 5, connector.side);
		// When connector.flat is false, the left strips turn by 45 and then -90 degrees about their
		// centres.
		ctx.outerStrip.render(
			ms.copyTop()
				.alignLeft(5.5)
                .rotateY(connector.flat ? 0d : 45d, ctx.outerStrip.getExtentX() / 2d, 2.5)
				.alignTop(0.5));
		painter.drawRecess(connector.side);
		
		painter.measureOpening(segments, connector.getTop() - connector.getBottom() - 5 - 1, 5, connector.side);
		ctx.outerStrip.render(
			ms.copyTop().
				alignLeft(ctx.outerStrip.getExtentX() + 0.5)
                .rotateY(connector.flat ? 0d : -90d, ctx.outerStrip.getExtentX() / 2d + 0.25, -2.5));
		painter.drawRecess(connector.side);
        
		painter.drawLatch(ctx, ms, 5, true, false);

		ms.pop();
		ms.pop();
		
		painter.measureOpening(segments, connector.getTop() - connector.getBottom() - 5 - 1, 5, connector.side);
		// The right pair mirrors the left, with rotations of -45 and 90 and the pivot x negated.
		ctx.outerStrip.render(ms.copyTop().alignRight(5.5)
                .rotateY(
					connector.flat ? 0d : -45d, 
					-ctx.outerStrip.getExtentX() / 2d, 2.5)
				.alignTop(0.5));
		painter.drawRecess(connector.side);

		painter.measureOpening(segments, connector.getTop() - connector.getBottom() - 5 - 1, 5, connector.side);
		ctx.outerStrip.render(
			ms.copyTop()
				.alignRight(ctx.outerStrip.getExtentX() + 0.5)
				.rotateY(connector.flat ? 0d : 90d, 
					-ctx.outerStrip.getExtentX() / 2d - 0.25, -2.5));
		painter.drawRecess(connector.side);
    
		painter.drawLatch(ctx, ms, 5, true, true);
    }

    @Override
    protected void layoutContent(Painter painter) {
        // Below 10 no points are added, since totalOffset would be negative.
        visible = (offsetX >= 10);
		if (!visible)
			return;

		// Radius is capped at 5; e.g. offsetY 6 gives 3.
		double radius = offsetY > 10 ? 5 : offsetY / 2;

		// The cap runs 0 to 5 in the first value and ±radius in the fourth, and leaves pointA at
		// (5, radius), where the next outline starts and ends.
		addPoint(setPoint(labelPoint, 0, 0, 0, -radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, 5, 0, 0, -radius, 0, 0));
		addPendingPoint(setPoint(pointA, 5, 0, 0, radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 0, radius, 0, 0));

		double totalOffset = offsetX - 10;

		// With offsetX 45, totalOffset is 35, singleJointOffset 5, doubleJointOffset 7 and
		// barOffset 14.
		double singleJointOffset = (totalOffset) / 7;
		double doubleJointOffset = totalOffset * 0.2;
		double barOffset = totalOffset * 0.4;
		// steps of length 3 along the joint's direction
		double tripleOffset = MathUtil.length(doubleJointOffset, singleJointOffset) / 3;
		// Whatever tripleOffset is, radialStep over axialStep equals doubleJointOffset over
		// singleJointOffset, which is 7 to 5 in the example above.
		double radialStep = doubleJointOffset / tripleOffset;
		double axialStep = singleJointOffset / tripleOffset;

		addPoint(pointA);
		// getTip passes tip to setPoint, so the later addPendingPoint(tip) uses the tip
		// placed here.
		addPendingPoint(getAnchorPoint());
		addPendingPoint(setPoint(labelPoint, 5 + barOffset, 0, 0, radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, 5 + barOffset + axialStep, 0, 0, radius + radialStep, 0, 0));
		addPendingPoint(setPoint(labelPoint, 5 + doubleJointOffset + axialStep, 0, 0, radius + singleJointOffset + radialStep, 0, 0));
		addPendingPoint(tip);
		addPendingPoint(setPoint(labelPoint, 5 + doubleJointOffset - axialStep, 0, 0, radius + singleJointOffset + radialStep, 0, 0));
		addPendingPoint(setPoint(labelPoint, 5 - axialStep, 0, 0, radius + radialStep, 0, 0));
		addPendingPoint(pointA);

		// The second end mirrors the first at 1 in the third value, with the first value negated;
		// pointA is reset to (-5, radius) only after the first outline's last use of it.
		addPoint(setPoint(labelPoint, 0, 0, 1, -radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, -5, 0, 1, -radius, 0, 0));
		addPendingPoint(setPoint(pointA, -5, 0, 1, radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, 0, 0, 1, radius, 0, 0));

		addPoint(pointA);
		// pointB takes the place tip has in the first outline, at the mirrored position.
		addPendingPoint(setPoint(pointB, -5 - doubleJointOffset, 0, 1, radius + singleJointOffset, 0, 0));
		addPendingPoint(setPoint(labelPoint, -5 - barOffset, 0, 1, radius, 0, 0));
		addPendingPoint(setPoint(labelPoint, -5 - barOffset - axialStep, 0, 1, radius + radialStep, 0, 0));
		addPendingPoint(setPoint(labelPoint, -5 - doubleJointOffset - axialStep, 0, 1, radius + singleJointOffset + radialStep, 0, 0));
		addPendingPoint(pointB);
		addPendingPoint(setPoint(labelPoint, -5 - doubleJointOffset + axialStep, 0, 1, radius + singleJointOffset + radialStep, 0, 0));
		addPendingPoint(setPoint(labelPoint, -5 + axialStep, 0, 1, radius + radialStep, 0, 0));
        addPendingPoint(pointA);
    }

    protected LayoutPoint getAnchorPoint() {
        // These formulas repeat those in layoutContent, and the two must stay equal or the tip no
        // longer lines up with its neighbouring points.
        double radius = offsetY > 10 ? 5 : offsetY / 2;
		double totalOffset = offsetX - 10;

		double singleJointOffset = totalOffset / 7;
		double doubleJointOffset = totalOffset * 0.2;

		return setPoint(tip, 5 + doubleJointOffset, 0, 0, radius + singleJointOffset, 0, 0);
    }
}
