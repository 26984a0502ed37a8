/*
 * Describes an angular sector at an origin whose start and end angles, in degrees, point toward
 * two other points, and maps an angle and radius back to a point.
 */
package annotation;

import app.collision.WallJoint;

public final class Sector {

    public final double originX;
    public final double originY;
    public final double startAngle;
    public final double endAngle;

    public Sector(double ox, double oy, double px, double py, double nx, double ny) {
        originX = ox;
        originY = oy;
        // The atan2 result is negated, and offsetY subtracts the sine to match, so offsetX and
        // offsetY at startAngle land on the ray toward (px, py).
        startAngle = -Math.toDegrees(Math.atan2(py - oy, px - ox));
        endAngle = -Math.toDegrees(Math.atan2(ny - oy, nx - ox));
    }

    public Sector(WallJoint joint) {
        this(joint.posX, joint.posY,
            joint.getPrev().posX, joint.getPrev().posY, joint.getNext().posX,
            joint.getNext().posY);
    }

    public double offsetX(double angle, double r) {
        return originX + r * Math.cos(Math.toRadians(angle));
    }

    public double offsetY(double angle, double r) {
        return originY - r * Math.sin(Math.toRadians(angle));
    }
}
