/*
 * Models a roof piece whose plan outline and 3D form come from six editable values held in points.
 * updateDimensions copies these values into fields and clamps them, and each method that draws,
 * extrudes or hit-tests the shape calls it first. The outline corners are placed through setPoint
 * on the scratch LayoutPoints. The same corners feed the plan shape in layoutContent, the cached
 * contour in getPaint that createHandler turns into an OutlinePath, the three extruded layers in
 * buildGeometry, and the segment test in intersectRoof. invalidate empties both caches so they
 * rebuild from the current values. movePoint clamps handle drags so the values keep the ordering
 * updateDimensions relies on.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.Painter;
import app.util.DoubleList;
import app.geometry.Contour;
import app.drawing.GraphicsSurface;
import app.export.dxf.OutlinePath;
import app.export.dxf.DxfWriter;
import app.collision.Selectable;
import app.collision.Level;
import app.collision.Point;
import app.collision.Renderer;
import app.render.torus.MatrixStack;
import app.render.torus.PathExtruder;
import app.render.torus.RenderContext;
import app.math.MathUtil;
import app.math.ClipperUtils;

public class GableRoof extends PointFurniture implements Renderer {
  /**
   * Scratch targets for setPoint; the same four objects are refilled for each corner rather than
   * allocating new points.
   */
  private final LayoutPoint leftSide = new LayoutPoint();
  private final LayoutPoint rightSide = new LayoutPoint();
  private final LayoutPoint frontSide = new LayoutPoint();
  private final LayoutPoint backSide = new LayoutPoint();

  /**
   * Contour for getPaint, built on first use; an empty contour means it must be rebuilt, which is
   * why invalidate only clears it.
   */
  private Contour pointCache = new Contour();
  /**
   * Null until createHandler first runs; invalidate resets it so the next createHandler re-emits
   * the contour.
   */
  private OutlinePath cachedPainter;

  /**
   * This and the five fields below mirror entries 0 to 5 of points, after clamping, and are only
   * current right after updateDimensions.
   */
  private double rafterRun;

  private double roofSpan;

  private double overhangWidth;

  private double ridgeHeight;

  private double pitchOffset;

  private double eaveDrop;

  GableRoof(int paintOffset) {
    super(paintOffset, true);
  }

  /**
   * Reads the six stored values, then clamps them in order: ridgeHeight first, because pitchMin
   * depends on it, then overhangWidth against pitchMin and finally against half the width.
   */
  private void updateDimensions() {
    rafterRun = points.get(0);
    roofSpan = points.get(1);
    overhangWidth = points.get(2);
    ridgeHeight = points.get(3);
    pitchOffset = points.get(4);
    eaveDrop = points.get(5);

    // clearance
    if (ridgeHeight < eaveDrop + 1) {
      ridgeHeight = eaveDrop + 1;
    }
    // Example: roofSpan 60, ridgeHeight 20, eaveDrop 10, pitchOffset 25 gives 1 + 25 * 40 / 50 =
    // 21, so an overhangWidth of 12 is raised to 21.
    double pitchMin = 1 + pitchOffset * (roofSpan - ridgeHeight) / (roofSpan - eaveDrop);
    if (overhangWidth < pitchMin) {
      overhangWidth = pitchMin;
    }
    // Applied after the pitchMin floor, so half the width wins when the two conflict: with offsetX
    // 30 and pitchMin 21, overhangWidth ends at 15.
    if (overhangWidth > this.offsetX / 2) {
      overhangWidth = this.offsetX / 2;
    }

  }

  @Override
  public void movePoint(int i, double x, double y) {
    // Handle 2 may reach 0 on either axis; all other handles are kept at 1 or more.
    if (i == 2) {
      if (x < 0) {
        x = 0;
      }
      if (y < 0) {
        y = 0;
      }
    } else {
      if (x < 1) {
        x = 1;
      }
      if (y < 1) {
        y = 1;
      }
    }
    // Handles never pass the centre line across the width or the full depth.
    if (x > offsetX / 2) {
      x = offsetX / 2;
    }
    if (y > offsetY) {
      y = offsetY;
    }

    // points.get(3) and points.get(1) are the entries updateDimensions reads as ridgeHeight and
    // roofSpan. Handle 0's y stays at least 1 above ridgeHeight, and every other handle's y stays
    // at least 1 below roofSpan. Because this runs after the caps above, it overrides them.
    if (i == 0) {
      if (y < points.get(3) + 1) {
        y = points.get(3) + 1;
      }

    } else {
      if (y > points.get(1) - 1) {
        y = points.get(1) - 1;
      }
    }

    super.movePoint(i, x, y);
  }

  @Override
  public void invalidate() {
    super.invalidate();
    // Both caches are derived from the six values, so any change must drop them.
    pointCache.clear();

    if (cachedPainter != null) {
      cachedPainter.reset();
    }
  }

  @Override
  public boolean acceptsPoint(BoundingBox pt) {
    return pt.intersects(bounds);
  }

  @Override
  protected void addPoints(double... pts) {
    // Short input is padded to six entries by copying the first four. Entries 4 and 5 (pitchOffset
    // and eaveDrop) start at 0, and input with fewer than four entries makes arraycopy throw
    // IndexOutOfBoundsException.
    if (pts.length < 6) {
      double[] ptsl = new double[6];
      System.arraycopy(pts, 0, ptsl, 0, 4);
      pts = ptsl;
    }
    super.addPoints(pts);
  }

  @Override
  public double computeBottom() {
    return 0;
  }

  public double[] intersectRoof(double x1, double y1, double x2, double y2) {
    updateDimensions();
    // A segment that misses the bounding box cannot cross the outline, so the edge tests are
    // skipped.
    if (!bounds.intersectsRange(x1, y1, x2, y2)) {
      return null;
    }
    // These are the same four corners, in the same order, that layoutContent uses for the plan
    // outline; the edges between consecutive corners are tested below.
    Point eaveStart = setPoint(frontSide, rafterRun, 0, 0, roofSpan, 0, 0).toPoint();
    double ptEx = eaveStart.x;
    double ptEy = eaveStart.y;
    Point ridgeOuter = setPoint(frontSide, overhangWidth, 0, 0, ridgeHeight, 0, 0).toPoint();
    double ptEAx = ridgeOuter.x;
    double ptEAy = ridgeOuter.y;
    Point ridgeInner = setPoint(frontSide, -overhangWidth, 0, 1, ridgeHeight, 0, 0).toPoint();
    double ptEBx = ridgeInner.x;
    double ptEBy = ridgeInner.y;
    Point eaveEnd = setPoint(frontSide, -rafterRun, 0, 1, roofSpan, 0, 0).toPoint();
    double ptAx = eaveEnd.x;
    double ptAy = eaveEnd.y;
    double eave = getLevel().getAbsoluteHeight();
    double[] intersect = new double[3];
    // Slots 0 and 1 receive up to two crossing values from intersect[2]. Slots 2 and 3 hold the
    // vertical range, inset by 4 from the bottom and top and shifted by the level's absolute
    // height.
    double[] XInts = { 0, 0, getBottom() + 4 + eave, getTop() - 4 + eave };
    int northedge = 0;
    if (MathUtil.intersectLines(intersect, x1, y1, x2, y2, ptEx, ptEy, ptEAx, ptEAy, true, true, 0)) {
      XInts[northedge++] = intersect[2];
    }

    // A segment passing exactly through the shared corner would hit both edges; a second value
    // within 0.001 of the first is not counted again.
    if (MathUtil.intersectLines(intersect, x1, y1, x2, y2, ptEAx, ptEAy, ptEBx, ptEBy, true, true, 0)
        && (northedge == 0 || Math.abs(XInts[0] - intersect[2]) > 0.001)) {
      XInts[northedge++] = intersect[2];
    }

    // The third edge is only tested when exactly one hit was found, so at most two values are ever
    // stored.
    if (northedge == 1
        && MathUtil.intersectLines(intersect, x1, y1, x2, y2, ptEBx, ptEBy, ptAx, ptAy, true, true, 0)) {
      XInts[northedge++] = intersect[2];
    }
    // Only a segment that crosses the outline twice yields a result; a single crossing returns
    // null.
    return northedge == 2 ? XInts : null;

  }

  @Override
  public double computeTop() {
    return 95;
  }

  @Override
  public double getMinHeight() {
    return 50;
  }

  @Override
  public void buildGeometry(RenderContext pc, MatrixStack mstack, double height) {
    updateDimensions();
    // Leaves room for the two 4-unit layers above and below, so the three extrusions stack to the
    // full height.
    double plHeight = height - 4.0 - 4.0;
    mstack.setBounds(pc.pathExtruder);
    DoubleList dl = new DoubleList();
    // each layer collects its outline points, then is extruded
    PathExtruder.appendExtents(pointN, dl);
    PathExtruder.appendExtents(pointO, dl);

    // First layer: the points from pointN and pointO plus four corners, extruded 4 thick and
    // aligned to the top at 0.
    LayoutPoint t0 = setPoint(this.frontSide, 0, 0, 1, roofSpan, 0, 0);
    PathExtruder.appendExtents(t0, dl);

    LayoutPoint t1 = setPoint(this.frontSide, -pitchOffset, 0, 1, eaveDrop, 0, 0);
    PathExtruder.appendExtents(t1, dl);

    LayoutPoint ee = setPoint(this.frontSide, pitchOffset, 0, 0, eaveDrop, 0, 0);
    PathExtruder.appendExtents(ee, dl);

    LayoutPoint rr = setPoint(this.frontSide, 0, 0, 0, roofSpan, 0, 0);
    PathExtruder.appendExtents(rr, dl);

    pc.pathExtruder.setPathWithExtents(dl, offsetX, offsetY, 4.0);

    pc.pathExtruder.fillIndices(getPointIndex(0));
    pc.pathExtruder.extrude(mstack.copyTop().alignTop(0.0));

    // setPathWithExtents reads the whole list, so the list must be emptied before the next layer
    // collects its points.
    dl.clear();

    // Middle layer: the full eight-corner outline, extruded plHeight thick and aligned 4 below the
    // top, directly under the first layer.
    LayoutPoint r1 = setPoint(this.frontSide, 0, 0, 0, roofSpan, 0, 0);
    PathExtruder.appendExtents(r1, dl);

    LayoutPoint r2 = setPoint(this.frontSide, rafterRun, 0, 0, roofSpan, 0, 0);
    PathExtruder.appendExtents(r2, dl);

    LayoutPoint r3 = setPoint(this.frontSide, overhangWidth, 0, 0, ridgeHeight, 0, 0);
    PathExtruder.appendExtents(r3, dl);

    LayoutPoint r4 = setPoint(this.frontSide, -overhangWidth, 0, 1, ridgeHeight, 0, 0);
    PathExtruder.appendExtents(r4, dl);

    LayoutPoint r5 = setPoint(this.frontSide, -rafterRun, 0, 1, roofSpan, 0, 0);
    PathExtruder.appendExtents(r5, dl);

    LayoutPoint r7 = setPoint(this.frontSide, 0, 0, 1, roofSpan, 0, 0);
    PathExtruder.appendExtents(r7, dl);

    LayoutPoint r8 = setPoint(this.frontSide, -pitchOffset, 0, 1, eaveDrop, 0, 0);
    PathExtruder.appendExtents(r8, dl);

    LayoutPoint r9 = setPoint(this.frontSide, pitchOffset, 0, 0, eaveDrop, 0, 0);
    PathExtruder.appendExtents(r9, dl);

    pc.pathExtruder.setPathWithExtents(dl, offsetX, offsetY, plHeight);
    pc.pathExtruder.fillIndices(getPointIndex(1));
    pc.pathExtruder.extrude(mstack.copyTop().alignTop(4.0));

    dl.clear();

    // Bottom layer, 4 thick and aligned to the bottom, with its corners moved 4 inwards from
    // pitchOffset.
    LayoutPoint f1 = setPoint(this.frontSide, -pitchOffset + 4.0, 0, 1, eaveDrop, 0, 0);
    PathExtruder.appendExtents(f1, dl);

    LayoutPoint f3 = setPoint(this.backSide, pitchOffset - 4.0, 0, 0, eaveDrop, 0, 0);
    PathExtruder.appendExtents(f3, dl);

    // The side offset grows with the slope pitchOffset / (roofSpan - eaveDrop). Example:
    // pitchOffset 25, roofSpan 60, eaveDrop 10 gives 4 * 25 / 50 + 4 = 6.
    double eo = 4.0 * pitchOffset / (roofSpan - eaveDrop) + 4.0;
    LayoutPoint l0 = setPoint(this.leftSide, -eo, 0, 0, roofSpan + 4.0, 0, 0);
    PathExtruder.appendExtents(l0, dl);

    LayoutPoint l1 = setPoint(this.rightSide, eo, 0, 1, roofSpan + 4.0, 0, 0);
    PathExtruder.appendExtents(l1, dl);

    pc.pathExtruder.setPathWithExtents(dl, offsetX, offsetY, 4.0);
    pc.pathExtruder.extrude(mstack.copyTop().alignBottom(0.0));
  }

  public int getOutlineType() {
    return 2;
  }

  @Override
  protected void layoutContent(Painter ctx) {
    updateDimensions();

    // shape outline
    addMarkerPoint(setPoint(frontSide, rafterRun, 0, 0, roofSpan, 0, 0), true);
    // The marker point and these seven points form one closed outline, committed as a shape before
    // the second marker starts.
    addPendingPoint(setPoint(frontSide, overhangWidth, 0, 0, ridgeHeight, 0, 0));
    addPendingPoint(setPoint(frontSide, -overhangWidth, 0, 1, ridgeHeight, 0, 0));
    addPendingPoint(setPoint(frontSide, -rafterRun, 0, 1, roofSpan, 0, 0));
    addPendingPoint(setPoint(frontSide, 0, 0, 1, roofSpan, 0, 0));
    addPendingPoint(pointO);
    addPendingPoint(pointN);
    addPendingPoint(setPoint(frontSide, 0, 0, 0, roofSpan, 0, 0));
    commitShapes();

    // A second marker starts a run over the same inner corners and pointO and pointN; it is not
    // committed here.
    addMarkerPoint(setPoint(frontSide, 0, 0, 1, roofSpan, 0, 0), false);
    addPendingPoint(pointO);
    addPendingPoint(pointN);
    addPendingPoint(setPoint(frontSide, 0, 0, 0, roofSpan, 0, 0));

    // solid edge lines
    addCurve(frontSide, setPoint(backSide, rafterRun, 0, 0, roofSpan, 0, 0), -3, null, DxfWriter.LineStyle.SOLID, 0);
    addCurve(backSide, setPoint(frontSide, overhangWidth, 0, 0, ridgeHeight, 0, 0), -3, null, DxfWriter.LineStyle.SOLID, 0);
    addCurve(frontSide, setPoint(backSide, -overhangWidth, 0, 1, ridgeHeight, 0, 0), -3, null, DxfWriter.LineStyle.SOLID, 0);
    addCurve(backSide, setPoint(frontSide, -rafterRun, 0, 1, roofSpan, 0, 0), -3, null, DxfWriter.LineStyle.SOLID, 0);
    addCurve(frontSide, setPoint(backSide, 0, 0, 1, roofSpan, 0, 0), -3, null, DxfWriter.LineStyle.SOLID, 0);

  }

  @Override
  public Contour getPaint() {
    // Built once and then reused until invalidate clears it. refresh runs before updateDimensions
    // so the stored values are current.
    if (pointCache.isEmpty()) {
      refresh();
      updateDimensions();
      // The two lower corners and the inner roofSpan corners are nudged 0.01 from the
      // layoutContent outline; the remaining corners match it exactly.
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, pitchOffset - 0.01, 0, 0, eaveDrop - 0.01, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, -pitchOffset + 0.01, 0, 1, eaveDrop - 0.01, 0, 0).toPoint()));

      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, 0.01, 0, 1, roofSpan, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, -rafterRun, 0, 1, roofSpan, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, -overhangWidth, 0, 1, ridgeHeight, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, overhangWidth, 0, 0, ridgeHeight, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, rafterRun, 0, 0, roofSpan, 0, 0).toPoint()));
      pointCache.add(ClipperUtils.toPointFromVector(setPoint(frontSide, -0.01, 0, 0, roofSpan, 0, 0).toPoint()));
    }
    return pointCache;
  }

  @Override
  public void apply(Level l, Selectable.ActionType action) {
    // Each listed edit clears the level's outline; other actions leave it alone.
    switch (action) {
    case MOVE_FURNITURE:
    case ROTATE_FURNITURE:
    case DELETE_FURNITURE:
    case CLONE_FURNITURE:
    case CLONE_LEVEL:
    case MIRROR:
    case RESIZE:
    case MOVE_FURNITURE_EDGE:
    case MODIFY_FURNITURE:
      l.clearOutline();
      break;
    default:
      break;
    }
  }

  @Override
  public OutlinePath createHandler(GraphicsSurface glContext) {
    // reuse the cached path while it still matches the surface

    if (cachedPainter == null) {
      cachedPainter = new OutlinePath(glContext, 0, false, GraphicsSurface.LayerKind.WALLS);
    }
    // Covers both the newly created path and a cached path built for a different surface.
    if (!cachedPainter.matchesSource(glContext)) {
      cachedPainter.reset();
      ClipperUtils.emitPath(cachedPainter, getPaint());
    }

    return cachedPainter;
  }

  public ArrowRenderer[] createArrows(PolygonItem.PointHandle effect) {
    // Each handle gets two consecutive dimension slots. For example, handle index 3 uses slots 6
    // and 7, for pieces 1 and 3.
    return new ArrowRenderer[] {
        new DimensionDrawer(pieces.get(1), false, effect.index * 2),
        new DimensionDrawer(pieces.get(3), false, effect.index * 2 + 1) };
  }

  @Override
  public int[] getDefaultColors() {
    return new int[] { 0xffffff, 0xcccccc };
  }
}
