/*
 * Builds the list of snap barriers used when dragging a joint. The constructor adds a fan of rays
 * at one end of each of two walls reached through the joint's neighbours. It then adds one ray
 * from the previous joint toward the next joint.
 */
package app.diagram;

import app.collision.Wall2;
import app.collision.WallJoint;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects snap rays anchored at the ends of the walls around a joint.
 */
public final class HandlePointBuilder {
    public final List<RayTracer.Barrier> points = new ArrayList<>();

    public HandlePointBuilder(WallJoint joint) {
        this.addHandlePoints(joint.getPrev().start, false);
        this.addHandlePoints(joint.getNext().end, true);
        WallJoint prev = joint.getPrev();
        WallJoint next = joint.getNext();
        // This closing ray runs from the previous joint, and its vector is the difference between
        // the two joints' positions.
        this.addPoint(prev, next.posX - prev.posX, next.posY - prev.posY);
    }

    private void addPoint(WallJoint origin, double dx, double dy) {
        this.points.add(RayTracer.createBarrier(origin.posX, origin.posY, dx, dy, true, 1));
    }

    /**
     * fromStart chooses the wall's start joint as the ray origin, and otherwise its end joint.
     * Rays run along both axes, perpendicular to the wall, and along the two diagonals between
     * that perpendicular and the wall direction. The vectors are not normalised, so they scale
     * with the wall's length.
     */
    private void addHandlePoints(Wall2 wall, boolean fromStart) {
        WallJoint origin;
        if (fromStart) {
            origin = wall.start;
        } else {
            origin = wall.end;
        }

        this.addPoint(origin, 1.0D, 0.0D);
        this.addPoint(origin, 0.0D, 1.0D);
        double dx = wall.end.posX - wall.start.posX;
        double dy = wall.end.posY - wall.start.posY;
        double negDx = -dx;
        // Example: wall direction (1,0) gives the perpendicular (0,-1) and the diagonals (1,-1)
        // and (-1,-1).
        this.addPoint(origin, dy, negDx);
        this.addPoint(origin, dy + dx, negDx + dy);
        this.addPoint(origin, dy - dx, negDx - dy);
        // Blends of the perpendicular and diagonal directions
        this.addPoint(origin, 0.42264973100000003D * dy + 0.577350269D * (dy + dx), 0.42264973100000003D * negDx + 0.577350269D * (negDx + dy));
        this.addPoint(origin, 0.42264973100000003D * dy + 0.577350269D * (dy - dx), 0.42264973100000003D * negDx + 0.577350269D * (negDx - dy));
        this.addPoint(origin, 0.42264973100000003D * negDx + 0.577350269D * (negDx + dy), -(0.42264973100000003D * dy + 0.577350269D * (dy + dx)));
        this.addPoint(origin, 0.42264973100000003D * negDx + 0.577350269D * (negDx - dy), -(0.42264973100000003D * dy + 0.577350269D * (dy - dx)));
    }
}
