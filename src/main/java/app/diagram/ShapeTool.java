/*
 * Drags one endpoint of a wall. attach records the wall in the change log, picks a cursor outline
 * from the wall's lock state and builds a Solver that targets the endpoint's wall point; each move
 * calls dragEndpoint on the handle. resolvePosition passes the pointer to that solver unchanged.
 * attach must run before resolvePosition or setState, because mover is null until then.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Solver;
import app.collision.Wall;
import app.tools.PreferenceStore;
import app.outline.Cursor2;
import app.outline.LineOutline;
import app.outline.Outline;
import app.outline.RadialCursor;
import app.layer.Overlappable;

public class ShapeTool extends Element {
    private final Wall shape;
    private final Wall.WallEndpoint handle;
    private Solver mover;

    ShapeTool(Wall shape, Wall.WallEndpoint handle) {
        this.shape = shape;
        this.handle = handle;
    }

    @Override
    public void update(Level level) {
        level.wallLayer.invalidateFor(this.shape);
    }

    @Override
    public boolean isHitBy(Overlappable probe, Project project, Level level) {
        return false;
    }

    @Override
    public double[] getPoints() {
        return point(this.handle.getX(), this.handle.getY());
    }

    @Override
    public Element attach(final Project project, ChangeLog changes, PreferenceStore preferences) {
        changes.addDimension(this.shape, this.shape);
        changes.addWall(this.shape);
        final Wall.WallPoint wallPoint = this.handle.getPoint();
        Level level = project.getCurrentLevel();
        RayTracer tracer = project.isSnapEnabled() ? PaintFactory.createSegmentPaint(level, this.shape, wallPoint) : null;
        // The lock is checked before the rotate lock. A locked wall gets a circle around the wall
        // point with the wall's length as radius; a rotate-locked one gets a line to the handle's
        // position at attach time; otherwise the default cursor is used.
        final Outline cursor = this.shape.isLocked() ? new RadialCursor(wallPoint.x, wallPoint.y,
                this.shape.getLength()) : (this.shape.isRotateLocked() ? new LineOutline(wallPoint.x, wallPoint.y,
                this.handle.getX(), this.handle.getY()) : Cursor2.DEFAULT);
        // The wall point is the solver's target and comes back as the target of applyPosition.
        this.mover = new Solver(wallPoint, tracer) {
            @Override
            public Outline createStepper() {
                return cursor;
            }

            @Override
            protected void applyPosition(Object target, double x, double y) {
                dragHandle((Wall.WallPoint) target, x, y);
            }

            protected void dragHandle(Wall.WallPoint target, double x, double y) {
                ShapeTool.this.handle.dragEndpoint(target, x, y);
            }
        };
        return this;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox box) {
        return this.mover.solveAt(x, y, box);
    }

    @Override
    public void setState(int maxIterations, boolean enabled) {
        this.mover.maxIterations = maxIterations;
        this.mover.enabled = enabled;
    }
}
