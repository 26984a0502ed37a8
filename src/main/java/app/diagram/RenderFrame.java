/*
 * Represents a room as a draggable element whose drag is resolved by a Solver. The frame keeps a
 * fixed offset between a track origin and the room's reference point. attach must run first: it
 * creates the area batch, the bounds tracker and the solver, and it queues their deferred work in
 * the change log. resolvePosition, setState and setHighlighted all depend on those fields. Hit
 * testing checks the room's walls, the connectors under them, its pillars and the pillars'
 * corners.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import annotation.BoundingBox;
import app.collision.EditorFactory;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Solver;
import app.collision.Wall;
import app.collision.Wall.WallCorner;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.dimension.Track;
import app.collision.Selectable;
import app.layer.Overlappable;
import app.tools.PreferenceStore;

public final class RenderFrame extends Element {
    private final double offsetX;
    private final double offsetY;
    private final Room model;
    private Solver drawing;
    private ElementBatch areaLayer;
    private BoundsTracker boundsTracker;

    /**
     * The offset is the origin minus the room point. For example, origin (100, 50) and room point
     * (90, 40) give an offset of (10, 10). Without an origin both parts are zero.
     */
    RenderFrame(Room model, Track origin) {
        this.model = model;
        this.offsetX = origin != null ? origin.startX - model.getX3() : 0.0;
        this.offsetY = origin != null ? origin.startY - model.getY3() : 0.0;
    }

    /**
     * The solver's candidates are the room's corners, each taken relative to the room point.
     * Applying a position moves the whole room.
     */
    public static Solver createHitTester(final Room target, final Project project, final Level level, final RayTracer tracer) {
        return new Solver(null, tracer) {
            @Override
            public int candidateCount() {
                return target.corners.size();
            }

            @Override
            public double offsetX(int index) {
                return ((WallJoint) target.corners.get(index)).posX - target.getX3();
            }

            @Override
            public double offsetY(int index) {
                return ((WallJoint) target.corners.get(index)).posY - target.getY3();
            }

            // Never true while dirty is set, and always true when the floor area is below 1.0.
            // Otherwise it is true when some room with intersecting bounds, the target included,
            // has a wall that crosses a different wall of the target. It is also true when another
            // room and the target each contain the other's first corner.
            @Override
            public boolean isTerminal() {
                if (this.dirty) {
                    return false;
                }
                if (target.getFloorArea() < 1.0) {
                    return true;
                }
                BoundingBox bounds = target.createEditor(project, level);
                WallJoint joint0 = (WallJoint) target.corners.get(0);

                for (Room room : (List<Room>) level.rooms) {
                    if (bounds.intersects(room.createEditor(project, level))) {
                        for (Wall2 otherPath : (List<Wall2>) room.edges) {
                            for (Wall2 thisPath : (List<Wall2>) target.edges) {
                                // The identity check stops a wall being compared with itself,
                                // which happens when the loop reaches the target in level.rooms.
                                if (thisPath != otherPath && otherPath.intersects(thisPath)) {
                                    return true;
                                }
                            }
                        }

                        WallJoint joint1 = (WallJoint) room.corners.get(0);
                        // The guard room != target keeps a room from counting as overlapping
                        // itself. Only each room's first corner is tested here.
                        if (room != target && (room.isInsideCorners(joint0.posX, joint0.posY) || target.isInsideCorners(joint1.posX, joint1.posY))) {
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            protected void applyPosition(Object snapshot, double x, double y) {
                // A non-null snapshot fails the cast to Void with ClassCastException, so only null
                // can reach moveRoom.
                this.moveRoom((Void) snapshot, x, y);
            }

            protected void moveRoom(Void snapshot, double x, double y) {
                target.moveTo(snapshot, x, y);
            }
        };
    }

    @Override
    public void update(Level level) {
    }

    /**
     * Every comparison is by identity. A connector matches when either of its sampled ends is the
     * shape.
     */
    @Override
    public boolean isHitBy(Overlappable shape, Project project, Level level) {
        Iterator paths = this.model.edges.iterator();

        while (paths.hasNext()) {
            Wall2 path = (Wall2) paths.next();
            if (path == shape || hasConnection(path.getChildren().items(), shape, project, level)) {
               return true;
            }
        }

        paths = this.model.pillars.iterator();
        while (paths.hasNext()) {
            Wall pillar = (Wall) paths.next();
            if (hasConnection(pillar.getChildren().items(), shape, project, level)) {
                return true;
            }

            WallCorner[] corners = pillar.corners;

            for (final WallCorner corner : corners) {
                if (corner == shape) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public double[] getPoints() {
        // Adds the offset back so the point is given in the track's frame. The result lives in the
        // shared point buffer.
        return point(this.model.getX3() + this.offsetX, this.model.getY3() + this.offsetY);
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox initialPos) {
        // Resets the bounds to the outline before the move, so the later DOORS pass widens them to
        // cover both the old and the new outline. The target point is shifted back by the offset
        // before solving.
        areaLayer.release();
        boundsTracker.resetBounds();
        return this.drawing.solve(this.model.getX3(), this.model.getY3(), x - this.offsetX, y - this.offsetY, initialPos);
    }

    @Override
    public void setState(int stateX, boolean stateY) {
        // stateX caps the solver's iterations, and stateY switches the solver on or off.
        this.drawing.maxIterations = stateX;
        this.drawing.enabled = stateY;
    }

    @Override
    public void setHighlighted(boolean enabled) {
        // Setting dirty makes isTerminal return false at once.
        this.drawing.dirty = enabled;
    }

    @Override
    public RenderFrame attach(Project project, ChangeLog changeLog, PreferenceStore preferenceStore) {
        // The collidables are the room's walls plus each wall's children. They are notified
        // together against the room's current outline area.
        this.areaLayer = new ElementBatch(project, this.model);
        this.boundsTracker = new BoundsTracker(this.model);
        changeLog.addDoors(this.boundsTracker);
        ArrayList collidables = new ArrayList();
        collidables.addAll(this.model.edges);
        Iterator it = this.model.edges.iterator();

        while (it.hasNext()) {
            Wall2 path = (Wall2) it.next();
            collidables.addAll(path.getChildren().items());
        }

        changeLog.addMultiDimension(new ModelPositionProvider(this.model), collidables);
        changeLog.addWallArea(this.areaLayer);
        Level level = project.getCurrentLevel();
        // A ray tracer is supplied only when snapping is enabled; otherwise the solver receives
        // null.
        RayTracer tracker = project.isSnapEnabled() ? PaintFactory.createDirectionalPaint(this.model, project, level) : null;
        this.drawing = createHitTester(this.model, project, level, tracker);
        return this;
    }

    /**
     * Gives the room's current outline area as the reference box for the multi-dimension update.
     */
    private static class ModelPositionProvider implements EditorFactory {
        private final Room model;

        private ModelPositionProvider(Room model) {
            this.model = model;
        }

        @Override
        public BoundingBox createEditor(Project project, Level level) {
            return this.model.getOutlineArea();
        }
    }
}
