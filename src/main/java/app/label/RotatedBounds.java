/*
 * Caches the corners of a rectangle centred at the origin, widened on each side by the item's half
 * height and turned by the item's angle. The cached corners are reused for hit tests, path drawing
 * and bounds. Only two corners are stored; the opposite two are their negations, because the shape
 * is symmetric about the origin. draw, getCorners, drawCorners and addCorners call update first,
 * and update recomputes only when width, depth or angle has changed, then resets the cached path
 * so that draw rebuilds it.
 */
package app.label;

import app.drawing.GraphicsSurface;
import app.math.MathUtil;
import app.util.DoubleList;
import annotation.BoundingBox;

class RotatedBounds {
    private final StyledLabel item;

    /**
     * Inputs of the last recompute; a call that matches all three reuses the stored corners.
     */
    private double lastRotation;
    private double lastX;
    private double lastY;
    private double corner1X;
    private double corner1Y;
    private double corner2X;
    private double corner2Y;

    private GraphicsSurface.PathBuilder cachedPath;
    private String cachedName;
    /**
     * A single static buffer shared by every instance; each use locks it so that concurrent calls
     * can't mix their coordinates.
     */
    private static final double[] scratch = new double[2];

    RotatedBounds(StyledLabel item) {
        this.item = item;
    }

    private void update(double width, double depth) {
        if (lastX != width
                || lastY != depth
                || lastRotation != item.getAngle()) {
            lastX = width;
            lastY = depth;
            lastRotation = item.getAngle();

            double adjust = item.getHalfHeight();
            // For example, width 4, depth 2, half height 0.5 and angle 0 give x 2.5 and y 1.5, so
            // corner1 is (-2.5, -1.5) and corner2 is (2.5, -1.5), with (2.5, 1.5) and (-2.5, 1.5)
            // as their negations.
            double x = width / 2 + adjust;
            double y = depth / 2 + adjust;

            synchronized (scratch) {
                scratch[0] = -x;
                scratch[1] = -y;
                MathUtil.rotatePoint(scratch, 0, 0, lastRotation);
                corner1X = scratch[0];
                corner1Y = scratch[1];
                scratch[0] = x;
                scratch[1] = -y;
                MathUtil.rotatePoint(scratch, 0, 0, lastRotation);
                corner2X = scratch[0];
                corner2Y = scratch[1];
            }

            if (cachedPath != null) {
                cachedPath.reset();
            }
        }
    }

    /**
     * Rotates the point by the negated cached angle to bring it into the rectangle's unrotated
     * frame, then tests it against the same padded half extents. It uses lastRotation from the
     * most recent update and expects cx and cy to be relative to the centre.
     */
    boolean contains(double cx, double cy, double width, double depth, double angle) {
        double px;
        double py;
        synchronized (scratch) {
            scratch[0] = cx;
            scratch[1] = cy;
            MathUtil.rotatePoint(scratch, 0, 0, -lastRotation);
            px = scratch[0];
            py = scratch[1];
        }
        double adjust = item.getHalfHeight();
        double x = width / 2 + adjust;
        double y = depth / 2 + adjust;
        return px >= -x && px <= x
                && py >= -y && py <= y;
    }

    void draw(GraphicsSurface g, double width, double depth, boolean lastUpdate) {
        // The path is cached per surface name; a surface with a different name gets its own path
        // from getPath.
        if (cachedPath == null || !g.getName().equals(cachedName)) {
            cachedPath = g.getPath();
            cachedName = g.getName();
        }

        update(width, depth);

        // An empty path means first use or a reset by update. The four corners are traced in the
        // order c1, c2, -c1, -c2, which walks around the rectangle.
        if (cachedPath.isEmpty()) {
            cachedPath.moveTo(corner1X, corner1Y);
            cachedPath.lineTo(corner2X, corner2Y);
            cachedPath.lineTo(-corner1X, -corner1Y);
            cachedPath.lineTo(-corner2X, -corner2Y);
            cachedPath.close();
        }

        GraphicsSurface.PathBuilder path = cachedPath;

        if (lastUpdate) {
            g.applyPath(path);
        } else {
            g.setPath(path);
        }
    }

    /**
     * Only the two stored corners go into array[0..3], and the array must hold at least four
     * values; the other two corners are their negations.
     */
    void getCorners(double[] array, double width, double height) {
        update(width, height);
        array[0] = corner1X;
        array[1] = corner1Y;
        array[2] = corner2X;
        array[3] = corner2Y;
    }

    /**
     * Adds all four corners offset by the centre (x, y), so the box grows to cover the rotated,
     * padded rectangle.
     */
    void drawCorners(double x, double y, double width, double height, BoundingBox target) {
        update(width, height);
        target.include(corner1X + x, corner1Y + y);
        target.include(corner2X + x, corner2Y + y);
        target.include(x - corner1X, y - corner1Y);
        target.include(x - corner2X, y - corner2Y);
    }

    /**
     * Appends eight values, x then y for each corner, in the same order around the rectangle that
     * draw uses.
     */
    void addCorners(double x, double y, double width, double height, DoubleList list) {
        update(width, height);
        list.add(corner1X + x);
        list.add(corner1Y + y);
        list.add(corner2X + x);
        list.add(corner2Y + y);
        list.add(x - corner1X);
        list.add(y - corner1Y);
        list.add(x - corner2X);
        list.add(y - corner2Y);
    }
}
