/*
 * Holds one clip outline as a Contour with its 2D bounding box, plus an inclusive height range
 * that decides whether the outline applies.
 */
package app.render.torus;

import annotation.BoundingBox;

import app.math.ClipperUtils;

import app.geometry.Contour;

public class ProfileSegment {
    private final Contour points = new Contour(4);
    private final BoundingBox bounds = new BoundingBox();
    private double rangeMin;
    private double rangeMax;

    public void addPoint(double x, double y) {
        points.add(ClipperUtils.toPoint(x, y));
        bounds.include(x, y);
    }

    Contour getPoints() {
        return points;
    }

    /**
     * Both range ends start at 0, so a segment with no range set matches only height 0.
     */
    boolean overlaps(double py0, BoundingBox range) {
        return py0 >= rangeMin && py0 <= rangeMax && bounds.intersects(range);
    }

    public void setRangeMin(double height) {
        rangeMin = height;
    }

    public void setRangeMax(double height) {
        rangeMax = height;
    }
}
