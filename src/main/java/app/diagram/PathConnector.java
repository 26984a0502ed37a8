/*
 * Moves a wall's start joint and lays out dimension lines for it. attach must run first: it
 * registers bounds, floor-area and wall-area trackers with the change log and snapshots the plan
 * when enabled. It also builds a Solver whose stepper depends on the joint's lock state and whose
 * terminal test rejects tiny rooms, crossing walls and corners inside other rooms. resolvePosition
 * then solves from the joint's position, offsetPoint snaps candidates onto circles around the far
 * ends of locked walls, and update commits the move and the plan snapshot to the level.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Measurements;
import app.collision.PointUtil;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Solver;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.outline.Cursor2;
import app.outline.LineOutline;
import app.outline.Outline;
import app.outline.PointCursor;
import app.outline.RadialCursor;
import app.outline.SegmentCursor;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.dimension.Track;
import app.math.MathUtil;
import app.layer.Overlappable;
import app.tools.PreferenceStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Drags a wall joint, constraining it by the lengths of locked adjoining walls.
 */
public class PathConnector extends Element {
    /**
     * Shared output argument for circleIntersections, reused by every instance.
     */
    private static final int[] rootBuffer = new int[1];
    private Solver solver;
    /**
     * Iteration limit stored by setState and restored on the solver by offsetPoint.
     */
    private int mode;
    private ElementBatch tracker;
    private Element.BoundsTracker marker;
    /**
     * Snapshot of the plan, taken in attach only when enabled; update replays it onto the wall
     * layer.
     */
    private double[] pathPoints;
    private final Wall2 source;

    PathConnector(Wall2 source) {
        this.source = source;
    }

    /**
     * Intersects the circle of radius length1 about (x1, y1) with the circle of radius length2
     * about (x2, y2) and returns whichever crossing lies nearer the reference point. With no
     * crossing, the joint stays where it is. Example: radius 5 about (0,0) and about (8,0) cross
     * at (4,3) and (4,-3), so reference (4,2) picks (4,3). It also limits the solver to one
     * iteration.
     */
    private double[] nearestPoint(double x1, double y1, double length1, double x2, double y2, double length2, double refX, double refY) {
        this.solver.maxIterations = 1;
        double[] hits = MathUtil.circleIntersections(x1, y1, length1, x2, y2, length2, rootBuffer);
        if (hits == null) {
            WallJoint joint = this.source.start;
            return point(joint.posX, joint.posY);
        } else {
            return MathUtil.squaredDistance(refX, refY, hits[0], hits[1])
                    < MathUtil.squaredDistance(refX, refY, hits[2], hits[3]) ?
                    point(hits[0], hits[1]) :
                    point(hits[2], hits[3]);
        }
    }

    /**
     * Returns the horizontal side when its point is nearer near's start than far's start, and the
     * vertical side otherwise; ties go to the vertical side.
     */
    private static LineElement chooseSide(Dimension dimension, Track near, Track far) {
        return MathUtil.squaredDistance(dimension.horizontalSide.getX(), dimension.horizontalSide.getY(), near.startX, near.startY)
                < MathUtil.squaredDistance(dimension.horizontalSide.getX(), dimension.horizontalSide.getY(), far.startX, far.startY) ?
                dimension.horizontalSide :
                dimension.verticalSide;
    }

    /**
     * Looks for either adjoining wall in the track's selection. It returns the start joint of
     * joint.start or the end joint of joint.end, whichever matches first, and null when neither is
     * selected.
     */
    private WallJoint findAttachedNode(Track track) {
        for (Overlappable item : (Set<Overlappable>) track.getSelected()) {
            if (this.source.start.start == item) {
                return this.source.start.start.start;
            }

            if (this.source.start.end == item) {
                return this.source.start.end.end;
            }
        }

        return null;
    }

    @Override
    public void drawOverlay(Dimension dimension, Track other, Track track,
            Element.BoundsBox box) {
        WallJoint joint = this.source.start;
        // Nothing is drawn unless at least one adjoining wall is locked.
        if (!joint.start.isLocked() && !joint.end.isLocked()) {
            return;
        }

        // When track's weight is below other's, firstTrack is the first segment key and lastTrack
        // the last; otherwise the two swap.
        Track firstTrack = (Track) (track.weight < other.weight ?
                             dimension.segments.firstKey() :
                             dimension.segments.lastKey());
        Track lastTrack = (Track) (track.weight < other.weight ?
                              dimension.segments.lastKey() :
                              dimension.segments.firstKey());
        double x = track.startX;
        double y = track.startY;
        WallJoint attached = this.findAttachedNode(track);
        // If a far joint is selected, the track start is re-expressed in a frame along the line
        // from that joint to the dragged joint. along is its distance from the far joint, and
        // across is its signed offset: the square root of the projection's z, negated when
        // isLeftOf holds.
        if (attached != null) {
            double along = MathUtil.distance(x, y, attached.posX, attached.posY);
            double across = Math.sqrt(MathUtil.projectPoint(x, y,
                    attached.posX, attached.posY,
                    other.startX, other.startY, false).z);
            if (MathUtil.isLeftOf(attached.posX, attached.posY,
                    other.startX, other.startY,
                    x, y)) {
                across = -across;
            }

            double dx = joint.posX - attached.posX;
            double dy = joint.posY - attached.posY;
            double len = MathUtil.length(dx, dy);
            double ux = dx / len;
            double uy = dy / len;
            // The point is rebuilt with (uy, -ux) as the across axis. Example: far joint (0,0),
            // joint (10,0), along 3 and across 2 give (3,-2).
            x = attached.posX + ux * along + uy * across;
            y = attached.posY + uy * along - ux * across;
            box.setEnd(x, y);
        }

        double dx = joint.posX - x;
        double dy = joint.posY - y;
        double len = MathUtil.length(dx, dy);
        double ux = dx / len;
        double uy = dy / len;
        // The near side is pulled back from the point by the weight gap to firstTrack, except for
        // the first track when no far joint was found.
        if (track != firstTrack || attached != null) {
            LineElement side = chooseSide(dimension, track, other);
            double offset = Math.abs(firstTrack.weight - track.weight);
            side.moveEndpoint(new LineElement.EndpointSolver(side),
                    x - offset * ux,
                    y - offset * uy);
        }

        LineElement endSide = chooseSide(dimension, other, track);
        // For the last track, the far side ends at the joint. Otherwise it extends past the joint
        // so its total reach covers the weight gap. Example: a gap of 30 with the joint 20 away
        // adds 10, and a gap not above the distance adds nothing.
        if (other == lastTrack) {
            endSide.moveEndpoint(new LineElement.EndpointSolver(endSide), joint.posX, joint.posY);
        } else {
            double dist = MathUtil.distance(joint.posX, joint.posY, x, y);
            double span = Math.abs(lastTrack.weight - track.weight);
            double extra = span > dist ? span - dist : 0.0D;
            endSide.moveEndpoint(new LineElement.EndpointSolver(endSide),
                    joint.posX + extra * ux,
                    joint.posY + extra * uy);
        }

        box.setStart(joint.posX, joint.posY);
    }

    @Override
    public void update(Level level) {
        WallJoint joint = this.source.start;
        // When applyMove(true) returns false, the measurements for this wall and the wall from
        // getPrevWall are invalidated.
        if (!joint.applyMove(true)) {
            Measurements measurements = level.wallLayer;
            measurements.invalidateFor(this.source, this.source.getPrevWall());
        }

        if (this.pathPoints != null) {
            level.wallLayer.applyMove(this.source.getPlan(), this.pathPoints);
        }

    }

    @Override
    public boolean isHitBy(Overlappable item, Project wall, Level region) {
        WallJoint joint = this.source.start;
        // Only the two walls that meet at the joint count as hits.
        return item == joint.start || item == joint.end;
    }

    @Override
    public double[] getPoints() {
        WallJoint joint = this.source.start;
        return point(joint.posX, joint.posY);
    }

    @Override
    public double[] offsetPoint(double x, double y, double targetX,
            double targetY, double length) {
        WallJoint joint = this.source.start;
        // The solver's iteration limit is restored from the stored mode on each call, because
        // nearestPoint lowers it to one in every locked case.
        this.solver.maxIterations = this.mode;
        // Neither wall locked: the inherited offset is used. Both locked: the inherited result
        // becomes the reference for the crossing of circles about the two walls' far joints with
        // their lengths. One locked: the circle about (x, y) of radius length is crossed with that
        // wall's circle, taking the crossing nearest the current joint.
        if (!joint.start.isLocked() && !joint.end.isLocked()) {
            return super.offsetPoint(x, y, targetX, targetY, length);
        } else if (joint.start.isLocked() && joint.end.isLocked()) {
            double[] base = super.offsetPoint(x, y, targetX, targetY, length);
            Wall2 startWall = joint.start;
            Wall2 endWall = joint.end;
            return this.nearestPoint(startWall.start.posX, startWall.start.posY,
                    startWall.getLength(),
                    endWall.end.posX, endWall.end.posY,
                    endWall.getLength(),
                    base[0], base[1]);
        } else if (joint.start.isLocked()) {
            Wall2 wall = joint.start;
            return this.nearestPoint(x, y, length,
                    wall.start.posX, wall.start.posY,
                    wall.getLength(),
                    joint.posX, joint.posY);
        } else {
            Wall2 wall = joint.end;
            return this.nearestPoint(x, y, length,
                    wall.end.posX, wall.end.posY,
                    wall.getLength(),
                    joint.posX, joint.posY);
        }
    }

    @Override
    public Element attach(final Project project, Element.ChangeLog changeLog,
            PreferenceStore preferences) {
        // The joint, level, tracker and the two adjoining walls are captured once here, as are the
        // room and end walls inside the solver; later changes to the joint's links are not seen.
        final WallJoint joint = this.source.start;
        final Level level = project.getCurrentLevel();
        this.tracker = new ElementBatch(project, joint);
        changeLog.addDoors(this.marker = new Element.BoundsTracker(this.source.getPlan()));
        ArrayList walls = new ArrayList(2);
        walls.add(joint.start);
        walls.add(joint.end);
        changeLog.addMultiDimension(new FloorAreaProvider(walls), walls);
        changeLog.addWallArea(this.tracker);
        if (this.enabled) {
            this.pathPoints = PointUtil.toPoint(this.source.getPlan());
        }

        // Snap rays are built only when snapping is enabled; otherwise the solver has no tracer.
        RayTracer tracer = project.isSnapEnabled() ? PaintFactory.createWayStyle(this.source, project, level) : null;
        this.solver = new Solver(null, tracer) {
            Outline cursor = Cursor2.DEFAULT;
            private final Room room;
            private final Wall2[] walls;

            {
                // The first matching rule picks the cursor. A joinable joint is pinned to its
                // position, locked walls restrict it to the circles about their far joints, and
                // move-locked walls restrict it to the line toward a far joint. Cursor2.DEFAULT
                // stays when nothing matches. With both walls move-locked, the line runs toward
                // the start wall's far joint.
                if (joint.isJoinable()) {
                    this.cursor = new PointCursor(joint.posX, joint.posY);
                } else if (joint.start.isLocked() && joint.end.isLocked()) {
                    Wall2 startWall = joint.start;
                    Wall2 endWall = joint.end;
                    this.cursor = SegmentCursor.create(
                            startWall.start.posX, startWall.start.posY,
                            endWall.end.posX, endWall.end.posY,
                            startWall.getLength(), joint.end.getLength());
                } else if (joint.start.isLocked()) {
                    Wall2 startWall = joint.start;
                    this.cursor = new RadialCursor(startWall.start.posX, startWall.start.posY,
                            startWall.getLength());
                } else if (joint.end.isLocked()) {
                    Wall2 endWall = joint.end;
                    this.cursor = new RadialCursor(endWall.end.posX, endWall.end.posY,
                            endWall.getLength());
                } else if (joint.start.isMoveLocked() && joint.end.isMoveLocked()) {
                    this.cursor = new LineOutline(joint.posX, joint.posY,
                            joint.start.start.posX, joint.start.start.posY);
                } else if (joint.start.isMoveLocked()) {
                    this.cursor = new LineOutline(joint.posX, joint.posY,
                            joint.start.start.posX, joint.start.start.posY);
                } else if (joint.end.isMoveLocked()) {
                    this.cursor = new LineOutline(joint.posX, joint.posY,
                            joint.end.end.posX, joint.end.end.posY);
                }

                this.room = joint.getLevel();
                this.walls = joint.getEnds();
            }

            @Override
            public Outline createStepper() {
                return this.cursor;
            }

            @Override
            protected void applyPosition(Object value, double x,
                    double y) {
                this.dragTo((Void) value, x, y);
            }

            protected void dragTo(Void value, double x, double y) {
                joint.dragTo(value, x, y);
            }

            // Terminal when the room's floor area is below 1, or either end wall intersects any
            // wall from level.encodeCoordinates(), or any of the joint, its previous or next joint
            // has an angle above 0.997. Otherwise it is terminal only when the room's first corner
            // lies inside another room by both contains and isInsideCorners.
            @Override
            public boolean isTerminal() {
                Room room = this.room;
                if (room != null && room.getFloorArea() < 1.0D) {
                    return true;
                }

                for (Wall2 wall : this.walls) {
                    for (Wall2 other : (Iterable<Wall2>) level.encodeCoordinates()) {
                        if (other.intersects(wall)) {
                            return true;
                        }
                    }
                }

                if (!(joint.getAngle() > 0.997)
                        && !(joint.getPrev().getAngle() > 0.997)
                        && !(joint.getNext().getAngle() > 0.997)) {
                    WallJoint corner = (WallJoint) this.room.corners.get(0);
                    for (Room other : (List<Room>) level.rooms) {
                        if (other != this.room
                                && other.createEditor(project, level).contains(corner.posX, corner.posY)
                                && other.isInsideCorners(corner.posX, corner.posY)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        };
        return this;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox bounds) {
        // Marker bounds are reset and the batch released before each solve, which always starts
        // from the joint's current position.
        this.marker.resetBounds();
        this.tracker.release();
        WallJoint joint = this.source.start;
        return this.solver.solve(joint.posX, joint.posY, x, y, bounds);
    }

    /**
     * mode is stored as well as applied, because offsetPoint reapplies it; this requires attach to
     * have created the solver.
     */
    @Override
    public void setState(int mode, boolean enabled) {
        this.mode = mode;
        this.solver.maxIterations = mode;
        this.solver.enabled = enabled;
    }

    /**
     * Returns the cursor chosen when attach built the solver.
     */
    public Outline getShape() {
        return this.solver.createStepper();
    }
}
