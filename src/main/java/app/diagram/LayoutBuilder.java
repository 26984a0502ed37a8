/*
 * Turns polygons, room edges, rectangular walls and paired edge samples into straight segments
 * shifted sideways by a given distance, plus vertex nodes, for RayTracer to use as barriers and
 * vertices. Each builder fills a Layout with three lists: the unshifted source edges in doors
 * (only when asked), the shifted segments, and nodes. Consecutive segments get consecutive depth
 * values, and nextIndex reports the next free one. The polygon and room builders emit segments in
 * outline order and then call finish, which makes neighbours meet and creates the joint nodes. The
 * rect builder places its corners and nodes directly.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;

import app.collision.Connector;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.geometry.Contour;
import app.geometry.PathPoint;

public abstract class LayoutBuilder {

    /**
     * Result container whose raw lists hold Segment values (doors, segments) and Node values
     * (nodes); doors stays null unless the builder was called with withDoors, so callers must
     * check that flag before reading it.
     */
    public static class Layout {
        public final List doors;
        public final List segments;
        public final List nodes;
        public int nextIndex;

        private Layout(boolean withDoors, int capacity) {
            doors = withDoors ? new ArrayList(capacity) : null;
            segments = new ArrayList(capacity);
            nodes = new ArrayList(capacity);
        }

        // Joins neighbouring segments at their intersection; outward bends get separate end nodes.
        private Layout finish(int nextIndex) {
            // Starting with the last segment as previous makes the first pass join the closing
            // corner between last and first; segments must be in outline order so that each pair
            // shares a corner.
            int previousIndex = segments.size() - 1;
            for (int i = 0; i < segments.size(); ++i) {
                Segment previous = (Segment) segments.get(previousIndex);
                Segment current = (Segment) segments.get(i);
                // Parallel neighbours have no single crossing, so the joint is taken as the
                // current segment's start and the previous end is moved there.
                if (MathUtil.isParallel(previous.getDx(), previous.getDy(), current.getDx(), current.getDy())) {
                    SCRATCH[0] = current.x1;
                    SCRATCH[1] = current.y1;
                } else {
                    // Otherwise the crossing of the two segments is written into SCRATCH.
                    MathUtil.intersectSegments(SCRATCH, previous.x1, previous.y1, previous.x2, previous.y2,
                            current.x1, current.y1, current.x2, current.y2,
                            false, 0);
                    // The sign of the turn from the previous start through the crossing to the
                    // current end picks the bend; for a negative turn, the ends get their own
                    // nodes at their unmoved positions, and next links the pair.
                    if (MathUtil.cross(previous.x1, previous.y1, SCRATCH[0], SCRATCH[1], current.x2, current.y2) < 0) {
                        previous.endNode = new Node(previous.x2, previous.y2, previous);
                        nodes.add(previous.endNode);
                        current.startNode = new Node(current.x1, current.y1, current);
                        nodes.add(current.startNode);
                        previous.next = current;
                    }
                }
                // Both ends move to the joint so the shifted segments meet exactly; Node copies
                // coordinates, so the nodes made just above keep the old end points.
                previous.x2 = current.x1 = SCRATCH[0];
                previous.y2 = current.y1 = SCRATCH[1];
                // Every corner gets this shared node naming both segments, so the node count is
                // the segment count plus two per negative bend.
                nodes.add(new Node(previous.x2, previous.y2, previous, current));
                previousIndex = i;
            }
            this.nextIndex = nextIndex;
            return this;
        }
    }

    /**
     * Straight barrier for RayTracer: its front side is open at every depth, its back never is, it
     * is never solid and its kind is 0. Its coordinates are rewritten only by finish, and next,
     * startNode and endNode are set only there, at negative bends.
     */
    public static class Segment implements RayTracer.Barrier {
        public enum SegmentKind {
            EDGE,
            WALL,
            DOOR
        }

        public final SegmentKind type;
        public Segment next;
        public final int depth;
        public List<Segment> links;
        public Node startNode;
        public Node endNode;
        private double x1;
        private double y1;
        private double x2;
        private double y2;

        private Segment(SegmentKind type, double x1, double y1, double x2, double y2, int depth) {
            this.type = type;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.depth = depth;
        }

        // Segment shifted sideways by h (left of the direction for positive h).
        private static Segment offset(SegmentKind type, double fromX, double fromY, double toX, double toY, double h, int depth) {
            double dx = toX - fromX;
            double dy = toY - fromY;
            double length = MathUtil.length(dx, dy);
            length /= h;
            dx /= length;
            dy /= length;
            return new Segment(type, fromX - dy, fromY + dx, toX - dy, toY + dx, depth);
        }

        public double getDx() {
            return x2 - x1;
        }

        public double getDy() {
            return y2 - y1;
        }

        @Override
        public double getX1() {
            return x1;
        }

        @Override
        public double getY1() {
            return y1;
        }

        @Override
        public double getX2() {
            return x2;
        }

        @Override
        public double getY2() {
            return y2;
        }

        @Override
        public boolean isFrontOpen(int depth) {
            return true;
        }

        @Override
        public boolean isBackOpen(int depth) {
            return false;
        }

        @Override
        public boolean isSolid() {
            return false;
        }

        @Override
        public int getKind() {
            return 0;
        }
    }

    /**
     * Fixed point naming the one or two segments that meet there; its index is always 0, so a
     * filter sees every Node alike.
     */
    public static class Node implements RayTracer.Vertex {
        private final double x;
        private final double y;
        private final RayTracer.Barrier[] barriers;

        public Node(double x, double y, RayTracer.Barrier ... barriers) {
            this.x = x;
            this.y = y;
            this.barriers = barriers;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public RayTracer.Barrier[] getBarriers() {
            return barriers;
        }
    }

    /**
     * Holds the joint for each pair in finish; being static, it is shared by every Layout.
     */
    private static final double[] SCRATCH = new double[2];

    /**
     * startPoints and endPoints each hold two points as x,y,x,y; the first side runs from start
     * point 0 to end point 0, the second from start point 1 to end point 1.
     */
    public static Layout buildDoors(Connector.EdgeSamples samples, double length, boolean withDoors, int depth) {
        Layout layout = new Layout(withDoors, 2);
        layout.nextIndex = depth + 2;
        // a1 spans the two start points and a2 the two end points; if either is shorter than twice
        // length, an empty layout is returned, since pulling both sides in by length would make
        // them cross.
        double ax1 = samples.startPoints[2] - samples.startPoints[0];
        double ay1 = samples.startPoints[3] - samples.startPoints[1];
        double ax2 = samples.endPoints[2] - samples.endPoints[0];
        double ay2 = samples.endPoints[3] - samples.endPoints[1];
        double r1 = MathUtil.length(ax1, ay1);
        if (r1 < length * 2.0) return layout;
        double r2 = MathUtil.length(ax2, ay2);
        if (r2 < length * 2.0) return layout;
        // After this division, step1 and step2 are vectors of length length along each span.
        r1 /= length;
        r2 /= length;
        double step1x = ax1 / r1;
        double step1y = ay1 / r1;
        double step2x = ax2 / r2;
        double step2y = ay2 / r2;
        // The unshifted sides go to doors with the same depths as their shifted copies.
        if (withDoors) {
            layout.doors.add(new Segment(Segment.SegmentKind.DOOR, samples.startPoints[0], samples.startPoints[1], samples.endPoints[0], samples.endPoints[1], depth));
            layout.doors.add(new Segment(Segment.SegmentKind.DOOR, samples.startPoints[2], samples.startPoints[3], samples.endPoints[2], samples.endPoints[3], depth + 1));
        }
        // Each side moves inward along the span by length and grows by length at both ends.
        // Example: start points (0,0),(10,0), end points (0,5),(10,5) and length 1 give steps
        // (1,0) and the segments (1,-1)->(1,6) and (9,-1)->(9,6).
        layout.segments.add(new Segment(Segment.SegmentKind.DOOR, samples.startPoints[0] + step1x + step1y, samples.startPoints[1] + step1y - step1x, samples.endPoints[0] + step2x - step2y, samples.endPoints[1] + step2y + step2x, depth));
        layout.segments.add(new Segment(Segment.SegmentKind.DOOR, samples.startPoints[2] - step1x + step1y, samples.startPoints[3] - step1y - step1x, samples.endPoints[2] - step2x - step2y, samples.endPoints[3] - step2y + step2x, depth + 1));
        layout.nextIndex = depth + 2;
        return layout;
    }

    /**
     * Cleans the contour in place, removing repeated and collinear points, so the caller's contour
     * is changed; then it emits one shifted edge per kept corner and joins them with finish.
     */
    public static Layout buildPolygon(Contour contour, double length, boolean withDoors, int depth) {
        Layout layout = new Layout(withDoors, contour.size());
        // Drop points that repeat their predecessor.
        int j = contour.size() - 1;
        // The first pass compares point 0 with the last point, so a closing duplicate is removed
        // too. After a removal, i steps back and j holds the kept predecessor, so the point that
        // moved into the slot is compared next; at i=0, j becomes -1 and wraps to the new last
        // index.
        for (int i = 0; i < contour.size(); ++i) {
            PathPoint.Point current = (PathPoint.Point)contour.get(i);
            if (j < 0) j = contour.size() - 1;
            PathPoint.Point previous = (PathPoint.Point)contour.get(j);
            if (MathUtil.isZero(previous.getX() - current.getX()) && MathUtil.isZero(previous.getY() - current.getY())) {
                --i;
                contour.remove(i + 1);
            }
            j = i;
        }
        double[] startCoords = new double[2];
        double[] endCoords = new double[2];
        int cornerIndex = contour.size() - 1;
        // cornerIndex trails i by one around the ring: each pass looks at before -> corner ->
        // after and, if the corner is kept, emits the edge before -> corner, so the first pass
        // emits the edge into the last point and consecutive segments share a corner.
        for (int i = 0; i < contour.size(); ++i) {
            if (cornerIndex < 0) cornerIndex = contour.size() - 1;
            int beforeIndex = cornerIndex - 1;
            if (beforeIndex < 0) beforeIndex = contour.size() - 1;
            PathPoint.Point before = (PathPoint.Point)contour.get(beforeIndex);
            PathPoint.Point after = (PathPoint.Point)contour.get(i);
            PathPoint.Point corner = (PathPoint.Point)contour.get(cornerIndex);
            // Collinear corners are removed.
            if (MathUtil.isParallel(corner.getX() - before.getX(), corner.getY() - before.getY(), after.getX() - corner.getX(), after.getY() - corner.getY())) {
                // Stepping i back and setting cornerIndex to it makes the next pass recheck the
                // old before point against the same after point; when the removed corner was the
                // last point, cornerIndex becomes -1 and wraps to the new last index.
                --i;
                contour.remove(cornerIndex);
                cornerIndex = i;
            } else {
                ClipperUtils.toDoubles(before, startCoords);
                ClipperUtils.toDoubles(corner, endCoords);
                if (withDoors) {
                    layout.doors.add(new Segment(Segment.SegmentKind.EDGE, startCoords[0], startCoords[1], endCoords[0], endCoords[1], depth));
                }
                // Polygon edges are shifted by -length, the opposite side from buildFromEdges;
                // depth rises once per emitted edge, so finish receives the first unused depth.
                layout.segments.add(Segment.offset(Segment.SegmentKind.EDGE, startCoords[0], startCoords[1], endCoords[0], endCoords[1], -length, depth));
                ++depth;
                cornerIndex = i;
            }
        }
        return layout.finish(depth);
    }

    /**
     * Shifts each room edge by +length in the order room.edges lists them, skipping edges flagged
     * degenerate, then joins neighbours with finish; the list capacity comes from the corner
     * count.
     */
    public static Layout buildFromEdges(Room room, double length, boolean withDoors, int depth) {
        Layout layout = new Layout(withDoors, room.corners.size());
        for (Wall2 edge : (List<Wall2>) room.edges) {
            if (edge.isDegenerate()) continue;
            if (withDoors) {
                layout.doors.add(new Segment(Segment.SegmentKind.EDGE, edge.start.posX, edge.start.posY, edge.end.posX, edge.end.posY, depth));
            }
            layout.segments.add(Segment.offset(Segment.SegmentKind.EDGE, edge.start.posX, edge.start.posY, edge.end.posX, edge.end.posY, length, depth));
            ++depth;
        }
        return layout.finish(depth);
    }

    /**
     * Pushes the wall's four corners out by length along and across the wall, so no finish pass is
     * needed; each node names the segment leaving its corner first and the one arriving there
     * second.
     */
    public static Layout buildRect(Wall wall, double length, boolean withDoors, int depth) {
        Layout layout = new Layout(withDoors, 4);
        // step1 is the wall direction scaled to length length, and (step1y, -step1x) is that
        // vector turned a quarter turn.
        double r = wall.getLength() / length;
        double step1x = wall.getDeltaX() / r;
        double step1y = wall.getDeltaY() / r;
        Wall.WallEndpoint[] endpoints = wall.endpoints;
        Wall.WallEndpoint p1 = endpoints[0];
        Wall.WallEndpoint p2 = endpoints[1];
        Wall.WallEndpoint p3 = endpoints[2];
        Wall.WallEndpoint p4 = endpoints[3];
        // Example: delta (10,0) and length 1 give step (1,0), so p1 moves by (-1,-1), p2 by
        // (1,-1), p3 by (1,1) and p4 by (-1,1).
        double ax = p1.getX() - step1x + step1y;
        double ay = p1.getY() - step1y - step1x;
        double bx = p2.getX() + step1x + step1y;
        double by = p2.getY() + step1y - step1x;
        double cx = p3.getX() + step1x - step1y;
        double cy = p3.getY() + step1y + step1x;
        double dx = p4.getX() - step1x - step1y;
        double dy = p4.getY() - step1y + step1x;
        // doors keep the unexpanded outline, one WALL segment per side, at the same depths as the
        // expanded ones.
        if (withDoors) {
            layout.doors.add(new Segment(Segment.SegmentKind.WALL, p1.getX(), p1.getY(), p2.getX(), p2.getY(), depth));
            layout.doors.add(new Segment(Segment.SegmentKind.WALL, p2.getX(), p2.getY(), p3.getX(), p3.getY(), depth + 1));
            layout.doors.add(new Segment(Segment.SegmentKind.WALL, p3.getX(), p3.getY(), p4.getX(), p4.getY(), depth + 2));
            layout.doors.add(new Segment(Segment.SegmentKind.WALL, p4.getX(), p4.getY(), p1.getX(), p1.getY(), depth + 3));
        }
        Segment s1 = new Segment(Segment.SegmentKind.WALL, ax, ay, bx, by, depth);
        Segment s2 = new Segment(Segment.SegmentKind.WALL, bx, by, cx, cy, depth + 1);
        Segment s3 = new Segment(Segment.SegmentKind.WALL, cx, cy, dx, dy, depth + 2);
        Segment s4 = new Segment(Segment.SegmentKind.WALL, dx, dy, ax, ay, depth + 3);
        layout.segments.add(s1);
        layout.segments.add(s2);
        layout.segments.add(s3);
        layout.segments.add(s4);
        layout.nodes.add(new Node(ax, ay, s1, s4));
        layout.nodes.add(new Node(bx, by, s2, s1));
        layout.nodes.add(new Node(cx, cy, s3, s2));
        layout.nodes.add(new Node(dx, dy, s4, s3));
        // Four depths are used, so the next free one is depth + 4.
        layout.nextIndex = depth + 4;
        return layout;
    }
}
