/*
 * Models a resizable item outlined by four corners: pointN, pointO, pointQ and a movable corner
 * read from points.get(0) and points.get(1). movePoint confines that corner to a region before
 * storing it. layoutContent and buildGeometry both read it back, turn the four corners into a path
 * with appendPathPoint, offset it with PolygonOps.offset and walk it from the middle of its
 * longest edge. layoutContent emits plan bands and points; buildGeometry emits rounded 3D
 * contours. The tempStart scratch point is rewritten by both passes and read again by
 * createPlanBehavior, so its value there depends on which pass ran last.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.Painter;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.diagram.RayTracer;
import app.report.PolygonOps;
import java.util.Arrays;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;
import app.util.DoubleList;

public class LoopTrack extends PointFurniture {
  /**
   * Scratch points filled by setPoint; tempStart also carries the movable corner into
   * appendPathPoint.
   */
  private final LayoutPoint tempStart = new LayoutPoint();
  private final LayoutPoint tempEnd = new LayoutPoint();
  private final LayoutPoint tempTarget = new LayoutPoint();
  // Reused as the output of projectOntoLine.
  private static final Point ORIGIN = new Point(0.0, 0.0);

  public LoopTrack(int count) {
    super(count, true);
  }

  // A point of the outline as layout coordinates; the points are already kept in the item's
  // frame, and setPoint and toPoint apply the mirroring.
  private static double[] mapPoint(double x, double y) {
    return new double[]{x, y};
  }

  // Skips a point that coincides with the last one, or with the first one when closing the path.
  private static void appendPathPoint(Furniture.LayoutPoint pt, DoubleList pts, boolean close) {
    Point point = pt.toPoint();
    // pts holds x,y pairs, so the last point sits at size-2 and size-1; a point closer than 0.01
    // to it is dropped.
    if (!pts.isEmpty()
        && MathUtil.distance(point.x, point.y, pts.get(pts.size() - 2), pts.get(pts.size() - 1)) < 0.01) {
      return;
    }

    // With close set, a point within 0.01 of the first stored point is dropped as well, so the
    // path does not repeat its start.
    if (close && MathUtil.distance(point.x, point.y, pts.get(0), pts.get(1)) < 0.01) {
      return;
    }

    pts.add(point.x);
    pts.add(point.y);
  }

  private void strokeOffsetLoop(
      DoubleList pts,
      double thickness,
      double cornerRadius,
      SurfaceBuilder.Contour contour,
      double originX,
      double originY) {
    // thickness is negated when isReversedX is true; count is the number of offset points.
    DoubleList offsetPts = PolygonOps.offset(pts, isReversedX() ? -thickness : thickness);
    int count = offsetPts.size() / 2;
    int longest = findLongestEdgeIndex(offsetPts);
    int next = longest + 1;
    if (next >= count) {
      next = 0;
    }

    // The ring starts in the middle of the longest edge.
    double midX = (offsetPts.get(longest * 2) + offsetPts.get(next * 2)) / 2.0;
    double midY = (offsetPts.get(longest * 2 + 1) + offsetPts.get(next * 2 + 1)) / 2.0;
    double[] start = mapPoint(midX, midY);
    // Vertices are relative to (originX, originY), the half width and half depth passed by
    // buildGeometry.
    contour.addVertex(start[0] - originX, start[1] - originY, null);
    // Runs count times, one rounded corner per offset point, from the point after the longest
    // edge's start round to that start: with 4 points and longest 2 the corners are 3, 0, 1, 2.
    int remaining = count;

    do {
      double[] corner = mapPoint(offsetPts.get(next * 2), offsetPts.get(next * 2 + 1));
      int following = ++next >= count ? 0 : next;
      double[] target = mapPoint(offsetPts.get(following * 2), offsetPts.get(following * 2 + 1));
      contour.addArc(
          corner[0] - originX, corner[1] - originY, target[0] - originX, target[1] - originY, cornerRadius, 0.3, null);
      if (next >= count) {
        next = 0;
      }
    } while (--remaining > 0);

    contour.closeRing();
  }

  // Returns the index of the point that starts the longest edge.
  private int findLongestEdgeIndex(DoubleList pts) {
    // prev starts at the last point, so the first edge measured is the closing edge from the last
    // point back to the first.
    int prev = pts.size() - 2;
    int longest = 0;
    double maxLength = 0.0;

    for (int i = 0; i < pts.size(); i += 2) {
      double length = MathUtil.length(pts.get(i) - pts.get(prev), pts.get(i + 1) - pts.get(prev + 1));
      // The strict comparison keeps the earliest of equally long edges; with no points the loop is
      // skipped and 0 is returned.
      if (length > maxLength) {
        longest = prev;
        maxLength = length;
      }

      prev = i;
    }

    // longest indexes the x,y list, so halving gives the point index: the closing edge of four
    // points gives 6 / 2 = 3.
    return longest / 2;
  }

  @Override
  public void movePoint(int index, double x, double y) {
    // Clamps x to [10, offsetX] and y to [0, offsetY - 10] in this order, so an upper bound wins
    // if it is below the lower one: offsetX 8 gives x = 8.
    if (x < 10.0) {
      x = 10.0;
    }

    if (y < 0.0) {
      y = 0.0;
    }

    if (x > offsetX) {
      x = offsetX;
    }

    if (y + 10.0 > offsetY) {
      y = offsetY - 10.0;
    }

    // A point on the side of the line from (10, 0) to (offsetX, offsetY - 10) that isRightOrOn
    // reports is projected onto that segment, with the result written into ORIGIN.
    if (MathUtil.isRightOrOn(10.0, 0.0, offsetX, offsetY - 10.0, x, y)) {
      double lineEndX = offsetX;
      double lineEndY = offsetY - 10.0;
      Point projected = ORIGIN;
      MathUtil.projectOntoSegment(x, y, 10.0, 0.0, lineEndX, lineEndY, 0.0, false, projected);
      x = projected.x;
      y = projected.y;
    }

    super.movePoint(index, x, y);
  }

  @Override
  public boolean isResizable() {
    return true;
  }

  public double getLeftBound() {
    return 0.0;
  }

  public double getRightBound() {
    return 50.0;
  }

  public double getTopBound() {
    return 30.0;
  }

  @Override
  public void buildGeometry(RenderContext context, MatrixStack state, double depth) {
    double sizeX = points.get(0);
    double sizeY = points.get(1);
    double halfWidth = getWidth() / 2.0;
    double halfHeight = getDepth() / 2.0;
    SurfaceBuilder.Contour contour = context.topStrip.addContour(-depth / 2.0, 0, 0);
    contour.addVertex(halfWidth / 2.0, halfHeight / 2.0, null);
    // The same quadrilateral at -depth/2 and depth/2: three vertices are fixed corners of the
    // width by depth box, the second follows the movable corner shifted into the same centred
    // frame, and advanceSideIndex separates the sides.
    contour = context.topStrip.addContour(-depth / 2.0, 0, 10);
    contour.addVertex(-halfWidth, -halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(sizeX - halfWidth, sizeY - halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(halfWidth, halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(-halfWidth, halfHeight, null);
    contour.closeRing();
    contour = context.topStrip.addContour(depth / 2.0, 10, 20);
    contour.addVertex(-halfWidth, -halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(sizeX - halfWidth, sizeY - halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(halfWidth, halfHeight, null);
    contour.advanceSideIndex();
    contour.addVertex(-halfWidth, halfHeight, null);
    contour.closeRing();
    // tempStart now holds the movable corner so appendPathPoint can read it like the named points.
    this.setPoint(tempStart, points.get(0), 0.0, 0.0, points.get(1), 0.0, 0.0);
    DoubleList pts = new DoubleList(8);
    // Listed in the reverse order of layoutContent's path and offset with the opposite sign from
    // the one used there.
    appendPathPoint(pointQ, pts, false);
    appendPathPoint(tempStart, pts, false);
    appendPathPoint(pointO, pts, false);
    appendPathPoint(pointN, pts, true);
    // Three rounded outlines, each with corner radius 5: offset 5 at depth/2, then offset 5 and
    // offset 6 at -depth/2 + 10.
    this.strokeOffsetLoop(pts, 5.0, 5.0, context.topStrip.addContour(depth / 2.0, 20, 20), halfWidth, halfHeight);
    this.strokeOffsetLoop(pts, 5.0, 5.0, context.topStrip.addContour(-depth / 2.0 + 10.0, 20, 20), halfWidth, halfHeight);
    this.strokeOffsetLoop(pts, 6.0, 5.0, context.topStrip.addContour(-depth / 2.0 + 10.0, 20, 20), halfWidth, halfHeight);
    context.topStrip.addContour(-depth / 2.0 + 10.0, 0, 0).addVertex(halfWidth / 2.0, halfHeight / 2.0, null);
    context.topStrip.triangulate(state.copyTop());
  }

  public int getPanelCount() {
    return 1;
  }

  @Override
  protected void layoutContent(Painter painter) {
    // The same four corners are committed twice, with the marker flag on pointN first true, then
    // false.
    double sizeX = points.get(0);
    double sizeY = points.get(1);
    this.addMarkerPoint(pointN, true);
    this.addPendingPoint(pointO);
    this.addPendingPoint(
        this.setPoint(tempStart, sizeX, 0.0, 0.0, sizeY, 0.0, 0.0)
    );
    this.addPendingPoint(pointQ);
    this.commitShapes();
    this.addMarkerPoint(pointN, false);
    this.addPendingPoint(pointO);
    this.addPendingPoint(
        this.setPoint(tempStart, sizeX, 0.0, 0.0, sizeY, 0.0, 0.0)
    );
    this.addPendingPoint(pointQ);
    this.commitShapes();
    // spacing is a tenth of the movable corner's distance from the origin. With sizeX 60 and sizeY
    // 80: spacing 10, barX 30 - 8 = 22, barY 40 + 6 = 46.
    double spacing = MathUtil.length(sizeX, sizeY) / 5.0 / 2.0;
    double barX = sizeX / 2.0 - sizeY / spacing;
    double barY = sizeY / 2.0 + sizeX / spacing;
    // The bar is added only if barX exceeds 10 and barY stays under offsetY - 10; a corner at (0,
    // 0) makes spacing 0 and barX NaN, so no bar is added.
    if (barX > 10.0 && barY < this.offsetY - 5.0 - 5.0) {
      this.addBarAt(
          this.setPoint(tempEnd, barX, 0.0, 0.0, barY, 0.0, 0.0), 2.5, false
      );
    }

    DoubleList pts = new DoubleList(8);
    appendPathPoint(pointN, pts, false);
    appendPathPoint(pointO, pts, false);
    appendPathPoint(tempStart, pts, false);
    appendPathPoint(pointQ, pts, true);
    // Offset by -5, or 5 when mirrored, then walked like strokeOffsetLoop but emitted as bands and
    // points.
    pts = PolygonOps.offset(pts, this.isReversedX() ? 5.0 : -5.0);
    int count = pts.size() / 2;
    boolean[] banded = new boolean[count];
    Arrays.fill(banded, true);
    double longestLength = 0.0;
    int longest = 0;
    // prev starts at the last point, so the first edge is the closing one; longest ends as the
    // start index of the longest edge, the earliest one on ties.
    int prev = count - 1;

    for (int i = 0; i < count; i++) {
      double length = MathUtil.length(
          pts.get(i * 2) - pts.get(prev * 2), pts.get(i * 2 + 1) - pts.get(prev * 2 + 1)
      );
      if (length < 100.0) {
        banded[prev] = false;
        banded[i] = false;
      }

      if (length > longestLength) {
        longest = prev;
        longestLength = length;
      }

      prev = i;
    }

    // Only corners 0 to 3 get bands, so pts needs at least four points here.
    Arrays.fill(banded, false);
    banded[0] = true;
    banded[1] = true;
    banded[2] = true;
    banded[3] = true;
    // The walk starts at the corner after the longest edge's start, once that edge's midpoint has
    // been added, and visits every corner once.
    int current = longest + 1;
    if (current >= count) {
      current = 0;
    }

    double midX = (pts.get(longest * 2) + pts.get(current * 2)) / 2.0;
    double midY = (pts.get(longest * 2 + 1) + pts.get(current * 2 + 1)) / 2.0;
    double[] mid = mapPoint(midX, midY);
    this.addPoint(this.setPoint(tempStart, mid[0], 0.0, 0.0, mid[1], 0.0, 0.0));

    for (int i = 0; i < count; i++) {
      double[] corner = mapPoint(pts.get(current * 2), pts.get(current * 2 + 1));
      // A banded corner becomes a band of width 5 to the next corner; any other corner is a
      // pending point joined by commitShapes.
      if (banded[current]) {
        int next = current + 1;
        if (next >= count) {
          next = 0;
        }

        double[] target = mapPoint(pts.get(next * 2), pts.get(next * 2 + 1));
        this.addBand(
            this.setPoint(tempEnd, corner[0], 0.0, 0.0, corner[1], 0.0, 0.0),
            this.setPoint(tempTarget, target[0], 0.0, 0.0, target[1], 0.0, 0.0),
            5.0
        );
      } else {
        this.addPendingPoint(
            this.setPoint(tempEnd, corner[0], 0.0, 0.0, corner[1], 0.0, 0.0)
        );
      }

      current++;
      if (current >= count) {
        current = 0;
      }
    }

    this.commitShapes();
  }

  @Override
  public double getMaxWidth() {
    return 500.0;
  }

  @Override
  public double getMaxDepth() {
    return 500.0;
  }

  @Override
  public double getMinWidth() {
    return 40.0;
  }

  @Override
  public double getMinDepth() {
    return 40.0;
  }

  @Override
  public ArrowRenderer[] getHandleParts(PolygonItem.PointHandle segment) {
    // Dimension drawers for pieces 1 and 2; the second takes the opposite mirroring flag.
    return new ArrowRenderer[]{
        new PointFurniture.DimensionDrawer(
            pieces.get(1), this.isReversedX(), 0
        ),
        new PointFurniture.DimensionDrawer(
            pieces.get(2), !this.isReversedX(), 1
        )
    };
  }

  @Override
  public RayTracer createPlanBehavior(
      Project project, Level level, PolygonItem.PointHandle segment
  ) {
    return new RayTracer() {
      RayTracer.Barrier[] barriers = new RayTracer.Barrier[2];

      {
        // Both barriers start at tempStart as last written by setPoint and point toward pointQ and
        // pointO, with each direction given as a difference of points.
        Point start = LoopTrack.this.tempStart.toPoint();
        Point last = LoopTrack.this.pointQ.toPoint();
        Point second = LoopTrack.this.pointO.toPoint();
        this.barriers[0] = RayTracer.createBarrier(
                start.x, start.y, last.x - start.x, last.y - start.y, true, 0);
        this.barriers[1] = RayTracer.createBarrier(
                start.x, start.y, second.x - start.x, second.y - start.y, true, 0);
      }

      @Override
      public void prepareBarriers(RayTracer.BarrierVisitor visitor) {
        for (RayTracer.Barrier barrier : this.barriers) {
          visitor.visit(barrier);
        }
      }
    };
  }
}
