/*
 * Draws a connector-attached box in two forms: 3D strips in drawInto and 2D rectangles in
 * layoutContent. drawInto reuses the single outerStrip, resizing it between renders. layoutContent
 * places a plate and a box below the connector and joins them with two outlines. getAnchorPoint
 * refills anchorPoint at the box's far corner.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class HorizontalBoxSprite extends BaseSprite
{
  private final LayoutPoint firstCorner = new LayoutPoint();
  private final LayoutPoint secondCorner = new LayoutPoint();
  private final LayoutPoint thirdCorner = new LayoutPoint();
  private final LayoutPoint fourthCorner = new LayoutPoint();
  private final LayoutPoint anchorPoint = new LayoutPoint();
  public HorizontalBoxSprite(Connector in, Connector.EdgeSamples edges)
  {
    super(in, edges);
    // Placeholder colors, replaced with the connector's point indices in layoutContent.
    colors = new int[] {0xffffff, 0xffffff};
  }

  @Override
  public void drawInto(RenderContext rc, MatrixStack stack, DoorPainter painter)
  {
    stack.pushBounds(rc.outerStrip);
    stack.setBounds(rc.outerStrip);
    rc.outerStrip.reset();

    rc.outerStrip.fillIndices(connector.getPointIndex(0));

    rc.outerStrip.setWidth(offsetX * 2 + 20);
    rc.outerStrip.setHeight(5);
    rc.outerStrip.setDepth(5.5);
    rc.outerStrip.setEdge(false, 1);
    rc.outerStrip.render(stack.copyTop().alignLeft(-10).alignBottom(-rc.outerStrip.getThickness() - 2).alignFar(-rc.outerStrip.getExtentY()));
    painter.measureOpening(offsetX, connector.getTop() - connector.getBottom(), 5, connector.side);
    // A mirrored connector starts the second render at 0, otherwise near the right end.
    rc.outerStrip.render(stack.copyTop().alignLeft(connector.mirrored ? 0 : offsetX * 0.95).alignFar(-rc.outerStrip.getExtentY() - 0.5));
    painter.drawRecess(connector.side);
    painter.drawLatch(rc, stack, 5, true, true);

    // The edges and size are changed after the latch, so the two small studs reuse the strip at 1
    // by 2 by 1.
    rc.outerStrip.setEdge(false, 4);
    rc.outerStrip.setEdge(false, 5);
    rc.outerStrip.setWidth(1);
    rc.outerStrip.setHeight(2);
    rc.outerStrip.setDepth(1);

    rc.outerStrip.render(stack.copyTop().alignLeft(offsetX * 0.25).alignBottom(-2));
    rc.outerStrip.render(stack.copyTop().alignLeft(offsetX * 0.75).alignBottom(-2));
  }

  @Override
  protected void layoutContent(Painter layers)
  {
    colors[0] = connector.getPointIndex(0);
    colors[1] = connector.getPointIndex(1);
    double halfHeight = getOffsetY() / 2.0;
    // Refills anchorPoint before it is read.
    getAnchorPoint();
    samples.anchor.setXY(anchorPoint.toPoint().x, anchorPoint.toPoint().y);

    // For offsetY 60, the plate spans -33 to -31 and the box spans -42 to -35, leaving a gap of 2.
    double plateInner = -3.0 - halfHeight;
    double plateOuter = -1.0 - halfHeight;
    addSymmetricRectangleAt(setPoint(firstCorner, -10, 0, 0, plateInner, 0, 0),
      setPoint(secondCorner, 10, 0, 2, plateInner, 0, 0),
      setPoint(thirdCorner, 10, 0, 2, plateOuter, 0, 0),
      setPoint(fourthCorner, -10, 0, 0, plateOuter, 0, 0),
      0, true, 0);
    addSymmetricRectangle(firstCorner, secondCorner, thirdCorner, fourthCorner, 0, false);
    commitShapes();

    double boxNear = -5.0 - halfHeight;
    double boxFar = -12.0 - halfHeight;
    addSymmetricRectangleAt(setPoint(firstCorner, -5, 0, 1, boxFar, 0, 0),
      setPoint(secondCorner, 5, 0, 2, boxFar, 0, 0),
      setPoint(thirdCorner, 5, 0, 2, boxNear, 0, 0),
      setPoint(fourthCorner, -5, 0, 1, boxNear, 0, 0),
      0, true, 1);
    addSymmetricRectangle(firstCorner, secondCorner, thirdCorner, fourthCorner, 0, false);
    commitShapes();

    // Two lines join the plate to the box.
    setOutline(setPoint(firstCorner, 0, 0, 1, plateInner, 0, 0),
      setPoint(secondCorner, 0, 0, 1, boxNear, 0, 0));
    setOutline(setPoint(firstCorner, 0, 0, 2, plateInner, 0, 0),
      setPoint(secondCorner, 0, 0, 2, boxNear, 0, 0));
  }

  @Override
  protected Furniture.LayoutPoint getAnchorPoint() {
    // Matches the box's second corner, (5, 2) at boxFar.
    return setPoint(anchorPoint, 5.0, 0, 2.0, -12.0-getOffsetY()/2.0, 0, 0);
  }

}
