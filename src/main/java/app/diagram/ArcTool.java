/*
 * Drives resizing of a wall from one of its four sides. The constructor fixes a start point, a
 * direction and a scale for the chosen side. resolvePosition projects each pointer position onto
 * that direction and rewrites the wall's thickness and offset (sides 0 and 2) or its delta and
 * offset (sides 1 and 3). getPoints reports where the edge for that side crosses a guide line
 * built from the track and the dimension. The scratch point and the result buffer are static, so
 * every instance shares them, and each getPoints call overwrites the array it returned before.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Wall;
import app.dimension.Dimension;
import app.dimension.Track;
import app.math.MathUtil;
import app.tools.PreferenceStore;
import app.layer.Overlappable;

public final class ArcTool extends Element {
    private static final Point scratch = new Point(0.0, 0.0);
    private static final double[] buffer = new double[2];
    private final Wall shape;
    private final Track bounds;
    /**
     * True for sides 0 and 2, which clamp the dragged distance and set thickness rather than
     * delta.
     */
    private final boolean flipped;
    private final int side;
    private final double dx;
    private final double dy;
    private final double scale;
    private final double startX;
    private final double startY;
    private final double offsetX;
    private final double offsetY;

    ArcTool(Wall shape, double deltaX, double deltaY, int side, Dimension dimension, Track bounds) {
        this.shape = shape;
        this.bounds = bounds;
        this.flipped = side == 0 || side == 2;
        this.side = side;
        // Sides 0 and 2 turn the delta a quarter turn in opposite senses, so their direction is
        // across the wall; sides 1 and 3 keep the delta. Example: delta (10, 0) gives (0, -10) for
        // side 0 and (0, 10) for side 2.
        switch (side) {
            case 0:
                this.dx = deltaY;
                this.dy = -deltaX;
                this.scale = 0.5;
                this.startX = shape.endpoints[3].getX();
                this.startY = shape.endpoints[3].getY();
                break;
            case 1:
                this.dx = deltaX;
                this.dy = deltaY;
                this.scale = 0.0;
                this.startX = shape.offsetX + shape.getParent().getX3();
                this.startY = shape.offsetY + shape.getParent().getY3();
                break;
            case 2:
                this.dx = -deltaY;
                this.dy = deltaX;
                this.scale = 0.5;
                this.startX = shape.endpoints[0].getX();
                this.startY = shape.endpoints[0].getY();
                break;
            case 3:
                this.dx = deltaX;
                this.dy = deltaY;
                // Scale -1, with the start at the far end (offset plus delta), makes
                // resolvePosition place the new offset one full distance back from that end, so
                // the far end stays fixed while the near end moves.
                this.scale = -1.0;
                this.startX = shape.offsetX + deltaX + shape.getParent().getX3();
                this.startY = shape.offsetY + deltaY + shape.getParent().getY3();
                break;
            // Any side outside 0..3 is rejected.
            default:
                throw new IllegalArgumentException();
        }

        // Extent of the dimension's first segment; getPoints lays it from the track start to form
        // the guide line.
        this.offsetX = dimension.getEndX(0) - dimension.getStartX(0);
        this.offsetY = dimension.getEndY(0) - dimension.getStartY(0);
    }

    @Override
    public void update(Level level) {
    }

    @Override
    public boolean isHitBy(Overlappable probe, Project project, Level level) {
        return false;
    }

    @Override
    public double[] getPoints() {
        this.shape.createEditor(null, null);
        Wall.WallEndpoint current = this.shape.endpoints[this.side];
        // Side 3 wraps to endpoint 0, so each side's edge runs from endpoints[side] to the next
        // endpoint.
        int nextIndex = this.side < 3 ? this.side + 1 : 0;
        Wall.WallEndpoint next = this.shape.endpoints[nextIndex];
        // The intersection is written into the shared static buffer, which is also the returned
        // array.
        MathUtil.intersectSegments(buffer, this.bounds.startX, this.bounds.startY, this.bounds.startX + this.offsetX,
                this.bounds.startY + this.offsetY, current.getX(), current.getY(), next.getX(), next.getY(), false, 0.0);
        return buffer;
    }

    @Override
    public Element attach(Project project, ChangeLog changes, PreferenceStore preferences) {
        changes.addDimension(this.shape, this.shape);
        return this;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox box) {
        double fromX = this.startX;
        double fromY = this.startY;
        double toX = fromX + this.dx;
        double toY = fromY + this.dy;
        Point projected = scratch;
        MathUtil.projectOntoSegment(x, y, fromX, fromY, toX, toY, false, projected);
        // Measured from the start to the projected point, so only the pointer's movement along the
        // direction counts.
        double distance = MathUtil.distance(this.startX, this.startY, projected.getX(), projected.getY());
        // Sides 0 and 2 keep the thickness within 5..200; for example, 250 becomes 200 and 2
        // becomes 5.
        if (this.flipped) {
            if (distance < 5.0) {
                distance = 5.0;
            }

            if (distance > 200.0) {
                distance = 200.0;
            }
        }

        double length = MathUtil.length(this.dx, this.dy);
        // A zero-length delta would divide by zero below; 1 keeps the factor finite.
        if (length == 0.0) {
            length = 1.0;
        }

        // Example for a flipped side: d = (0, 10), distance 20, length 10, scale 0.5 gives factor
        // 1, so the offset moves (0, 10), half of the new thickness 20.
        double factor = this.scale * distance / length;
        if (this.flipped) {
            this.shape.setThickness(distance);
            this.shape.setOffset(this.startX + this.dx * factor - this.shape.getParent().getX3(),
                    this.startY + this.dy * factor - this.shape.getParent().getY3());
        } else {
            // The free length is read before setDelta, because moveDoors needs the change it
            // causes. For example, 100 before and 80 after moves the doors by 20.
            boolean lastSide = this.side == 3;
            double freeLength = this.shape.getFreeLength();
            // The new delta is the unit direction times distance; for example, d = (3, 4) with
            // distance 10 gives (6, 8). For side 1 the factor is 0, so the offset stays at the
            // start.
            this.shape.setDelta(this.startX + this.dx * factor - this.shape.getParent().getX3(),
                    this.startY + this.dy * factor - this.shape.getParent().getY3(), this.dx * distance / length,
                    this.dy * distance / length);
            if (lastSide) {
                this.shape.moveDoors(freeLength - this.shape.getFreeLength());
            }
        }

        // Always null; no snapped point is handed back.
        return null;
    }

    @Override
    public void setState(int maxIterations, boolean enabled) {
    }
}
