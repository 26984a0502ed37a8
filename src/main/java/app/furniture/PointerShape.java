/*
 * Models a rectangular piece whose corner is cut off by a length that scaleOffset derives from one
 * adjustable point, points.get(0). layoutContent turns that length into two plan outlines, a bar
 * and two spoke groups. buildGeometry turns it into 3D contours: two copies of the cut rectangle
 * at opposite heights plus three rounded corner contours, triangulated together. movePoint keeps
 * the point on a diagonal segment whose ends, like the default point, depend only on offsetX.
 * Width and depth changes are forwarded to both base handlers.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.Painter;
import app.collision.Point;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;

public class PointerShape extends PointFurniture {

  public PointerShape(int id) {
    super(id, true);
  }

  //--------------------------------------------------------------------------

  /**
   * The point halfway along the diagonal segment movePoint keeps it on.
   */
  protected double[] getDefaultPoints() {
    // With offsetX 100, halfHeight is 50 and negHalfHeight is 70, so both coordinates are 60.
    double middle = (halfHeight() + negHalfHeight()) / 2.0;
    return new double[] { middle, middle };
  }

  //--------------------------------------------------------------------------

  public int getTypeCount() {
    return 1;
  }

  //--------------------------------------------------------------------------

  public double getMinHeight() {
    return 30;
  }

  //--------------------------------------------------------------------------

  public double getMaxLength() {
    return 50;
  }

  //--------------------------------------------------------------------------

  protected void rotateToMouse(double mousePlanAngle) {
    // The mouse angle is ignored. The current angle is reflected about π/2, so 0 becomes π/2 and
    // π/2 becomes 0, and a second call restores it.
    setAngle(Math.PI/2 - getAngle());
  }

  //--------------------------------------------------------------------------

  protected double scaleOffset(double inRadius) {
    // Example: inRadius 60 with offsetX 100 gives (60 + 21.5781)*2 - 100 = 63.1562. The result
    // shrinks as offsetX grows.
    return (inRadius + 21.5781)*2 - offsetX;
  }

  //--------------------------------------------------------------------------

  protected double negHalfHeight() {
    // Both ends of the movePoint segment depend only on offsetX. At the minimum of 70 this gives
    // 40, and halfHeight gives 35.
    return offsetX - 30.0;
  }

  //--------------------------------------------------------------------------

  protected double halfHeight() {
    return offsetX*0.5;
  }

  //--------------------------------------------------------------------------

  protected double getMaxOffsetY() {
    return 400.0;
  }

  //--------------------------------------------------------------------------

  protected double getMaxOffsetX() {
    return 400.0;
  }

  //--------------------------------------------------------------------------

  protected double getMinOffsetY() {
    return 70.0;
  }

  //--------------------------------------------------------------------------

  protected double getMinOffsetX() {
    return 70.0;
  }

  //--------------------------------------------------------------------------

  public ArrowRenderer[] createArrows(PolygonItem.PointHandle point) {
    // Only one arrow, built on pieces.get(1), so at least two pieces must exist when this runs.
    // The handle argument is not used.
    return new ArrowRenderer[] {
            new PointFurniture.DimensionDrawer(pieces.get(1), false, 0)
    };
  }

  //--------------------------------------------------------------------------

  public double getMaxWidth() {
    return 0;
  }

  //--------------------------------------------------------------------------

  protected void drawSpoke(double inRadius, double arc, double direction,
                           boolean isActive) {
    // isActive only decides whether the first vertex is a marker point or a plain point; the rest
    // of the spoke is identical.
    if (isActive) {
      addMarkerPoint(setPoint(labelPoint, inRadius, 0.0, 0.0, -inRadius - arc,
              0.0, 1.0), true);
    } else {
      addPoint(setPoint(labelPoint, inRadius, 0.0, 0.0, -inRadius - arc,
          0.0, 1.0));
    }
    addPendingPoint(setPoint(labelPoint, inRadius, 0.0, 0.0, inRadius + arc,
        0.0, 0.0));
    addLine(setPoint(labelPoint, inRadius, 0.0, 0.0, inRadius, 0.0, 0.0),
        setPoint(pointA, inRadius + arc, 0.0, 0.0, inRadius, 0.0, 0.0));

    addPendingPoint(setPoint(labelPoint, -inRadius - arc, 0.0, 1.0, inRadius, 0.0, 0.0));
    addLine(setPoint(labelPoint, -inRadius, 0.0, 1.0, inRadius, 0.0, 0.0),
            setPoint(pointA, -inRadius, 0.0, 1.0, inRadius + arc, 0.0, 0.0));

    // pitch = tan(22.5°)·inRadius, about 0.4142·inRadius; for 14.722094 it is about 6.098. Both
    // bands meet at direction - pitch.
    double pitch = Math.tan(Math.toRadians(22.5))*inRadius;

    addBand(setPoint(labelPoint, -inRadius, 0.0, 1.0, direction - pitch, 0.0, 0.0),
            setPoint(pointA, direction - pitch, 0.0, 0.0, -inRadius, 0.0, 1.0),
            arc);

    addBand(setPoint(labelPoint, direction - pitch, 0.0, 0.0, -inRadius, 0.0, 1.0),
            setPoint(pointA, inRadius, 0.0, 0.0, -inRadius, 0.0, 1.0),
            arc);

    addPendingPoint(setPoint(labelPoint, inRadius + arc, 0.0, 0.0, -inRadius, 0.0, 1.0));
    addLine(setPoint(labelPoint, inRadius, 0.0, 0.0, -inRadius, 0.0, 1.0),
            setPoint(pointA, inRadius, 0.0, 0.0, -inRadius - arc, 0.0, 1.0));
  }

  //--------------------------------------------------------------------------

  /** Точка привязывается к отрезку между двумя опорными положениями */
  public void movePoint(int index, double x, double y) {
    // The segment runs from (halfHeight, halfHeight) to (negHalfHeight, negHalfHeight). Despite
    // their names, the four locals hold the start x and y and the end x and y.
    double originMin = halfHeight();
    double originMax = halfHeight();
    double planMin = negHalfHeight();
    double planMax = negHalfHeight();

    Point closest = MathUtil.projectPoint(x, y, originMin, originMax,
        planMin, planMax, false);

    // Clamping works as follows. With offsetX 100 the segment is (50,50) to (70,70). A w below 0
    // keeps (50,50), a w above 1 gives (70,70), and anything in between takes the projected point.
    if (!(closest.w < 0)) {
      if (closest.w > 1) {
        originMin = planMin;
        originMax = planMax;
      } else {
        originMin = closest.x;
        originMax = closest.y;
      }
    }

    super.movePoint(index, originMin, originMax);
  }

  //--------------------------------------------------------------------------

  public void buildGeometry(RenderContext context, MatrixStack matrix,
                        double planZ) {
    matrix.setBounds(context.topStrip);

    double halfW = offsetX / 2.0;
    double halfH = offsetY / 2.0;
    // This is the chamfer length for the (halfW, halfH) corner. With offsetX = offsetY = 100 and
    // point 60 it is 63.1562, so the cut runs from (50, 13.1562) to (13.1562, 50).
    double scaledRadius = scaleOffset(points.get(0));
    SurfaceBuilder.Contour shellFace = context.topStrip.addContour(-planZ / 2.0, 0, 0);
    shellFace.lineTo(-halfW / 4.0, -halfH / 4.0, null);

    // wallShell and wallHole trace the same five vertices at -planZ/2 and +planZ/2. They differ
    // only in the index call between vertices and in the two int arguments.
    SurfaceBuilder.Contour wallShell = context.topStrip.addContour(-planZ / 2.0, 10, 20);
    wallShell.lineTo(-halfW, halfH, null);
    wallShell.advanceRingIndex();
    wallShell.lineTo(-halfW, -halfH, null);
    wallShell.advanceRingIndex();
    wallShell.lineTo(halfW, -halfH, null);
    wallShell.advanceRingIndex();
    wallShell.lineTo(halfW, -halfH + scaledRadius, null);
    wallShell.advanceRingIndex();
    wallShell.lineTo(-halfW + scaledRadius, halfH, null);
    wallShell.closeRing();

    SurfaceBuilder.Contour wallHole = context.topStrip.addContour(planZ / 2.0, 20, 30);
    wallHole.lineTo(-halfW, halfH, null);
    wallHole.advanceSideIndex();
    wallHole.lineTo(-halfW, -halfH, null);
    wallHole.advanceSideIndex();
    wallHole.lineTo(halfW, -halfH, null);
    wallHole.advanceSideIndex();
    wallHole.lineTo(halfW, -halfH + scaledRadius, null);
    wallHole.advanceSideIndex();
    wallHole.lineTo(-halfW + scaledRadius, halfH, null);
    wallHole.closeRing();

    // The size pairs match the drawSpoke calls in layoutContent, so the plan and 3D corners agree.
    // Both pairs sum to 24.882094, so each contour starts at y = -halfH + 24.882094.
    addCornerContour(context.topStrip.addContour(planZ / 2.0, 30, 30),
        halfW, halfH, 14.722094,
        10.16, scaledRadius);
    addCornerContour(context.topStrip.addContour(-planZ / 2.0 + 10, 30, 30),
        halfW, halfH, 14.722094,
        10.16, scaledRadius);
    addCornerContour(context.topStrip.addContour(-planZ / 2.0 + 10, 30, 30),
        halfW, halfH, 22.043898,
        2.838196, scaledRadius);
    context.topStrip.addContour(-planZ / 2.0 + 10, 30, 30).lineTo(
        -halfW / 4.0, -halfH / 4.0, null);

    context.topStrip.triangulate(matrix.copyTop());
  }

  //--------------------------------------------------------------------------

  protected void addCornerContour(SurfaceBuilder.Contour builder, double originLeft,
                                  double originRight, double negativeScaledXRight,
                                  double negativeScaledXLeft, double originTop) {
    // By use, the parameters are halfW, halfH, inset a, rounding b and chamfer length. With 50,
    // 50, 14.722094 and 10.16 the contour starts at (-35.28, -25.12). curveTo through each true
    // corner rounds three corners, and the two conicTo calls replace the fourth corner with the
    // chamfer, pulled in by sumHalfLeft (about 6.098).
    double sumHalfLeft = Math.tan(Math.toRadians(22.5))*negativeScaledXRight;
    double negativeScaledXRightn = -originLeft + negativeScaledXRight;
    double scaledXRightn = -originRight + negativeScaledXRight;

    builder.lineTo(negativeScaledXRightn, scaledXRightn + negativeScaledXLeft, null);
    builder.curveTo(negativeScaledXRightn, scaledXRightn, negativeScaledXRightn +
        negativeScaledXLeft,
        scaledXRightn, 0.333, null);
    builder.lineTo(originLeft - negativeScaledXRight - negativeScaledXLeft,
        scaledXRightn, null);
    builder.curveTo(originLeft - negativeScaledXRight, scaledXRightn,
        originLeft - negativeScaledXRight,
        scaledXRightn + negativeScaledXLeft, 0.333, null);
    builder.conicTo(originLeft - negativeScaledXRight,
        -originRight + originTop - sumHalfLeft,
        -originLeft + originTop - sumHalfLeft,
        originRight - negativeScaledXRight,
        negativeScaledXLeft, 0.333, null);
    builder.conicTo(-originLeft + originTop - sumHalfLeft,
        originRight - negativeScaledXRight,
        negativeScaledXRightn,
        originRight - negativeScaledXRight,
        negativeScaledXLeft, 0.333, null);
    builder.lineTo(negativeScaledXRightn + negativeScaledXLeft,
        originRight - negativeScaledXRight,
        null);
    builder.curveTo(negativeScaledXRightn, originRight - negativeScaledXRight,
        negativeScaledXRightn,
        originRight - negativeScaledXRight - negativeScaledXLeft,
        0.333, null);
    builder.closeRing();
  }

  //--------------------------------------------------------------------------

  protected void layoutContent(Painter painter) {
    double inRadius = points.get(0);
    double scaledRadius = scaleOffset(inRadius);
    // The same four-point outline is committed twice, first opened with an indexed marker point,
    // then with a plain point.
    addMarkerPointIndexed(pointQ, true, 0);
    addPendingPoint(setPoint(labelPoint, scaledRadius, 0.0,
            0.0, 0.0, 0.0, 1.0));
    addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, scaledRadius, 0.0, 0.0));
    addPendingPoint(pointO);
    addPendingPoint(pointN);
    commitShapes();
    addPoint(pointQ);
    addPendingPoint(setPoint(labelPoint, scaledRadius, 0.0,
            0.0, 0.0, 0.0, 1.0));
    addPendingPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, scaledRadius, 0.0, 0.0));
    addPendingPoint(pointO);
    addPendingPoint(pointN);
    commitShapes();
    addBarAt(setPoint(labelPoint, inRadius, 0.0, 0.0, inRadius, 0.0, 0.0),
            3.595, false);
    // The spoke sizes repeat the addCornerContour pairs in buildGeometry, and scaledRadius is
    // passed as direction.
    drawSpoke(14.722094, 10.16, scaledRadius, false);
    drawSpoke(22.043898, 2.838196, scaledRadius, false);
  }

  //--------------------------------------------------------------------------

  protected void onDepthChanged(double lastDepth) {
    // Both overrides run both base handlers with the same previous value, so a change to either
    // dimension is also applied to the other; only the order of the two calls differs.
    super.onDepthChanged(lastDepth);
    super.onWidthChanged(lastDepth);
  }

  //--------------------------------------------------------------------------

  protected void onWidthChanged(double h) {
    super.onWidthChanged(h);
    super.onDepthChanged(h);
  }

  //--------------------------------------------------------------------------
}
