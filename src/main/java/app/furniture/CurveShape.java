/*
 * Draws a line shape through the item's control points, with a width, a line style (solid, dashed,
 * dotted or dash-dot) and a dash scale. Control points are kept in local coordinates. buildPath
 * converts them to absolute positions, runs them through the ContourBase flattening into PathData,
 * and caches the resulting flat x,y list with its bounds. Hit testing, point editing, length,
 * distance and point collection all read that cached list, which is rebuilt only after invalidate
 * marks it dirty, so every change to points, style or width has to end in invalidate.
 * saveProperties writes the properties and the attribute-map constructor reads them back under the
 * same keys.
 */
package app.furniture;

import com.ml.planik.android.activity.plan.PlanKeys.PreferenceKeys;

import app.util.DoubleList;
import app.tools.ItemAlignAction;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import app.tools.SetPointsAction;
import app.furniture.Marker.LineStyle;
import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.Extent;
import annotation.Painter;
import annotation.ViewTransform;
import app.shadow.Layer;
import app.shadow.ShadowLayer;
import app.collision.Bounds;
import app.collision.Layer2.Handle;
import app.collision.Layer2.LockState;
import app.collision.Level;
import app.collision.XmlNode;
import app.collision.Point;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.Toggleable;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.math.ContourBase;
import app.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurveShape extends PolygonItem implements Toggleable {

    /**
     * Holds the flattened contour as one list of alternating x and y values, so pair k sits at
     * indexes 2k and 2k+1, and keeps a box around all pairs.
     */
    private static class PathData extends ContourBase {
        private final DoubleList points = new DoubleList();
        private final BoundingBox bounds = new BoundingBox();

        /**
         * Recomputes the box from scratch; buildPath calls it once per rebuild, after the contour
         * has been emitted.
         */
        private void updateBounds() {
            bounds.reset();
            for (int i = 0; i < points.size(); ) {
                bounds.include(points.get(i++), points.get(i++));
            }
        }

        /**
         * getLastX and getLastY read the final pair, so they need at least one point added since
         * the last clear.
         */
        @Override
        protected double getLastX() {
            return points.get(points.size() - 2);
        }

        @Override
        protected double getLastY() {
            return points.get(points.size() - 1);
        }

        @Override
        protected void addPoint(double x, double y) {
            points.add(x);
            points.add(y);
        }

    }
    /**
     * Each reader in this class gets the cached path through buildPath, which refreshes it first
     * when it is dirty.
     */
    private final PathData path = new PathData();
    /**
     * Starts true so the first buildPath fills the cache; invalidate sets it again.
     */
    private boolean pathDirty = true;

    private double width = 1;
    private double dashScale = 3;
    private LineStyle style = LineStyle.DASHED;

    public CurveShape(int id, PositionedItem container) {
        super(
                id,
                container,
                1,
                143,
                221,
                0,
                191,
                129,
                67,
                32,
                0
        );
        // This constructor replaces the default width of 1 with 5.
        width = 5;
    }

    /**
     * Used by copy: takes the line settings from base and shifts the position by (dx, dy). It then
     * invalidates so the cached path is rebuilt at the new place.
     */
    private CurveShape(int id, PositionedItem container, CurveShape base, double dx, double dy) {
        super(id, base, container);
        width = base.width;
        style = base.style;
        dashScale = base.dashScale;
        position.x += dx;
        position.y += dy;
        invalidate();
        refresh();
    }

    public CurveShape(PositionedItem container, PreferenceStore prefs) {
        super(
                Bounds.DEFAULT.nextId(),
                container,
                1,
                143,
                221,
                0,
                191,
                129,
                67,
                32,
                0
        );
        // The width goes through setLineWidth, so a stored preference outside 0..300 is clamped;
        // dashScale is taken as stored.
        setLineWidth(prefs.getFloat("defLineThickness", 1));
        dashScale = (prefs.getFloat(PreferenceKeys.LINE_PATTERN_SCALE, 3));
    }

    public CurveShape(PositionedItem container, Map atts, Bounds bounds) {
        super(XmlNode.parseId(atts, bounds), container, 1, atts);
        colors[0] = MathUtil.parseColor((String) atts.get("color"), 0);
        width = MathUtil.parseDouble((String) atts.get("width"));
        style = LineStyle.fromIndex(MathUtil.parseInt((String) atts.get("style")));
        dashScale = MathUtil.parseDouble((String) atts.get("dashScale"));
        // Any non-positive scale read from the attributes is replaced by 1, so the dash pattern is
        // always scaled by a positive factor.
        if (dashScale <= 0) dashScale = 1;
    }

    /**
     * Rebuilds only when dirty: the first point starts the contour with moveTo and the rest extend
     * it with lineTo. The bounds are recomputed before the flag is cleared.
     */
    private PathData buildPath() {
        if (pathDirty) {
            // Clearing first matters because PathData only appends; without it each rebuild would
            // add another copy of the path after the previous one.
            path.points.clear();
            for (int i = 0, n = size(); i < n; i++) {
                boolean first = i == 0;
                double[] pt = getPointAbs(i);
                if (first)
                    path.moveTo(pt[0], pt[1], null);
                else
                    path.lineTo(pt[0], pt[1]);
            }
            path.closeContour(0.025, null);
            path.updateBounds();
            pathDirty = false;
        }
        return path;
    }

    /**
     * Clamps to the 0..300 range that getMaxWidth also reports; for example -2 becomes 0 and 450
     * becomes 300.
     */
    private void setLineWidth(double width) {
        if (width < 0) width = 0;
        if (width > 300)
            width = 300;
        this.width = width;
    }

    @Override
    public double getMaxWidth() {
        return 300;
    }

    @Override
    public double getMaxHeight() {
        return 300;
    }

    /**
     * Always reports toggled; toggle cycles the style instead of flipping a flag.
     */
    @Override
    public boolean isToggled() {
        return true;
    }

    @Override
    public void toggle() {
        // Advances through the four styles via LineStyle.next, then invalidates so the new pattern
        // gets laid out.
        style = LineStyle.next(style, LineStyle.SOLID, LineStyle.DASHED, LineStyle.DOTTED, LineStyle.DASH_DOT);
        invalidate();
    }

    /**
     * Extends the base invalidation to the path cache, so any caller that invalidates also forces
     * buildPath to rebuild.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        pathDirty = true;
    }

    public boolean isFilled() {
        return false;
    }

    @Override
    public double getMinWidth() {
        return 0;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    protected boolean usesCustomBounds() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return false;
    }

    // Moves the control point of the curve segment nearest to the given point onto that point.
    public void adjustPoint(Extent point) {
        double[] mouse = point.getBounds();
        double mouseX = mouse[0], mouseY = mouse[1];

        PathData path = buildPath();

        // Walks the flattened path while tracking seg, the control point the walk is heading
        // towards; it starts at point 1, with counter holding the next index. Each step measures
        // the mouse against the stretch from the previous path vertex to seg and remembers counter
        // at the best match.
        double[] seg = getPointAbs(1);
        double segX = seg[0], segY = seg[1];
        double minDist = Double.MAX_VALUE;
        int minPoint = -1;
        int counter = 2;
        double ptX = 0, ptY = 0;
        for (int i = 0; i < path.points.size(); ) {
            double nextPtX = path.points.get(i++);
            double nextPtY = path.points.get(i++);
            // i has already moved past the current pair, so i > 2 skips the first pair, which has
            // no previous vertex.
            if (i > 2) {
                double pathDist = MathUtil.distanceToSegment(mouseX, mouseY, ptX, ptY, segX, segY);
                if (pathDist < minDist) {
                    minPoint = counter;
                    minDist = pathDist;
                }
            }
            // Once the walk reaches seg (within 0.001 on both axes) the target moves to the next
            // control point. The check runs after scoring, so the vertex equal to seg is still
            // scored against it, and getPointAbs is only asked for indexes below size().
            if (Math.abs(segX - nextPtX) < 0.001 &&
                    Math.abs(segY - nextPtY) < 0.001 &&
                    (counter < size())) {
                seg = getPointAbs(counter++);
                segX = seg[0];
                segY = seg[1];
            }
            ptX = nextPtX;
            ptY = nextPtY;
        }
        if (minPoint != -1) {
            // counter was one past the target, so minPoint - 1 is the control point and doubling
            // gives its x slot in points; for example a best match while heading to point 1 stored
            // 2, which becomes slot 2.
            minPoint = (minPoint - 1) * 2;
            // The mouse position is absolute, so it is converted to local coordinates before being
            // written.
            double[] rel = toLocalPoint(mouseX, mouseY);
            points.set(minPoint, rel[0]);
            points.set(minPoint + 1, rel[1]);

            invalidate();
        }
    }

    /**
     * Tests against the cached path's box only, so any overlap with that box counts as a hit.
     */
    @Override
    public boolean intersects(BoundingBox area) {
        return area.intersects(buildPath().bounds);
    }

    /**
     * Emits the control points in local order: the first starts a path and sets the stroke, the
     * rest are queued, and endPath ends the run.
     */
    @Override
    protected void layoutContent(Painter p) {
        for (int i = 0; i < points.size(); ) {
            boolean first = i == 0;
            double pX = points.get(i++);
            double pY = points.get(i++);
            if (first) {
                addMarkerPointPlain(placeAtCorner(pointA, pX, pY), false, true, 0);
                // A width of 0 sets the first flag and is drawn with width 1; the dash array is
                // sized from dashScale and the actual width.
                addStyleEffect(
                        width == 0,
                        width == 0 ? 1 : (float) width,
                        style.pattern,
                        style.dashArray(dashScale, width));
            } else
                addPendingPoint(placeAtCorner(pointA, pX, pY));

        }
        endPath();
    }

    /**
     * Adds no 3D geometry for this shape.
     */
    @Override
    public void buildGeometry(RenderContext rx, MatrixStack stack, double height) {

    }

    @Override
    protected Furniture copy(PositionedItem container, double dx, double dy, Bounds bounds) {
        return new CurveShape(bounds.nextId(), container, this, dx, dy);
    }

    /**
     * Runs in two passes. The first looks for a control point strictly closer than minDist; on a
     * hit, shapes with more than 3 points queue a SetPointsAction and return a PathPoint with the
     * negated index, while smaller shapes return null without trying segments. Otherwise the
     * nearest flattened segment is returned as a PathPoint, and an ItemAlignAction is queued in
     * out.
     */
    public Extent findNearestPoint(double x, double y, double minDist, List out) {
        int idx = -1;
        int cnt = size();
        for (int i = 0; i < cnt; ++i) {
            double[] pt = getPointAbs(i);
            double d = MathUtil.distance(pt[0], pt[1], x, y);
            if (d < minDist) {
                minDist = d;
                idx = i;
            }
        }
        if (idx != -1) {
            if (cnt > 3) {
                out.add(new SetPointsAction(idx, this));
                return new PathPoint(-idx, 0);
            }
            return null;
        }

        double minD = Double.MAX_VALUE;
        double lastX = 0, lastY = 0;
        PathData path = buildPath();
        int minPoint = -1;
        double minW = 0;
        for (int i = 0; i < path.points.size(); ) {
            double ptX = path.points.get(i++);
            double ptY = path.points.get(i++);

            if (i > 2) {
                // closestPointOnSegment writes into the shared ORIGIN point, and its w is copied
                // before the next call overwrites it.
                Point dir = ORIGIN;
                double dist = MathUtil.closestPointOnSegment(x, y, lastX, lastY, ptX, ptY, dir);
                if (dist < minD) {
                    minD = dist;
                    minPoint = i;
                    minW = dir.w;
                }
            }
            lastX = ptX;
            lastY = ptY;
        }
        // With fewer than two pairs no segment is scored and null is returned.
        if (minPoint != -1) {
            // i stood past the segment's end pair, so minPoint - 4 is the x slot of its start; for
            // example the segment between pairs 0 and 1 is found at i = 4 and stored as slot 0.
            PathPoint extent = new PathPoint(minPoint - 4, minW);
            out.add(new ItemAlignAction(this, extent));
            return extent;
        }
        return null;
    }

    public int getCount() {
        return 1;
    }

    /**
     * The handle's position becomes the line width through setLineWidth, so drags are clamped to
     * 0..300; release does nothing and no arrow style is supplied.
     */
    public Handle createWidthEditor(Project project, PreferenceStore prefs, int index) {
        return new Handle() {
            @Override
            public void update(double position, Project project, Level level) {
                CurveShape.this.setLineWidth(position);
                CurveShape.this.invalidate();
            }

            @Override
            public void release(Level level) {
            }

            @Override
            public ArrowRenderer getStyle() {
                return null;
            }
        };
    }

    public boolean isHandleVisible(int idx) {
        return true;
    }

    /**
     * Sums straight distances between consecutive flattened pairs; for example (0,0), (3,4),
     * (3,10) gives 5 + 6 = 11. Fewer than two pairs (under 4 values) gives 0.
     */
    @Override
    public double getLength() {
        PathData path = buildPath();
        int pts = path.points.size();
        if (pts < 4) return 0;
        double px = path.points.get(0);
        double py = path.points.get(1);
        double length = 0;
        for (int i = 2; i < pts; ) {
            double ptx = path.points.get(i++);
            double pty = path.points.get(i++);
            double hypot = MathUtil.length(ptx - px, pty - py);
            length += hypot;
            px = ptx;
            py = pty;
        }
        return length;
    }

    public double getWidth(int index) {
        return width;
    }

    /**
     * Returns the smallest distance from (x, y) to any flattened segment, or Double.MAX_VALUE when
     * there is none; out[0] is set to 20000 either way.
     */
    @Override
    public double distanceTo(double x, double y, double[] out) {
        out[0] = 20000;
        PathData path = buildPath();
        double minDist = Double.MAX_VALUE;
        double pointX = 0, pointY = 0;
        for (int i = 0; i < path.points.size(); ) {
            double ptx = path.points.get(i++);
            double pty = path.points.get(i++);
            if (i > 2) {
                double dist = MathUtil.distanceToSegment(x, y, pointX, pointY, ptx, pty);
                if (dist < minDist)
                    minDist = dist;
            }
            pointX = ptx;
            pointY = pty;
        }
        return minDist;
    }

    public void afterMove() {
        refresh();
    }

    /**
     * The keys match the attribute-map constructor; style is stored by its code and read back
     * through LineStyle.fromIndex.
     */
    @Override
    public void saveProperties(Map out) {
        super.saveProperties(out);
        out.put("name", "curveshape");

        out.put("width", MathUtil.formatDouble(width));
        out.put("style", MathUtil.formatInt(style.code));
        out.put("color", MathUtil.formatColor(colors[0]));
        out.put("dashScale", MathUtil.formatDouble(dashScale));
    }

    public double getBorderWidth() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return "curveshape";
    }

    public LockState getHandleState(int index) {
        return LockState.OK;
    }

    /**
     * An interior control point gets no behaviour; the last point, or an index of 0 or below, gets
     * a closed-area paint.
     */
    @Override
    public RayTracer createPlanBehavior(final Project project, final Level level, PointHandle selection) {
        return (selection.index > 0 && selection.index < size() - 1) ?
                null :
                PaintFactory.createClosedAreaPaint(project, level, this);
    }

    @Override
    public Layer createHelper() {
        return new ShadowLayer(this);
    }

    /**
     * The dash scale only affects patterned lines, so SOLID shows no widget; the editor limits the
     * value to 0.1..1000.
     */
    @Override
    public void addProperties(ArrayList into) {
        if (style != LineStyle.SOLID)
            into.add(new Widget(PropertyType.NUMBER,
                    "dashScale", dashScale,
                    2131886543, new Formula.FormattedRange("#.###", 0.1, 1000)));
    }

    /**
     * Stores each new dash scale as the "defLinePatternScale" preference. It invalidates only when
     * the value differs beyond MathUtil.isZero's tolerance, so an unchanged value triggers no
     * rebuild.
     */
    @Override
    public void applyProperties(List in, Level level, PlanController controller) {
        for(Object item : in) {
            Widget widget = (Widget) item;
            if ("dashScale".equals(widget.title)) {
                double scale = (double) widget.value;
                controller.activity.putFloat("defLinePatternScale", (float) scale);
                boolean modified = !MathUtil.isZero(scale - dashScale);
                dashScale = scale;
                if (modified) invalidate();
            }
        }
    }

    /**
     * Appends the flattened path followed by -Double.MAX_VALUE, which marks where this shape's
     * coordinates end in the shared list.
     */
    @Override
    public void collectPoints(Project project, Level level, ViewTransform xform, DoubleList out) {
        out.addAll(buildPath().points);
        out.add(-Double.MAX_VALUE);
    }

    // Shared output point for segment projections.
    private static final Point ORIGIN = new Point(0, 0);

    /**
     * A negative index -k means control point k. A non-negative index is the x slot of a flattened
     * segment start, and fraction moves along that segment towards the next pair.
     */
    private class PathPoint extends Extent {

        private final int index;
        private final double fraction;

        private PathPoint(int index, double fraction) {
            this.index = index;
            this.fraction = fraction;
        }

        @Override
        public double[] getBounds() {
            if (index < 0) {
                double[] pt = getPointAbs(-index);
                bounds[0] = pt[0];
                bounds[1] = pt[1];
            } else {
                PathData path = buildPath();
                double pointX = path.points.get(index);
                double pointY = path.points.get(index + 1);
                double nextX = path.points.get(index + 2);
                double nextY = path.points.get(index + 3);
                // Interpolates linearly; for example fraction 0.25 from (0,0) to (8,4) gives
                // (2,1). The same bounds array is filled and returned on every call.
                bounds[0] = pointX * (1 - fraction) + fraction * nextX;
                bounds[1] = pointY * (1 - fraction) + fraction * nextY;
            }
            return bounds;
        }
    }

}
