/*
 * Describes a fixed-size piece of Furniture (width 304.8, depth 40) whose layout switches on
 * isNarrow, that is offsetX below 80. buildGeometry renders a back panel with context.outerStrip,
 * then either one column of front panels or two half-width panels. drawArrow is called right after
 * each panel render, while outerStrip still holds that panel's settings. drawArrow reconfigures
 * capStrip and outerStrip between matching push and pop calls. layoutContent makes the same choice
 * in plan: one marker group when narrow, two mirrored groups otherwise.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class SpringLevel extends Furniture {
	/**
	 * Scratch points that setPoint fills just before each use.
	 */
	private final LayoutPoint firstPoint = new LayoutPoint();
	private final LayoutPoint secondPoint = new LayoutPoint();
	public SpringLevel(int id) {
		super(id);
	}

	private static void drawArrow(RenderContext context, MatrixStack stack, boolean right) {
		// Leaves 10 at each end, so a strip thickness of 60 gives an arrow length of 40.
		double arrowLength = context.outerStrip.getThickness() - 10.0 - 10.0;
		// These calls pair with outerStrip.pop() and stack.pop() at the end, in reverse order. The
		// wide branch of buildGeometry renders its second half with the width and height set
		// before the first arrow, so this pairing must leave outerStrip's size as it found it.
		stack.pushBounds(context.outerStrip);
		context.outerStrip.push();
		context.capStrip.fillIndices(0xAAAAAA);
		context.outerStrip.fillIndices(0xAAAAAA);
		context.capStrip.setSegments(7);
		context.capStrip.setStartRadius(1.0);
		context.capStrip.setEndRadius(1.0);
		context.capStrip.setThickness(arrowLength);
		stack.setBounds(context.capStrip);
		MatrixStack placement = stack.copyTop().alignBottom(10.0).alignFar(-5.0);
		// right selects alignRight, otherwise alignLeft, inset 5 from that side; the two small
		// pieces below use 5.5.
		context.capStrip.draw(right ? placement.alignRight(5.0) : placement.alignLeft(5.0));
		context.outerStrip.setWidth(1.0);
		context.outerStrip.setHeight(1.0);
		context.outerStrip.setDepth(4.0);
		stack.setBounds(context.outerStrip);
		// Edges 0 and 1 are switched off before two 1 × 1 × 4 pieces are rendered, one 15 from the
		// bottom and one 15 from the top.
		context.outerStrip.setEdge(false, 0);
		context.outerStrip.setEdge(false, 1);
		MatrixStack nextPlacement = stack.copyTop().alignBottom(15.0).alignFar(-4.0);
		context.outerStrip.render(right ? nextPlacement.alignRight(5.5) : nextPlacement.alignLeft(5.5));
		placement = stack.copyTop().alignTop(15.0).alignFar(-4.0);
		context.outerStrip.render(right ? placement.alignRight(5.5) : placement.alignLeft(5.5));
		context.outerStrip.pop();
		stack.pop();
	}

	private boolean isNarrow() {
		return offsetX < 80.0;
	}

	@Override
	public boolean isReversedY() {
		return true;
	}

	@Override
	public double computeBottom() {
		return 0;
	}

	@Override
	public double computeTop() {
		return 170;
	}

	@Override
	public double getMinHeight() {
		return 30;
	}

	@Override
	public void buildGeometry(RenderContext context, MatrixStack stack, double length) {
		context.outerStrip.setWidth(getWidth());
		// The back panel keeps 5.5 of the depth free; the front panels below use depth 5.
		context.outerStrip.setDepth(getDepth() - 5.5);
		context.outerStrip.setHeight(length);
		context.outerStrip.render(stack.copyTop().alignNear(0));
		context.outerStrip.setDepth(5.0);
		if (isNarrow()) {
			// Below 120, one panel fills the height less 5; otherwise the height is split 65 to
			// 35.
			if (length < 120.0) {
				context.outerStrip.setHeight(length - 5.0);
				context.outerStrip.render(stack.copyTop().alignBottom(0).alignFar(0));
				drawArrow(context, stack, true);
			} else {
				// The heights 0.65(L−5)−0.5 and 0.35(L−5)−0.5, plus the top offset 5, add up to
				// L−1. For L = 205 the panels are 129.5 and 69.5, which leaves a gap of 1 between
				// them.
				context.outerStrip.setHeight((0.65 * (length - 5.0)) - 0.5);
				context.outerStrip.render(stack.copyTop().alignBottom(0).alignFar(0));
				drawArrow(context, stack, true);
				context.outerStrip.setHeight((0.35 * (length - 5.0)) - 0.5);
				context.outerStrip.render(stack.copyTop().alignTop(5.0).alignFar(0));
				drawArrow(context, stack, true);
			}
		} else {
			// Each half is getWidth()/2 − 1 wide. At the fixed width of 304.8 that is 151.4,
			// leaving 2 between the left- and right-aligned halves.
			context.outerStrip.setWidth((getWidth() / 2.0) - 1.0);
			context.outerStrip.setHeight(length - 5.0);
			context.outerStrip.render(stack.copyTop().alignLeft(0).alignBottom(0).alignFar(0));
			// The left half passes right = true and the right half false, so the two arrows take
			// opposite alignments.
			drawArrow(context, stack, true);
			context.outerStrip.render(stack.copyTop().alignRight(0).alignBottom(0).alignFar(0));
			drawArrow(context, stack, false);
		}
	}

	@Override
	protected void layoutContent(Painter painter) {
		addRectangle(pointQ, 2, pointP, 2, pointO, 0, pointN, 0, true);
		addRectangle(pointQ, 2, pointP, 2, pointO, 0, pointN, 0, false);
		commitShapes();
		// As a double, -0 equals 0. This line is drawn in both branches.
		addSegmentLine(setPoint(firstPoint, -0, 0, 0, -6, 0, 1), setPoint(secondPoint, 0, 0, 1, -6, 0, 1));
		if (isNarrow()) {
			// Narrow layout: one marker followed by two pending points, at −4 and −8.
			addMarkerPoint(setPoint(firstPoint, -4, 0, 1, 0, 0, 1), false);
			addPendingPoint(setPoint(firstPoint, -4, 0, 1, 4, 0, 1));
			addPendingPoint(setPoint(firstPoint, -8, 0, 1, 4, 0, 1));
		} else {
			// The wide layout adds a second line, using 0.5 where the common line uses 0 and 1. It
			// then adds two marker trios mirrored in the sign of the first offset.
			addSegmentLine(setPoint(firstPoint, 0, 0, 0.5, 0, 0, 1), setPoint(secondPoint, 0, 0, 0.5, -6, 0, 1));
			addMarkerPoint(setPoint(firstPoint, 4, 0, 0.5, 0, 0, 1), false);
			addPendingPoint(setPoint(firstPoint, 4, 0, 0.5, 4, 0, 1));
			addPendingPoint(setPoint(firstPoint, 8, 0, 0.5, 4, 0, 1));
			addMarkerPoint(setPoint(firstPoint, -4, 0, 0.5, 0, 0, 1), false);
			addPendingPoint(setPoint(firstPoint, -4, 0, 0.5, 4, 0, 1));
			addPendingPoint(setPoint(firstPoint, -8, 0, 0.5, 4, 0, 1));
		}
	}

	@Override
	public double getMinWidth() {
		return 304.8;
	}

	@Override
	public double getMaxWidth() {
		return 304.8;
	}

	@Override
	public double getMinDepth() {
		return 40.0;
	}

	@Override
	public double getMaxDepth() {
		return 40.0;
	}
}
