/*
 * Moves a wall as a whole and re-parents it to the room it ends up in. attach records the wall in
 * the change log and builds a Solver. The solver's candidates are the wall's endpoints measured
 * from its offset, and it has an optional snapping tracer. resolvePosition feeds pointer
 * positions, shifted by a fixed grab offset, to that solver, which drags the wall. attach must run
 * before resolvePosition or setState, since mover stays null until then.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Solver;
import app.collision.Wall;
import app.dimension.Track;
import app.tools.PreferenceStore;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import app.layer.Overlappable;

public final class ConnectorTool extends Element {
    private final Wall shape;
    private final double offsetX;
    private final double offsetY;
    private Solver mover;

    ConnectorTool(Wall shape, Track track) {
        this.shape = shape;
        // Grab offset between the wall offset and the track end at construction, or zero without a
        // track. Example: offset (50, 20) and track end (40, 10) give (10, 10); a pointer at (100,
        // 100) then targets offset (110, 110), and getPoints reports the track end plus the wall's
        // later movement.
        this.offsetX = track != null ? shape.offsetX - track.endX : 0.0D;
        this.offsetY = track != null ? shape.offsetY - track.endY : 0.0D;
    }

    private static Solver createMover(final Wall wall, RayTracer tracer) {
        return new Solver(null, tracer) {
            @Override
            public int candidateCount() {
                return wall.endpoints.length;
            }

            @Override
            public double offsetX(int index) {
                return wall.endpoints[index].getX() - wall.offsetX;
            }

            @Override
            public double offsetY(int index) {
                return wall.endpoints[index].getY() - wall.offsetY;
            }

            @Override
            protected void applyPosition(Object target, double x, double y) {
                // The cast to Void holds only for null, matching the null target given to the
                // Solver.
                moveTo((Void) target, x, y);
            }

            protected void moveTo(Void target, double x, double y) {
                wall.dragTo(target, x, y);
            }
        };
    }

    public static void attachNearby(Wall wall, Level level, Set excludedRooms) {
        // Midpoint of the wall in level coordinates; for example, offset 10, parent X3 100 and
        // delta 40 give 130.
        double centerX = wall.offsetX + wall.getParent().getX3() + wall.getDeltaX() / 2.0D;
        double centerY = wall.offsetY + wall.getParent().getY3() + wall.getDeltaY() / 2.0D;
        Iterator iterator = level.rooms.iterator();

        while (iterator.hasNext()) {
            Room room = (Room) iterator.next();
            // The first room that is not excluded, is not the current parent, and holds the
            // midpoint both in its outline and inside its corners takes the wall.
            if (!excludedRooms.contains(room) && room != wall.getParent() && room.createEditor(
                    level.building, level).contains(centerX, centerY) && room.isInsideCorners(centerX, centerY)) {
                // The membership check keeps the wall from being listed twice in the new room; the
                // old parent always loses it.
                if (!room.pillars.contains(wall)) {
                    wall.getParent().pillars.remove(wall);
                    room.pillars.add(wall);
                }

                // If no room matches, the wall keeps its parent.
                wall.setParent(room);
                break;
            }
        }

    }

    @Override
    public void update(Level level) {
        attachNearby(this.shape, level, Collections.emptySet());
    }

    @Override
    public boolean isHitBy(Overlappable probe, Project project, Level level) {
        return hasConnection(this.shape.getChildren().items(), probe, project, level);
    }

    @Override
    public double[] getPoints() {
        return point(this.shape.offsetX - this.offsetX, this.shape.offsetY - this.offsetY);
    }

    @Override
    public Element attach(Project project, ChangeLog changes, PreferenceStore preferences) {
        changes.addDimension(this.shape, this.shape);
        changes.addWall(this.shape);
        // Without snapping the tracer is null.
        RayTracer tracer = project.isSnapEnabled() ? PaintFactory.createExcludingPaint(project.getCurrentLevel(), this.shape) : null;
        this.mover = createMover(this.shape, tracer);
        return this;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox box) {
        return this.mover.solveAt(x + this.offsetX, y + this.offsetY, box);
    }

    @Override
    public void setState(int maxIterations, boolean enabled) {
        this.mover.maxIterations = maxIterations;
        this.mover.enabled = enabled;
    }
}
