package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

/**
 * A flat plate with a smaller box below it, offset by half the height. It is coloured from the
 * connector.
 */
public class HorizontalBoxSprite extends BaseSprite
{
  public HorizontalBoxSprite(Connector in, Connector.EdgeSamples edges)
  {
    super(in, edges);
    // Two slots, because paintSegments writes index 0 and index 1. They stay white until it runs.
    colors = new int[] {0xffffff, 0xffffff};
  }

  @Override
  public void drawLabel(RenderContext rc, MatrixStack stack, DoorPainter painter)
  {
    stack.pushBounds(rc.outerStrip);
    stack.setBounds(rc.outerStrip);
    rc.outerStrip.reset();

    rc.outerStrip.fillIndices(connector.primaryColor);

    // The strip is 20 wider than twice width, and alignLeft(-10) starts it 10 before the origin.
    rc.outerStrip.setWidth(width * 2 + 20);
    rc.outerStrip.setHeight(5);
    rc.outerStrip.setDepth(5.5);
    rc.outerStrip.setEdge(false, 1);
    rc.outerStrip.addBox(stack.copyTop().alignLeft(-10).alignBottom(-rc.outerStrip.getThickness() - 2).alignFar(-rc.outerStrip.getExtentY()));
    painter.measureOpening(width, connector.getUpperBound() - connector.getLowerBound(), 5, connector.openingStyle);
    // A mirrored connector puts this box at 0. Otherwise it goes at 95% of width.
    rc.outerStrip.addBox(stack.copyTop().alignLeft(connector.mirrored ? 0 : width * 0.95).alignFar(-rc.outerStrip.getExtentY() - 0.5));
    painter.drawRecess(connector.openingStyle);
    painter.drawLatch(rc, stack, 5, true, true);

    rc.outerStrip.setEdge(false, 4);
    rc.outerStrip.setEdge(false, 5);
    rc.outerStrip.setWidth(1);
    rc.outerStrip.setHeight(2);
    rc.outerStrip.setDepth(1);

    // Two 1x2x1 boxes sit at a quarter and three quarters of width.
    rc.outerStrip.addBox(stack.copyTop().alignLeft(width * 0.25).alignBottom(-2));
    rc.outerStrip.addBox(stack.copyTop().alignLeft(width * 0.75).alignBottom(-2));
  }

  @Override
  protected void paintSegments(Painter layers)
  {
    colors[0] = connector.primaryColor;
    colors[1] = connector.secondaryColor;
    double halfHeight = getOffsetY() / 2.0;
    // The return value is ignored; the call sets anchorPoint, and the next line copies it, so the
    // order matters.
    getAnchor();
    basePoint.position.set(anchorPoint.getPosition());

    // Example: with getOffsetY() 40, the plate spans -23 to -21 and the box spans -25 to -32.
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

    // The two outlines join the plate's inner edge to the box's near edge, at third arguments 1
    // and 2, the box's two levels.
    setOutline(setPoint(firstCorner, 0, 0, 1, plateInner, 0, 0),
      setPoint(secondCorner, 0, 0, 1, boxNear, 0, 0));
    setOutline(setPoint(firstCorner, 0, 0, 2, plateInner, 0, 0),
      setPoint(secondCorner, 0, 0, 2, boxNear, 0, 0));
  }

  @Override
  protected ChartComponent.LayoutPoint getAnchor() {
    // Matches the box's far edge (boxFar) and its x=5, level-2 corner.
    return setPoint(anchorPoint, 5.0, 0, 2.0, -12.0-getOffsetY()/2.0, 0, 0);
  }

}
