/*
 * Turns a freehand stroke into new walls or a new room. canStretch appends each touch position to
 * points. On release, checkRoomHit inspects the stroke's first point. If that point lies inside a
 * room or near room corners, buildWall treats the stroke as an open polyline and adds walls.
 * Otherwise traceOutline treats it as a closed loop, subtracts the existing rooms' outlines and
 * builds a room through traceRoom. Both paths run the same cleanup helpers over the shared points
 * list, which rewrite or replace it, so their order decides the final shape.
 */
package app.tools;

import app.action.Action;
import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.PlanCanvas;
import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.Offsetter;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.WallJoint;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.label.StyledLabel;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.math.PathUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallTracer extends BaseTool {
    public interface Callback {
        void onFinished();
    }

    private final Callback callback;
    /**
     * Stroke points as two-element x/y arrays in canvas coordinates; the cleanup helpers edit them
     * in place, and traceRoom refills the list with room-relative coordinates.
     */
    protected List<double[]> points = new ArrayList<>();
    /**
     * Marker for the most recently traced room; it is kept across strokes and handed to
     * WallDrawTool.consumeRoomLabel on every release.
     */
    private StyledLabel roomView;

    public WallTracer(Callback cb) {
        this.callback = cb;
    }

    /**
     * Returns the corners of every room lying within 1.3 pick radii of the point, since the test
     * compares squared distances and 1.69 is 1.3 squared.
     */
    private static List findNearbySegments(double px, double py, Level level) {
        List segments = new ArrayList();
        for (Room room : (List<Room>) level.rooms) {
            Iterator it = room.corners.iterator();
            while (it.hasNext()) {
                WallJoint corner = (WallJoint) it.next();
                if (MathUtil.squaredLength(px - corner.getX(), py - corner.getY()) < Project.pickRadiusSquared * 1.69d) {
                    segments.add(corner);
                }
            }
        }
        return segments;
    }

    /**
     * Builds a room from one Clipper contour and fills outPoints with its vertices, so passing
     * this.points replaces the stroke. The contour needs at least one point, because the first one
     * supplies the room origin. For example, vertices (400,400), (1200,400), (1200,1200) become
     * (0,0), (2,0), (2,2) with origin (400,400). A floor area of 10 or less yields null.
     */
    public static Room traceRoom(List contour, Level level, double thickness, List outPoints) {
        double[] ref = null;
        outPoints.clear();
        // Points are stored relative to the first one, divided by 400
        for (PathPoint.Point pt : (List<PathPoint.Point>) contour) {
            double[] coords = new double[2];
            ClipperUtils.toDoubles(pt, coords);
            if (ref == null) {
                ref = coords;
                outPoints.add(new double[]{0.0d, 0.0d});
            } else {
                coords[0] = (coords[0] - ref[0]) / 400.0d;
                coords[1] = (coords[1] - ref[1]) / 400.0d;
                outPoints.add(coords);
            }
        }
        Room highlightState = Room.createFromPolygon((double[][]) outPoints.toArray(new double[0][]), ref[0], ref[1], level, thickness);
        if (highlightState.getFloorArea() > 10.0d) {
            return highlightState;
        }
        return null;
    }

    /**
     * Replaces each point with the mean of itself and its two neighbours, computed from the
     * unsmoothed list; for example, (0,0), (3,0), (3,3) turns the middle point into (2,1). Closed
     * loops wrap around, while open strokes lose their first and last points.
     */
    private void smoothPoints(boolean closedEdge) {
        List smoothed = new ArrayList(this.points.size());
        for (int i = closedEdge ? 0 : 1; i < this.points.size() - (closedEdge ? 0 : 1); i++) {
            List list = this.points;
            double[] prev = (double[]) list.get(i == 0 ? list.size() - 1 : i - 1);
            double[] next = (double[]) list.get(i == list.size() - 1 ? 0 : i + 1);
            double[] curr = (double[]) this.points.get(i);
            double smoothX = (prev[0] + next[0] + curr[0]) / 3.0d;
            double smoothY = (prev[1] + next[1] + curr[1]) / 3.0d;
            smoothed.add(new double[]{smoothX, smoothY});
        }
        this.points = smoothed;
    }

    private void addPoint(double mx, double my) {
        this.points.add(new double[]{mx, my});
    }

    /**
     * Builds a room from a closed stroke in this order: resample, smooth, prune nearly straight
     * vertices and close points, square up axes, optionally snap, then prune again. It gives null
     * in three cases: fewer than 3 points survive, the in-range points enclose almost no area, or
     * subtracting pathHits does not leave exactly one contour, as when existing rooms cut the
     * shape apart or cover it.
     */
    private Room traceOutline(double minDistSq, Level level, PathList pathHits, double thickness, double snapPixels) {
        if (this.points.size() < 3) {
            return null;
        }
        this.points = PathUtil.resample(this.points, 40);
        smoothPoints(true);
        removeSharpCorners(true, -0.8d);
        removeClosePoints(minDistSq, true);
        alignAxes(true);
        if (snapPixels > 0.0d) {
            snapToGrid(snapPixels);
        }
        // Alignment and snapping move points, so any vertices they leave nearly collinear are
        // pruned once more.
        removeSharpCorners(true, -0.8d);
        if (this.points.size() < 3) {
            return null;
        }
        Contour drawnShape = new Contour();
        for (double[] pt : (List<double[]>) this.points) {
            PathPoint.Point coords = ClipperUtils.toPoint(pt[0], pt[1]);
            if (!ClipperUtils.isOutOfRange(coords)) {
                drawnShape.add(coords);
            }
        }
        if (Math.abs(drawnShape.getArea()) < 0.001d) {
            return null;
        }
        Clipper clipper = new ClipperImpl(0);
        clipper.addPath(drawnShape, Clipper.ClipRole.SUBJECT, true);
        clipper.addPaths(pathHits, Clipper.ClipRole.CLIP, true);
        PathList clipped = ClipperUtils.executeDifference(clipper);
        if (clipped.size() == 1) {
            return traceRoom((List) clipped.get(0), level, thickness, this.points);
        }
        return null;
    }

    /**
     * Adds walls along an open stroke, or attaches one wall to the best-matching corner when
     * corners lie near the start and the end is outside every room. room may be null only when
     * wallTargets is not empty, which checkRoomHit guarantees. It returns a wall only for a joined
     * wall or for a stroke reduced to exactly two points; a longer polyline still adds its walls
     * but yields null.
     */
    private Wall buildWall(double minDist, Level level, PlanController context, Room room, List wallTargets, double snapStep) {
        boolean isInside;
        Room cornerAtEnd;
        removeSharpCorners(false, -0.5d);
        alignAxes(false);
        removeClosePoints(minDist, false);
        double side = 0.0d;
        if (snapStep > 0.0d) {
            snapToGrid(snapStep);
            removeSharpCorners(false, -0.8d);
        }
        Wall wall = null;
        if (this.points.size() < 2) {
            return null;
        }
        double[] last = (double[]) this.points.get(this.points.size() - 1);
        Iterator it = level.rooms.iterator();
        while (true) {
            if (!it.hasNext()) {
                isInside = false;
                break;
            }
            isInside = ((Room) it.next()).isInsideCorners(last[0], last[1]);
            if (isInside) {
                break;
            }
        }
        if (!wallTargets.isEmpty() && !isInside) {
            // Join onto the nearby wall end that lines up best with the stroke's last point
            double bestPerp = Double.MAX_VALUE;
            double bestWidth = 0.0d;
            WallJoint bestCorner = null;
            WallJoint bestJoint = null;
            Iterator it2 = wallTargets.iterator();
            while (it2.hasNext()) {
                WallJoint corner = (WallJoint) it2.next();
                // The score is how far the cosAngle value for end point, corner and neighbour lies
                // from -1. Both neighbours of every corner are scored, the lowest wins, and side
                // records -1 or 1 for the winning neighbour.
                double perpStart = Math.abs(-1.0d - MathUtil.cosAngle(last[0], last[1], corner.posX, corner.posY, corner.start.start.posX, corner.start.start.posY));
                if (perpStart < bestPerp) {
                    bestCorner = corner.start.start;
                    bestWidth = corner.start.getThickness();
                    bestPerp = perpStart;
                    side = -1.0d;
                    bestJoint = corner;
                }
                double perpEnd = Math.abs(-1.0d - MathUtil.cosAngle(last[0], last[1], corner.posX, corner.posY, corner.end.end.posX, corner.end.end.posY));
                if (perpEnd < bestPerp) {
                    bestCorner = corner.end.end;
                    bestWidth = corner.end.getThickness();
                    bestJoint = corner;
                    side = 1.0d;
                    bestPerp = perpEnd;
                }
            }
            if (bestJoint != null && bestCorner != null) {
                double lx = bestJoint.posX - bestCorner.posX;
                double ly = bestJoint.posY - bestCorner.posY;
                double len = MathUtil.length(lx, ly);
                double dirX = lx / len;
                double dirY = ly / len;
                double distToTargetW = MathUtil.distance(bestJoint.posX, bestJoint.posY, last[0], last[1]);
                Room targetLevel = bestJoint.getLevel();
                // The join point is shifted off the corner, perpendicular to the chosen wall, by
                // half its width on the side picked above, and made relative to the room origin.
                // The wall runs from there along the neighbour-to-corner direction for the
                // corner-to-end-point distance.
                double joinX = (bestJoint.posX - ((dirY * bestWidth) * side) / 2.0d) - targetLevel.getX3();
                double joinY = (bestJoint.posY + ((dirX * bestWidth) * side) / 2.0d) - targetLevel.getY3();
                Wall newWall = new Wall(targetLevel, joinX, joinY, dirX * distToTargetW, dirY * distToTargetW, bestWidth);
                targetLevel.addPillar(newWall);
                return newWall;
            }
        }
        if (room != null) {
            cornerAtEnd = room;
        } else {
            cornerAtEnd = ((WallJoint) wallTargets.get(0)).getLevel();
        }
        // Without a join, each consecutive pair of points becomes a wall of the stored
        // wallThickness (fallback 12), positioned relative to the room origin.
        double thickness = context.activity.getFloat("wallThickness", 12.0f);
        for (int i = 1; i < this.points.size(); i++) {
            double[] p1 = (double[]) this.points.get(i - 1);
            double[] p2 = (double[]) this.points.get(i);
            double[] q1 = offsetPoint(i - 1, p2, p1, thickness);
            double[] q2 = offsetPoint(i, p1, p2, thickness);
            wall = new Wall(cornerAtEnd, q1[0] - cornerAtEnd.getX3(), q1[1] - cornerAtEnd.getY3(), q2[0] - q1[0], q2[1] - q1[1], thickness);
            wall.updateGeometry();
            cornerAtEnd.addPillar(wall);
        }
        if (this.points.size() == 2) {
            return wall;
        }
        return null;
    }

    // Cosine of the angle at point i between its two neighbours
    private double cornerAngle(int i) {
        List list = this.points;
        double[] prev = (double[]) list.get(i == 0 ? list.size() - 1 : i - 1);
        double[] next = (double[]) list.get(i == list.size() - 1 ? 0 : i + 1);
        double[] curr = (double[]) this.points.get(i);
        double dx1 = next[0] - curr[0];
        double dy1 = next[1] - curr[1];
        double dx2 = prev[0] - curr[0];
        double dy2 = prev[1] - curr[1];
        return ((dx1 * dx2) + (dy1 * dy2)) / MathUtil.length(dx1, dy1) / MathUtil.length(dx2, dy2);
    }

    // At a sharp inner corner, lengthens the segment from p1 to p2 by the overlap the wall thickness needs
    private double[] offsetPoint(int i, double[] p1, double[] p2, double thickness) {
        // Only interior points whose corner cosine is not positive, meaning an angle of 90 degrees
        // or more, are handled here. At such a point, p2 is pushed away from p1 by half the
        // thickness times the tangent of half the direction change; for a quarter turn with
        // thickness 12, that tangent is 1, so p2 moves 6 further along the segment. At any other
        // point, p2 is returned unchanged.
        if (i >= 1 && i < this.points.size() - 1 && !(cornerAngle(i) > 0.0d)) {
            double[] prev = (double[]) this.points.get(i - 1);
            double[] curr = (double[]) this.points.get(i);
            double[] next = (double[]) this.points.get(i + 1);
            double incomIn = MathUtil.angleOf(curr[0] - prev[0], curr[1] - prev[1]);
            double incomeOut = MathUtil.angleOf(next[0] - curr[0], next[1] - curr[1]);
            double clip = Math.abs((thickness / 2.0d) * Math.tan((incomIn - incomeOut) / 2.0d));
            double totalLen = MathUtil.distance(p1[0], p1[1], p2[0], p2[1]);
            return new double[]{p1[0] + (p2[0] - p1[0]) / totalLen * (clip + totalLen), p1[1] + (p2[1] - p1[1]) / totalLen * (clip + totalLen)};
        }
        return p2;
    }

    @Override
    public int getPriority() {
        return 2131231085;
    }

    @Override
    public int getLayer() {
        return app.R.string.table_anchor;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void updateSelection(Level level, PlanController context) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] result) {
        // Each new stroke starts empty, and the pending action holds a cancel item that clears the
        // selection.
        this.points.clear();
        canvas.requestRedrawNow();
        result[0] = Action.create(getMode(), new NullRenderer(), new ActionItem() {
            @Override
            public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas canvas, Action[] result) {
                context.selectAction(null, false);
                return true;
            }

            @Override
            public boolean isFinished() {
                return true;
            }

            @Override
            public int getPriority() {
                return 2131230873;
            }

            @Override
            public int getLayer() {
                return android.R.string.cancel;
            }
        });
        return false;
    }

    @Override
    public final boolean canStretch(Project project, Level level, PlanCanvas canvas, double rawX, double rawY, int touchMode, int screenScale) {
        addPoint(rawX, rawY);
        canvas.requestRedrawNow();
        return false;
    }

    /**
     * Turns the finished stroke into geometry and selects it. Snapping is on only when
     * AppSettings.autoRefresh is set, with a tolerance of 1.5 pick radii; for example, a squared
     * pick radius of 100 gives 15. Close-point limits scale with the stroke's bounding box: a 200
     * by 50 stroke drops wall points nearer than 20 (largest side over 10) and room points nearer
     * than 10 (smallest side over 5). An empty stroke just clears the selection.
     */
    @Override
    public boolean checkRoomHit(PlanController context, Project project, Level level, PlanCanvas canvas, double rawX, double rawY) {
        Wall wall;
        BoundingBox bounds = new BoundingBox();
        double wallGridSize = 0.0d;
        for (double[] p : (List<double[]>) this.points) {
            bounds.includeArray(p);
        }
        if (AppSettings.autoRefresh) {
            wallGridSize = Math.sqrt(Project.pickRadiusSquared) * 1.5d;
        }
        Action result = null;
        BoundingBox zoom = null;
        if (!this.points.isEmpty()) {
            double[] first = (double[]) this.points.get(0);
            List wallTargets = findNearbySegments(first[0], first[1], level);
            Room extRoom = null;
            Iterator it = level.rooms.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Room room = (Room) it.next();
                if (room.isInsideCorners(first[0], first[1])) {
                    extRoom = room;
                    break;
                }
            }
            if (extRoom != null || !wallTargets.isEmpty()) {
                wall = buildWall(Math.pow(Math.max(bounds.getWidth(), bounds.getHeight()) / 10.0d, 2.0d), level, context, extRoom, wallTargets, wallGridSize);
                if (wall != null) {
                    result = Action.forWall(wall);
                }
            } else {
                // A stroke away from existing rooms and walls becomes a new room outside the existing ones
                Offsetter offsetter = new Offsetter(2.0d, 0.25d);
                Iterator it2 = level.rooms.iterator();
                while (it2.hasNext()) {
                    offsetter.addPath(((Room) it2.next()).buildOutline(false), Clipper.JoinType.MITER, Clipper.EndType.CLOSED_POLYGON);
                }
                float defaultThickness = AppSettings.layoutMode.imperial ? 16.51f : 37.0f;
                double exteriorThickness = context.activity.getFloat("exteriorWallThickness", defaultThickness);
                double width = bounds.getWidth();
                double height = bounds.getHeight();
                // Existing room outlines, offset by the project's interior snap distance, form the
                // clip paths, so any part of the stroke overlapping them is cut away.
                double offsetDistance = project.getInteriorSnap();
                Room newRoom = traceOutline(Math.pow(Math.min(width, height) / 5.0d, 2.0d), level, ClipperUtils.offsetPolygon(offsetter, offsetDistance), exteriorThickness, wallGridSize);
                if (newRoom != null) {
                    // The new room gets the stored defRoomColor and defCeilingColor values as
                    // points 0 and 1, and the view then zooms to its editor bounds.
                    newRoom.setPoint(0, context.activity.getInt("defRoomColor", 14275757));
                    newRoom.setPoint(1, context.activity.getInt("defCeilingColor", 16777215));
                    level.addRoom(newRoom);
                    result = Action.forRoom(newRoom);
                    zoom = newRoom.createEditor(project, level);
                    this.roomView = WallDrawTool.createMarker(context, newRoom, 0.0d);
                }
            }
            if (zoom != null) {
                canvas.zoomToBounds(zoom, 0.5d);
            }
            context.selectAction(result, false);
        } else {
            context.selectAction(null, false);
        }
        Iterator it3 = level.dimensions.iterator();
        while (it3.hasNext()) {
            ((Dimension) it3.next()).updateOnHit(bounds, Sentinel.EMPTY);
        }
        canvas.requestRedraw(true);
        return WallDrawTool.consumeRoomLabel(this.roomView, context);
    }

    protected Action.ActionMode getMode() {
        return Action.ActionMode.DRAWING;
    }

    /**
     * Walks consecutive pairs, including the closing pair when loop is set, and deletes the later
     * point of any pair closer than the square root of distSq. It then re-checks the same earlier
     * point against its new neighbour. Deleting the first point through the closing pair ends the
     * pass, and the last remaining point is never deleted.
     */
    protected void removeClosePoints(double distSq, boolean loop) {
        for (int i = 1; i < this.points.size() + (loop ? 1 : 0) && this.points.size() > 1; i++) {
            double[] a = (double[]) this.points.get(i - 1);
            List list = this.points;
            double[] b = (double[]) list.get(i == list.size() ? 0 : i);
            if (MathUtil.squaredLength(b[0] - a[0], b[1] - a[1]) < distSq) {
                int next;
                if (i == list.size()) {
                    next = i;
                    i = 0;
                } else {
                    next = i - 1;
                }
                list.remove(i);
                i = next;
            }
        }
    }

    /**
     * Deletes vertices whose corner cosine is below the threshold, meaning the path runs nearly
     * straight through them: -0.8 removes angles wider than about 143 degrees, and -0.5 removes
     * those wider than 120. Open strokes keep both endpoints, and the index steps back so the
     * vertex shifted into place is tested too.
     */
    protected void removeSharpCorners(boolean loop, double angleThreshold) {
        for (int i = loop ? 0 : 1; i < this.points.size() - (loop ? 0 : 1); i++) {
            if (cornerAngle(i) < angleThreshold) {
                this.points.remove(i);
                i--;
            }
        }
    }

    /**
     * Moves each coordinate separately onto RayTracer's snapped value when it is within tolerance,
     * so a point can snap on one axis only.
     */
    protected void snapToGrid(double tolerance) {
        for (double[] p : (List<double[]>) this.points) {
            double nearestX = RayTracer.snapX(p[0]);
            double nearestY = RayTracer.snapY(p[1]);
            if (Math.abs(p[0] - nearestX) < tolerance) {
                p[0] = nearestX;
            }
            if (Math.abs(p[1] - nearestY) < tolerance) {
                p[1] = nearestY;
            }
        }
    }

    // Straightens segments that are nearly horizontal or vertical
    protected void alignAxes(boolean loop) {
        // A segment counts as aligned when one extent is more than 8 times the other, and the
        // earlier point then takes the later point's coordinate. For example, (0,0) to (80,5)
        // moves the first point to (0,5). With loop set, the closing segment adjusts the last
        // point against the first.
        for (int i = 1; i < this.points.size() + (loop ? 1 : 0); i++) {
            double[] a = (double[]) this.points.get(i - 1);
            List list = this.points;
            double[] b = (double[]) list.get(i == list.size() ? 0 : i);
            double dx = Math.abs(b[0] - a[0]);
            double dy = Math.abs(b[1] - a[1]);
            if (dy == 0.0d || dx / dy > 8.0d) {
                a[1] = b[1];
            } else if (dx == 0.0d || dy / dx > 8.0d) {
                a[0] = b[0];
            }
        }
    }
}
