/*
 * Holds a coloured marking shape as a flat list of longs that encodes nested rings. It is built
 * from stored attributes, from the union of polygons, or as a shifted copy of another marking.
 * When the view is scaled, coordinates are stored relative to its origin (X3, Y3), and getPath
 * adds that origin back while decoding into a cached Mesh, which getRenderer turns into an outline
 * renderer. Clipping and rotation rewrite the points and call reset so both caches are rebuilt.
 * Static helpers compare, filter and copy markings and reduce them to sorted x ranges per subId.
 */
package app.collision;

import app.drawing.GraphicsSurface;
import app.export.dxf.OutlinePath;
import app.geometry.Clipper;
import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.geometry.Ring;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.util.DoubleList2;
import app.util.Vector;
import f.QkT.oiJhEhI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Path extends XmlNode {
  // Rings encoded as a point count followed by x,y pairs; -1 opens and -2 closes a level of children.
  public final Vector points = new Vector();
  public final int subId;
  public final int color;
  private OutlinePath cachedRenderer;
  private Mesh cachedPath;
  private Layer view;

  /**
   * Uses id -1 rather than drawing one from a Bounds id source.
   */
  public Path(String colorText, String pointsText, int subId) {
    super(-1);
    this.subId = subId;
    int id = MathUtil.parseColor(colorText, 0xFFFFFFFF);
    this.color = id;
    parseCoordinates(pointsText);
  }

  public Path(Map map, Bounds idSource, Layer layer) {
    super(parseId(map, idSource));
    this.view = layer;
    subId = MathUtil.parseInt((String)map.get("subid"));
    color = MathUtil.parseColor((String)map.get(oiJhEhI.dnYrTAboIKKFjp), 0xFFFFFFFF);
    // Points are read only when the format marker "v" is "3", the value putAttributes writes;
    // otherwise the marking starts with no points.
    if ("3".equals(map.get("v"))) {
      String points = (String)map.get("s");
      parseCoordinates(points);
    }
  }

  public Path(PathList pathSet, int colorCode, Clipper solver, Layer layer, int type) {
    super(Bounds.DEFAULT.nextId());
    this.view = layer;
    subId = type;
    color = colorCode;
    // The solver is passed in and may hold earlier input, so it is cleared first. Union with
    // non-zero fill merges overlapping input into one tree of outer rings and holes.
    solver.clear();
    solver.addPaths(pathSet, Clipper.ClipRole.SUBJECT, true);
    Mesh result = new Mesh();
    solver.executeTree(Clipper.ClipOp.UNION, result, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
    // An empty union leaves points empty, which isEmpty then reports.
    if (!result.getPoints().isEmpty() || result.getChildCount() != 0) {
      appendPathData(result, layer.isScaled() ? ClipperUtils.toLong(layer.getX3()) : 0, layer.isScaled() ? ClipperUtils.toLong(layer.getY3()) : 0);
    }
  }

  public Path(Path source, Layer view, double dx, double dy, Bounds idSource) {
    super(idSource.nextId());
    this.view = view;
    this.subId = source.subId;
    this.color = source.color;
    int i;
    // Offsets are converted to the same long units as the points. The loop reads each count,
    // copies it and shifts that many x,y pairs. The -1 and -2 markers are negative counts, so they
    // are copied with no pairs after them.
    if (dx == 0.0D && dy == 0.0D) {
      points.addAll(source.points);
    } else {
      long dxl = ClipperUtils.toLong(dx);
      long dyl = ClipperUtils.toLong(dy);
      for (i = 0; i < source.points.size(); ) {
  long cnt = source.points.get(i);
  this.points.add(cnt);
  ++i;
  for (int j = 0; j < cnt; ++j) {
    points.add(source.points.get(i++) + dxl);
    points.add(source.points.get(i++) + dyl);
  }
      }
    }
  }

  /**
   * Null and empty lists compare equal; otherwise every entry must match in order.
   */
  private static boolean pointsEqual(Vector a, Vector b) {
    boolean aEmpty = a == null || a.isEmpty();
    boolean bEmpty = b == null || b.isEmpty();
    if (aEmpty && bEmpty) return true;
    if (aEmpty || bEmpty) return false;
    if (a.size() != b.size()) return false;
    for (int i = 0; i < a.size(); ++i) {
      if (a.get(i) != b.get(i)) return false;
    }
    return true;
  }

  /**
   * Expects ranges sorted by start. Each range that overlaps the last kept one (same subId,
   * touching counts) extends it and is set to null, and the survivors are then packed to the
   * front. Example: [0,4], [2,6], [7,9] become [0,6], [7,9]. The returned list may be a sublist
   * view of the argument.
   */
  private static List mergeAdjacent(List<Range> ranges) {
    Range prev = null;
    boolean anyMerged = false;
    for (int i = 0; i < ranges.size(); ++i) {
      Range cur = ranges.get(i);
      if (prev != null && prev.overlaps(cur)) {
        prev.end = Math.max(prev.end, cur.end);
        ranges.set(i, null);
        anyMerged = true;
      } else {
        prev = cur;
      }
    }
    if (anyMerged) {
      int write = 0;
      for (int k = 0; k < ranges.size(); ++k) {
        Range r = ranges.get(k);
        if (r != null) ranges.set(write++, r);
      }
      if (write < ranges.size()) ranges = ranges.subList(0, write);
    }
    return ranges;
  }

  /**
   * Parses comma-separated signed integers by hand: '-' marks the current number negative, digits
   * accumulate and each comma ends a value. Example: "2,-5,7" adds 2, -5 and 7. Blank text or "#"
   * leaves points empty.
   */
  private void parseCoordinates(String coords) {
    if (MathUtil.isBlank(coords) || "#".equals(coords)) return;
    long value = 0;
    boolean negative = false;
    for (int i = 0; i < coords.length(); ++i) {
      char ch = coords.charAt(i);
      if (ch == '-') negative = true;
      else if (ch == ',') {
        points.add(negative ? -value : value);
        negative = false;
        value = 0;
      } else {
        value = value * 10 + (ch - '0');
      }
    }
    // The last value has no comma after it, so it is added after the loop.
    points.add(negative ? -value : value);
  }

  private String encodeCoordinates() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < points.size(); ++i) {
      if (sb.length() > 0) sb.append(",");
      sb.append(points.get(i));
    }
    return sb.toString();
  }

  /**
   * Writes the ring's point count and its points with the origin subtracted. If the ring has
   * children, it then writes -1, each child recursively, and -2. Example: an outer ring of 4
   * points with one hole of 3 gives 4, eight coordinates, -1, 3, six coordinates, -2.
   */
  private void appendPathData(final Ring path, final long originX, final long originY) {
    List pts = path.getPoints();
    this.points.add(pts.size());
    int y;
    for (y = 0; y < pts.size(); ++y) {
      PathPoint.Point pt = (PathPoint.Point)pts.get(y);
      this.points.add(pt.getX() - originX);
      this.points.add(pt.getY() - originY);
    }
    if (path.getChildCount() > 0) {
      this.points.add(-1L);
      List children = path.getChildren();
      for (Iterator it = children.iterator(); it.hasNext(); ) {
        Ring child = (Ring)it.next();
        appendPathData(child, originX, originY);
      }
      this.points.add(-2L);
    }
  }

  /**
   * Expects ranges sorted by start and cuts overlapping neighbours into pieces. Example with one
   * subId: [0,10] followed by [3,5] becomes [0,3] and [3,5], plus a new tail [5,10] carrying the
   * first range's subId and colour. Re-sorting places that tail after the current range, so the
   * loop visits it later.
   */
  private static List mergeOverlapping(List<Range> ranges) {
    Range prev = null;
    for (int i = 0; i < ranges.size(); ) {
      Range cur = ranges.get(i);
      if (prev != null && prev.overlaps(cur)) {
        if (prev.end > cur.end) {
          ranges.add(new Range(prev.subId, prev.color, cur.end, prev.end));
          Collections.sort(ranges);
        }
        prev.end = cur.start;
        ++i;
        prev = cur;
        continue;
      }
      prev = cur;
      ++i;
    }
    return ranges;
  }

  /**
   * Turns flat x,y doubles into a contour. It keeps the first point, then only points more than 10
   * units from the last kept point on either axis. Example: (0,0), (5,3), (20,0) keeps (0,0) and
   * (20,0).
   */
  public static Contour toPath(DoubleList2 pts) {
    double px = 0.0, py = 0.0;
    Contour path = new Contour();
    for (int i = 0; i < pts.size(); ) {
      double x = pts.get(i++);
      double y = pts.get(i++);
      if (i == 2 || Math.abs(px - x) > 10.0 ||
          Math.abs(py - y) > 10.0) {
        path.add(ClipperUtils.toPoint(x, y));
        px = x;
        py = y;
      }
    }
    return path;
  }

  /**
   * Adds the contour of the ring and of every descendant, depth first, skipping empty contours. A
   * null ring adds nothing.
   */
  public static PathList collectPoints(Ring path, PathList out) {
    if (path == null) return out;
    Contour pts = path.getContour();
    if (!pts.isEmpty()) out.add(pts);
    List children = path.getChildren();
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      Ring child = (Ring)it.next();
      collectPoints(child, out);
    }
    return out;
  }

  /**
   * Decodes the points and records the x extent of each ring at the depth of the first ring with a
   * non-zero count. Rings at other depths are skipped by jumping over their pairs. Only x is read,
   * converted from long units, and the ranges are sorted and merged.
   */
  private List computeRanges() {
    List ranges = new ArrayList();
    int depth = 0;
    int firstDepth = -1;
    int i = 0;
    while (i < points.size()) {
      long cnt = points.get(i++);
      if (cnt == -1) {
        ++depth;
      } else if (cnt == -2) {
        --depth;
      } else if (cnt != 0) {
        if (firstDepth != -1 && depth != firstDepth) {
          // Each point takes two entries, so cnt points span cnt * 2 entries.
          i = (int)(i + cnt * 2);
        } else {
          double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
          for (int j = 0; j < cnt; ++j) {
            double x = ClipperUtils.fromLong(points.get(i++));
            i++;
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
          }
          ranges.add(new Range(subId, color, minX, maxX));
          firstDepth = depth;
        }
      }
    }
    Collections.sort(ranges);
    return mergeAdjacent(ranges);
  }

  /**
   * Copies, in order, each marking with the given subId, keeping its view; the copies draw new ids
   * from Bounds.DEFAULT. A null list gives null.
   */
  public static List filterBySubId(List all, int subId) {
    if (all == null) return null;
    List result = new ArrayList(all.size());
    for (Iterator it = all.iterator(); it.hasNext(); ) {
      Path src = (Path)it.next();
      if (src.subId == subId) {
        result.add(new Path(src, src.view, 0.0D, 0.0D, Bounds.DEFAULT));
      }
    }
    return result;
  }

  /**
   * Gathers the x ranges of every path, sorts them by start and cuts overlapping neighbours apart.
   */
  public static List mergeRanges(List paths) {
    List all = new ArrayList();
    for (Iterator it = paths.iterator(); it.hasNext(); ) {
      Path p = (Path)it.next();
      all.addAll(p.computeRanges());
    }
    Collections.sort(all);
    return mergeOverlapping(all);
  }

  /**
   * Two null or empty lists match. Otherwise the sizes must agree, each path in first needs at
   * least one same-colour path in second, and every same-colour path in second must hold exactly
   * its points.
   */
  public static boolean sameEntries(List first, List second) {
    boolean eA = first == null || first.isEmpty();
    boolean eB = second == null || second.isEmpty();
    if (eA && eB) return true;
    if (eA || eB) return false;
    if (first.size() != second.size()) return false;
    for (Iterator it = first.iterator(); it.hasNext(); ) {
      Path a = (Path)it.next();
      boolean matched = false;
      for (Iterator it2 = second.iterator(); it2.hasNext(); ) {
        Path b = (Path)it2.next();
        if (a.color != b.color) continue;
        if (!pointsEqual(a.points, b.points)) return false;
        matched = true;
      }
      if (!matched) return false;
    }
    return true;
  }

  /**
   * Replaces the points with a rotated copy of pts. Each point has the origin added before
   * MathUtil.rotatePoint, which gets the offsets in long units, and is rounded and made relative
   * again afterwards. pt is a scratch array of at least two entries. Counts, including the -1 and
   * -2 markers, are copied unchanged.
   */
  public void transformPoints(Vector pts, double angle, double dx, double dy, double[] pt) {
    long baseX = view.isScaled() ? ClipperUtils.toLong(view.getX3()) : 0;
    long baseY = view.isScaled() ? ClipperUtils.toLong(view.getY3()) : 0;
    long dxl = ClipperUtils.toLong(dx);
    long dyl = ClipperUtils.toLong(dy);
    points.clear();
    int i = 0;
    while (i < pts.size()) {
      long cnt = pts.get(i++);
      points.add(cnt);
      if (cnt > 0) {
        for (int j = 0; j < cnt; ++j) {
          pt[0] = (pts.get(i) + baseX);
          pt[1] = (pts.get(i + 1) + baseY);
          MathUtil.rotatePoint(pt, dxl, dyl, angle);
          points.add(Math.round(pt[0]) - baseX);
          points.add(Math.round(pt[1]) - baseY);
          i += 2;
        }
      }
    }
    // The cached mesh and renderer still describe the old points, so they are dropped.
    reset();
  }

  @Override
  public void reset() {
    if (cachedRenderer != null) cachedRenderer.reset();
    cachedPath = null;
  }

  public void setView(Layer view) {
    this.view = view;
  }

  /**
   * Fewer than two entries means at most a count with no coordinates.
   */
  public boolean isEmpty() {
    return points.size() < 2;
  }

  @Override
  public void putAttributes(Map attrs) {
    attrs.put("name", "marking");
    attrs.put("subid", MathUtil.formatInt(subId));
    attrs.put("color", MathUtil.formatColor(color));
    attrs.put("s", encodeCoordinates());
    // Writing "v" = "3" makes the map constructor parse "s" again on load.
    attrs.put("v", "3");
  }

  @Override
  public void putChildren(Map m) {
  }

  /**
   * Wraps the optional ignore region as a one-contour list for applyClip.
   */
  public void clipTo(Contour clipPath, Clipper clipperTemp, Clipper.ClipOp clipType, Contour ignoreRegion) {
    PathList ignore = null;
    if (ignoreRegion != null) {
      ignore = new PathList();
      ignore.add(ignoreRegion);
    }
    applyClip(clipPath, clipperTemp, clipType, ignore);
  }

  /**
   * Clips the current rings, in absolute units from getPath, against clipPath. With ignore paths,
   * the flat clip result is intersected with them in a second pass. The resulting tree replaces
   * the points, stored relative to the origin.
   */
  public void applyClip(Contour clipPath, Clipper clipperTemp, Clipper.ClipOp clipType, PathList ignorePaths) {
    clipperTemp.clear();
    // getPath is read here, before the points are cleared below, because it decodes them.
    List paths = getPath().getRings();
    for (Iterator it = paths.iterator(); it.hasNext(); ) {
      final Ring path = (Ring)it.next();
      clipperTemp.addPath(path.getContour(), Clipper.ClipRole.SUBJECT, true);
    }
    clipperTemp.addPath(clipPath, Clipper.ClipRole.CLIP, true);
    Mesh result = new Mesh();
    if (ignorePaths == null) {
      clipperTemp.executeTree(clipType, result, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
    } else {
      PathList temp = new PathList();
      clipperTemp.execute(clipType, temp, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
      clipperTemp.clear();
      clipperTemp.addPaths(temp, Clipper.ClipRole.SUBJECT, true);
      clipperTemp.addPaths(ignorePaths, Clipper.ClipRole.CLIP, true);
      clipperTemp.executeTree(Clipper.ClipOp.INTERSECTION, result, Clipper.FillRule.NON_ZERO, Clipper.FillRule.NON_ZERO);
    }
    this.points.clear();
    // Dropping the cached mesh here makes later getPath calls decode the new points.
    reset();
    if (!result.getPoints().isEmpty() || result.getChildCount() != 0) {
      appendPathData(result, this.view.isScaled() ? ClipperUtils.toLong(this.view.getX3()) : 0, this.view.isScaled() ? ClipperUtils.toLong(this.view.getY3()) : 0);
    }
  }

  public double getScale() {
    // Returns the rotation of a Room view, and 0 for any other view.
    return this.view instanceof Room ? ((Room)this.view).getRotation() : 0.0D;
  }

  /**
   * Creates the renderer once and reuses it while matchesSource accepts the surface. Otherwise it
   * refills the renderer with the contours of every ring in the mesh.
   */
  public OutlinePath getRenderer(final GraphicsSurface surface) {
    if (this.cachedRenderer == null) this.cachedRenderer = new OutlinePath(surface, 0, false, GraphicsSurface.LayerKind.WALLS);
    if (this.cachedRenderer.matchesSource(surface)) return this.cachedRenderer;
    Mesh path = this.getPath();
    PathList paths = new PathList();
    // The adding happens in the loop's update clause; the body is empty.
    for (Iterator it = path.getRings().iterator(); it.hasNext(); paths.add(((Ring)it.next()).getContour())) {
    }
    ClipperUtils.emitPaths(this.cachedRenderer, paths);
    return this.cachedRenderer;
  }

  /**
   * Decodes the points into a Mesh, adding the origin back when the view is scaled. last is the
   * most recently created ring: -1 makes it the parent of the following rings, and -2 moves
   * current up one level. Every ring is also listed flat in getRings. The result stays cached
   * until reset.
   */
  public Mesh getPath() {
    if (cachedPath != null) return cachedPath;
    long baseX = view.isScaled() ? ClipperUtils.toLong(view.getX3()) : 0;
    long baseY = view.isScaled() ? ClipperUtils.toLong(view.getY3()) : 0;
    Ring last = cachedPath = new Mesh();
    Ring current = last;
    int i = 0;
    while (i < points.size()) {
      long cnt = points.get(i++);
      if (cnt == -1) {
        current = last;
      } else if (cnt == -2) {
        current = current.getParent();
      } else if (cnt != 0) {
        last = new Ring();
        cachedPath.getRings().add(last);
        current.addChild(last);
        List pts = last.getPoints();
        for (int j = 0; j < cnt; ++j) {
          pts.add(new PathPoint.Point(points.get(i++) + baseX, points.get(i++) + baseY));
        }
      }
    }
    return cachedPath;
  }

  /**
   * The x interval of one ring, tagged with subId and colour. end is mutable so merges can extend
   * or cut it.
   */
  public static class Range implements Comparable {
    public final int subId;
    public final int color;
    public final double start;
    public double end;

    private Range(int subId, int color, double start, double end) {
      this.subId = subId;
      this.color = color;
      this.start = start;
      this.end = end;
    }

    /**
     * Touching intervals count as overlapping, but only within one subId.
     */
    private boolean overlaps(Range other) {
      return !(other.start > end) && !(other.end < start) && subId == other.subId;
    }

    @Override
    public int compareTo(final Object other) {
      return compareStart((Range)other);
    }

    public int compareStart(final Range other) {
      return Double.compare(start, other.start);
    }
  }
}
