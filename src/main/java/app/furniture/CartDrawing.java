/*
 * Renders a framed or open item in 3D and lays out its dashed plan symbol. drawInto builds every
 * part from the single context.outerStrip piece. Each part is set up by calls such as setWidth,
 * setHeight and setEdge, which stay in effect for later render calls until reset, so the order of
 * setter calls decides each part's shape. Parts are placed through copies of the matrix stack's
 * top, and the four pushBounds calls are matched by four pops before drawInto returns.
 * layoutContent draws a rectangle with both diagonals and then sets the sample anchor from
 * getAnchorPoint.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.export.dxf.DxfWriter;
import app.math.MathUtil;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class CartDrawing extends BaseSprite {
  /**
   * Scratch points that setPoint fills in place, reused for every dashed line and for the anchor
   * on each layout pass.
   */
  private final LayoutPoint tempStart = new LayoutPoint();
  private final LayoutPoint tempEnd = new LayoutPoint();
  private final LayoutPoint basePoint = new LayoutPoint();
  /**
   * Seven units drawn, then seven skipped; shared by all six dashed lines in layoutContent.
   */
  private static final float[] DASH_PATTERN = new float[]{7.0F, 7.0F};

  public CartDrawing(Connector boundary, Connector.EdgeSamples geometry) {
    super(boundary, geometry);
  }

  @Override
  public void drawInto(RenderContext context, MatrixStack state, DoorPainter panel) {
    // Bounds pushed at the later pushBounds calls are popped before the rods; the bounds pushed
    // here are popped after them.
    state.pushBounds(context.outerStrip);
    state.setBounds(context.outerStrip);
    double levelHeight = connector.getTop() - connector.getBottom();
    // Transformed Y of the point half the level height below the stack's origin; kept as baseY for
    // the rod height after the bounds are popped.
    float[] pos = state.copyTop()
        .transformPoint(0.0, -levelHeight / 2.0, 0.0, context.sharedState);
    double baseY = pos[1];
    // Framed items get a full-height back panel of width offsetX + 2 and depth 2, drawn before the
    // posts.
    if (connector.framed) {
      context.outerStrip.reset();
      context.outerStrip.fillIndices(connector.getPointIndex(0));
      context.outerStrip.setWidth(offsetX + 2.0);
      context.outerStrip.setDepth(2.0);
      context.outerStrip.setHeight(levelHeight);
      context.outerStrip.setPairFlags(true, true, false);
      context.outerStrip.render(state.copyTop().alignTop(0.0).alignFar(-3.0));
    }

    // Both posts share this 4 by 4 full-height setup; the second differs only by aligning right
    // instead of left.
    context.outerStrip.reset();
    context.outerStrip.fillIndices(connector.getPointIndex(1));
    context.outerStrip.setWidth(4.0);
    context.outerStrip.setDepth(4.0);
    context.outerStrip.setHeight(levelHeight);
    // Edge 5 is cleared for the posts only when the connector's bottom plus yOffset is zero; for
    // the sloped pieces below it is cleared in every case.
    if (MathUtil.isZero(connector.getBottom() + state.yOffset)) {
      context.outerStrip.setEdge(false, 5);
    }

    context.outerStrip.setEdge(false, 4);
    context.outerStrip.render(state.copyTop().alignLeft(-5.0).alignFar(-4.0));
    context.outerStrip.render(state.copyTop().alignRight(-5.0).alignFar(-4.0));
    // Still 4 by 4, the next two pieces are 50 high and turned 45 degrees about X; the second is
    // shifted by -(offsetX + 6), the panel width plus one post width.
    state.pushBounds(context.outerStrip);
    context.outerStrip.setEdge(false, 5);
    context.outerStrip.setHeight(50.0);
    context.outerStrip.render(state.copyTop().alignBottom(-50.0).rotateX(45.0, 25.0, 2.0));
    context.outerStrip.render(
        state.copyTop().alignBottom(-50.0).rotateX(45.0, 25.0, 2.0).translate(-offsetX - 2.0 - 4.0, 0.0, 0.0));
    state.pushBounds(context.outerStrip);
    // Without a frame a 46-high crosspiece is drawn, bracketed by push and pop on the strip, since
    // the pieces after it change only edge 4 and the height.
    if (!connector.framed) {
      context.outerStrip.push();
      context.outerStrip.reset();
      context.outerStrip.fillIndices(connector.getPointIndex(0));
      context.outerStrip.setWidth(offsetX + 2.0);
      context.outerStrip.setDepth(2.0);
      context.outerStrip.setEdge(false, 2);
      context.outerStrip.setEdge(false, 3);
      context.outerStrip.setHeight(46.0);
      context.outerStrip.render(state.copyTop().alignLeft(4.0));
      context.outerStrip.pop();
    }

    // upperHeight is levelHeight - 50 but at least 51: a level of 120 gives 70, one of 90 gives
    // 51. It also positions the rods below.
    double upperHeight = 51.0;
    if (!(levelHeight - 50.0 < 51.0)) {
      upperHeight = levelHeight - 50.0;
    }

    context.outerStrip.setEdge(true, 4);
    context.outerStrip.setHeight(upperHeight);
    // Mirrors the lower sloped pair: rotated about half the strip thickness and, for the second
    // piece, shifted by +(offsetX + 6).
    context.outerStrip.render(
        state.copyTop()
            .alignBottom(-context.outerStrip.getThickness())
            .rotateX(45.0, context.outerStrip.getThickness() / 2.0, 2.0));
    context.outerStrip.render(
        state.copyTop()
            .alignBottom(-context.outerStrip.getThickness())
            .rotateX(45.0, context.outerStrip.getThickness() / 2.0, 2.0)
            .translate(offsetX + 2.0 + 4.0, 0.0, 0.0));
    state.pushBounds(context.outerStrip);
    if (!connector.framed) {
      context.outerStrip.push();
      context.outerStrip.reset();
      context.outerStrip.fillIndices(connector.getPointIndex(0));
      context.outerStrip.setWidth(offsetX + 2.0);
      context.outerStrip.setDepth(2.0);
      context.outerStrip.setEdge(false, 2);
      context.outerStrip.setEdge(false, 3);
      context.outerStrip.setHeight(context.outerStrip.getPreviousHeight() - 4.0);
      context.outerStrip.render(state.copyTop().alignRight(4.0));
      context.outerStrip.pop();
    }

    // Transformed Y of a point 10 below the strip thickness and 2 deep, read while all bounds are
    // still pushed; it decides whether rods are drawn.
    pos = state.copyTop()
        .transformPoint(
            0.0,
            context.outerStrip.getThickness() - 10.0,
            -2.0,
            context.sharedState
        );
    double topY = pos[1];
    state.pop();
    state.pop();
    state.pop();
    // Rods are added only when topY falls below xOffset + yOffset. Their height is xOffset - topY
    // + baseY: with xOffset 200, topY 150 and baseY 0, each rod is 50 high.
    if (topY < state.xOffset + state.yOffset) {
      context.outerStrip.reset();
      context.outerStrip.fillIndices(connector.getPointIndex(1));
      context.outerStrip.setWidth(1.0);
      context.outerStrip.setHeight(state.xOffset - topY + baseY);
      context.outerStrip.setDepth(1.0);
      context.outerStrip.setEdge(false, 5);
      context.outerStrip.render(
          state.copyTop()
              .alignLeft(-3.5)
              .alignFar(-upperHeight + 10.0 - 35.35)
              .alignBottom(-context.outerStrip.getThickness() - (topY - baseY - levelHeight)));
      // translate is applied to the stack's top itself rather than a copy, so the offset lasts
      // until the pop below removes that level.
      context.outerStrip.render(state.translate(offsetX + 2.0 + 4.0, 0.0, 0.0));
    }
    state.pop();
  }

  @Override
  protected void layoutContent(Painter ctx) {
    // Corners come from setPoint with 0 or 1 as the third argument and 0 or bottom, the negated
    // top, as the fourth.
    double bottom = -this.getTop();
    Furniture.LayoutPoint from = this.setPoint(tempStart, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    Furniture.LayoutPoint to = this.setPoint(tempEnd, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
    // Six dashed lines: the four sides of the rectangle, then both diagonals.
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    from = this.setPoint(tempStart, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    to = this.setPoint(tempEnd, 0.0, 0.0, 0.0, bottom, 0.0, 0.0);
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    from = this.setPoint(tempStart, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
    to = this.setPoint(tempEnd, 0.0, 0.0, 1.0, bottom, 0.0, 0.0);
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    from = this.setPoint(tempStart, 0.0, 0.0, 0.0, bottom, 0.0, 0.0);
    to = this.setPoint(tempEnd, 0.0, 0.0, 1.0, bottom, 0.0, 0.0);
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    from = this.setPoint(tempStart, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    to = this.setPoint(tempEnd, 0.0, 0.0, 1.0, bottom, 0.0, 0.0);
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    from = this.setPoint(tempStart, 0.0, 0.0, 0.0, bottom, 0.0, 0.0);
    to = this.setPoint(tempEnd, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
    this.addCurve(from, to, -1.0, DASH_PATTERN, DxfWriter.LineStyle.DASHED, 0);
    // Called for its side effect of filling basePoint, which is then read directly.
    this.getAnchorPoint();
    samples.anchor.setXY(this.basePoint.toPoint().x, this.basePoint.toPoint().y);
  }

  @Override
  protected Furniture.LayoutPoint getAnchorPoint() {
    // Midway (0.5) between the 0 and 1 corners used in layoutContent, at -getTop().
    return this.setPoint(basePoint, 0.0, 0.0, 0.5, -this.getTop(), 0.0, 0.0);
  }

  /**
   * Fixed plan extent from 0 to 220, independent of the item's size.
   */
  public double getLeftBound() {
    return 0.0;
  }

  public double getRightBound() {
    return 220.0;
  }
}
