/*
 * Defines a fixed-size, solid piece of furniture that produces both 3D strip geometry and a 2D
 * layout of the same part. buildGeometry adds contours to the shared topStrip in order: a
 * single-point contour, two full-size brackets, three inset brackets sized from sizeTable, and a
 * closing single-point contour. It then triangulates them once. layoutContent emits two
 * marker-and-arc groups, then a rectangle, bars, lines and an arc whose axis depends on whether
 * the horizontal offset is smaller than the vertical one.
 */
package app.furniture;

import annotation.Painter;
import app.math.ContourBase;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public class BridgeSprite extends Furniture
{
  /**
   * Scratch points that setPoint refills before each use in layoutContent; no single call passes
   * the same field twice, so one argument never overwrites another.
   */
  private final LayoutPoint firstCorner = new LayoutPoint();
  private final LayoutPoint secondCorner = new LayoutPoint();
  private final LayoutPoint thirdCorner = new LayoutPoint();
  private final LayoutPoint fourthCorner = new LayoutPoint();
  // Per orientation (0 = wider than tall): width inset, height inset, x offset, y offset
  private static final double sizeTable[][][] = {
    {
      { 20, 20, 15, 14 },
      { 30, 25, 20, 16 },
      { 35, 30, 22, 18 },
    }, {
      { 20, 20, 10, 8 },
      { 25, 30, 12, 18 },
      { 30, 35, 15, 20 },
    },
  };

  public BridgeSprite(int orientation)
  {
    super(orientation);
  }

  /**
   * Traces one closed ring of width 2*outerOffset and height 2*outerRadius. It runs clockwise
   * along the top edge and down the right side, then returns along the bottom to the middle. A
   * cubic sweep carries it up the left side, and closeRing ends it.
   */
  private void drawBracket(SurfaceBuilder.Contour contour1, double outerOffset, double outerRadius, double leftAngle, double topLeft, double topRight, double bottomLeft, double bottomRight, boolean left, boolean right)
  {
    // With outerOffset = getOffsetX()/2 and bottomLeft = 0, x becomes 0, so the full-size brackets
    // are centred on the origin. An inset of 20 with bottomLeft 15 gives x = 15 - 20/2 = 5.
    double x = bottomLeft - (getOffsetX() - outerOffset * 2) / 2.0;
    double y = bottomRight - (getOffsetY() - outerRadius * 2) / 2.0;
    double top = y - outerRadius;

    contour1.addPoint(x, top, null);
    // Index advances happen only at three fixed points on the ring: after the start point, after
    // the top-right corner and after the bottom sweep. The left bracket passes left, the right
    // bracket passes right, and the inset brackets pass neither.
    if (left) contour1.advanceRingIndex();
    if (right) contour1.advanceSideIndex();
    contour1.addPoint(x + outerOffset - topLeft, top, null);
    // A radius of 0 skips the curve and leaves a square corner.
    if (topLeft > 0) contour1.addCurve(x + outerOffset, top, x + outerOffset, top + topLeft, 0.3, null);
    if (left) contour1.advanceRingIndex();
    if (right) contour1.advanceSideIndex();
    contour1.addPoint(x + outerOffset, y + outerRadius - topRight, null);
    if (topRight > 0) contour1.addCurve(x + outerOffset, y + outerRadius, x + outerOffset - topRight, y + outerRadius, 0.3, null);
    contour1.addPoint(outerOffset * 0.5 + x, y + outerRadius, null);
    // The first control point scales the width by curveFactor, which rounds the bottom-left of the
    // ring.
    contour1.addCubicCurve(outerOffset * 2 * 0.75 * ContourBase.curveFactor + x - outerOffset, y + outerRadius, x - outerOffset, y + outerRadius * 0.5, x - outerOffset, top + leftAngle, 0.15, null);
    if (left) contour1.advanceRingIndex();
    if (right) contour1.advanceSideIndex();
    contour1.addPoint(x - outerOffset, top + leftAngle, null);
    if (leftAngle > 0) contour1.addCurve(x - outerOffset, top, x - outerOffset + leftAngle, top, 0.3, null);
    contour1.closeRing();
  }

  public boolean isSolid() {return true;}

  public double getTopOffset() {return 0;}

  @Override
  public double computeTop() {
    return 50;
  }

  public double getSpacing() {
    return 30;
  }

  @Override
  public void buildGeometry(RenderContext rc, MatrixStack stack, double length)
  {
    double x1 = getOffsetX() / 2.0;
    double y1 = getOffsetY() / 2.0;

    // A one-point contour opens the strip; a matching one at the end closes it.
    SurfaceBuilder.Contour contour1 = rc.topStrip.addContour(-length/2, 0, 0);
    contour1.addPoint(0, -y1/4, null);

    drawBracket(rc.topStrip.addContour(-length/2, 0, 10), x1, y1, 0, 0, 0, 0, 0, true, false);
    drawBracket(rc.topStrip.addContour(length/2, 10, 20), x1, y1, 0, 0, 0, 0, 0, false, true);

    // Equal offsets count as wider than tall and select row set 0.
    int fi = (getOffsetX() >= getOffsetY()) ? 0:1;
    // The first two inset brackets get corner radius 2; the third passes 0 and keeps square
    // corners.
    drawBracket(rc.topStrip.addContour(length/2, 20, 20), x1-sizeTable[fi][0][0]/2, y1-sizeTable[fi][0][1]/2, 2, 2, 2, sizeTable[fi][0][2], sizeTable[fi][0][3], false, false);
    drawBracket(rc.topStrip.addContour(-length/2+10, 20, 20), x1-sizeTable[fi][1][0]/2, y1-sizeTable[fi][1][1]/2, 2, 2, 2, sizeTable[fi][1][2], sizeTable[fi][1][3], false, false);
    drawBracket(rc.topStrip.addContour(-length/2+10, 20, 20), x1-sizeTable[fi][2][0]/2, y1-sizeTable[fi][2][1]/2, 0, 0, 0, sizeTable[fi][2][2], sizeTable[fi][2][3], false, false);

    contour1 = rc.topStrip.addContour(-length/2+10, 20, 20);
    contour1.addPoint(0, -y1/4, null);

    // Triangulation runs once, after every contour has been added to the strip.
    rc.topStrip.triangulate(stack.copyTop());
  }

  @Override
  protected void layoutContent(Painter layers)
  {
    // Scales the arc control point so the quarter curve matches the curves drawn in drawBracket.
    final double a = ContourBase.curveFactor;

    addMarkerPoint(pointN, true);
    addPendingPoint(pointO);
    addPendingPoint(pointP);
    addPendingPoint(setPoint(firstCorner, 0, 0, 0.75, 0, 0, 1));
    setArcPoints(setPoint(firstCorner, 0, 0, a * 0.75, 0, 0, 1), setPoint(secondCorner, 0, 0, 0, 0, 0, 0.75), setPoint(thirdCorner, 0, 0, 0, 0, 0, 0.25));
    // The two groups differ only in the flag given to the pointN marker; each is committed before
    // the next starts.
    commitShapes();
    addMarkerPoint(pointN, false);
    addPendingPoint(pointO);
    addPendingPoint(pointP);
    addPendingPoint(setPoint(firstCorner, 0, 0, 0.75, 0, 0, 1));
    setArcPoints(setPoint(firstCorner, 0, 0, a * 0.75, 0, 0, 1), setPoint(secondCorner, 0, 0, 0, 0, 0, 0.75), setPoint(thirdCorner, 0, 0, 0, 0, 0, 0.25));
    commitShapes();

    // Both branches build the same parts with the axis swapped. When taller than wide, the
    // distances -6 to -25 go in the first coordinate; otherwise 6 to 25 go in the fourth.
    if (getOffsetX() < getOffsetY())
    {
      addSymmetricRectangle(setPoint(firstCorner, -6, 0, +1.0, +1.5, 0, 0.8) , setPoint(secondCorner, -25, 0, +1.0, +1.5, 0, 0.8), setPoint(thirdCorner, -25, 0, +1.0, -1.5, 0, 0.8), setPoint(fourthCorner, -6, 0, +1.0, -1.5, 0, 0.8), 0f, false);
      commitShapes();

      addBarAt(setPoint(firstCorner, -10, 0, +1.0, +7.0, 0, 0.8), 2.5, false);
      addBarAt(setPoint(firstCorner, -10, 0, +1.0, -7.0, 0, 0.8), 2.5, false);
      addBarAt(setPoint(firstCorner, -24, 0, +1.0, 0.0, 0, 0.5f), 3, false);

      addMarkerPoint(setPoint(firstCorner, -14, 0, 1, +1.5, 0, 0.8), false);
      addPendingPoint(setPoint(firstCorner, -14, 0, 1, -8.0, 0, 1));
      addLine(setPoint(firstCorner, -14, 0, 1, -6, 0, 1), setPoint(secondCorner, -16, 0, 1, -6, 0, 1));

      addPendingPoint(setPoint(firstCorner, 0, 0, 0.75, -6, 0, 1));
      setArcPoints(setPoint(firstCorner, +6, 0, a * 0.75, -6, 0, 1), setPoint(secondCorner, +6, 0, 0, -6, 0, 0.75), setPoint(thirdCorner, +6, 0, 0, 0, 0, 0.25));
      addPendingPoint(setPoint(firstCorner, +6, 0, 0, +8.0, 0, 0));
      addLine(setPoint(firstCorner, +6, 0, 0, 6, 0, 0), setPoint(secondCorner, +8.0, 0, 0, 6, 0, 0));
      addPendingPoint(setPoint(firstCorner, -16, 0, 1, 6, 0, 0));
      addLine(setPoint(firstCorner, -14, 0, 1, 6, 0, 0), setPoint(secondCorner, -14, 0, 1, 8.0, 0, 0));
      addPendingPoint(setPoint(firstCorner, -14, 0, 1, -1.5, 0, 0.8));
    }
    else
    {
      addSymmetricRectangle(setPoint(firstCorner, +1.5, 0, +.2, 6, 0, 0) , setPoint(secondCorner, +1.5, 0, +.2, +25, 0, 0), setPoint(thirdCorner, -1.5, 0, +.2, +25, 0, 0), setPoint(fourthCorner, -1.5, 0, +.2, 6, 0, 0), 0f, false);
      commitShapes();

      addBarAt(setPoint(firstCorner, 7.0, 0, 0.2, 10, 0, 0), 2.5, false);
      addBarAt(setPoint(firstCorner, -7.0, 0, 0.2, 10, 0, 0), 2.5, false);
      addBarAt(setPoint(firstCorner, 0.0, 0, 0.5, 24, 0, 0), 3, false);

      addMarkerPoint(setPoint(firstCorner, +1.5, 0, 0.2, 14, 0, 0), false);
      addPendingPoint(setPoint(firstCorner, -8.0, 0, 1, 14, 0, 0));
      addLine(setPoint(firstCorner, -6, 0, 1, 14, 0, 0), setPoint(secondCorner, -6, 0, 1, 16, 0, 0));
      addPendingPoint(setPoint(firstCorner, -6, 0, 1, -8.0, 0, 1));
      addLine(setPoint(firstCorner, -6, 0, 1, -6, 0, 1), setPoint(secondCorner, -8.0, 0, 1, -6, 0, 1));

      addPendingPoint(setPoint(firstCorner, 0, 0, 0.75, -6, 0, 1));
      setArcPoints(setPoint(firstCorner, +6, 0, a * 0.75, -6, 0, 1), setPoint(secondCorner, +6, 0, 0, -6, 0, 0.75), setPoint(thirdCorner, +6, 0, 0, 0, 0, 0.25));
      addPendingPoint(setPoint(firstCorner, +6, 0, 0, +16, 0, 0));
      addLine(setPoint(firstCorner, +6, 0, 0, 14, 0, 0), setPoint(secondCorner, +8.0, 0, 0, 14, 0, 0));
      addPendingPoint(setPoint(firstCorner, -1.5, 0, +.2, 14, 0, 0));
    }
  }

  /**
   * Equal minimum and maximum values fix the size at 400 by 60.
   */
  @Override
  public double getMinWidth() {
    return 400;
  }
  @Override
  public double getMaxWidth() {
    return 400;
  }

  @Override
  public double getMinHeight() {
    return 60;
  }
  @Override
  public double getMaxHeight() {
    return 60;
  }

}
