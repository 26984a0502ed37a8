/*
 * Tracks an axis-aligned rectangle by its minimum and maximum x and y, grown one point or box at a
 * time and queried for containment, overlap and edge crossings. A new or reset box holds inverted
 * extremes, with the minimums at the largest double and the maximums at its negative. The first
 * include therefore sets all four bounds at once, and isEmpty detects that state from minX alone.
 * Callers change a box in place through include, expand, reset and padIfDegenerate, and the
 * queries read the same four fields.
 */
package annotation;

import app.math.MathUtil;

import app.collision.Point;

public class BoundingBox {

    public BoundingBox() {
        reset();
    }

    /**
     * Copies all four bounds, so a copy of an empty box is also empty.
     */
    public BoundingBox(BoundingBox box) {
        this.minX = box.minX;
        this.maxX = box.maxX;
        this.minY = box.minY;
        this.maxY = box.maxY;
    }

    private static double min(double a, double b) {
        return a < b ? a : b;
    }

    private static double max(double a, double b) {
        return a > b ? a : b;
    }

    /**
     * Each axis is widened on its own; on an empty box both comparisons on an axis succeed,
     * collapsing it onto the point.
     */
    public void include(double x, double y) {
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
    }

    public void includePoint(Point p) {
        include(p.x, p.y);
    }

    public void includeBox(BoundingBox box) {
        // Skipping is needed because an empty box's inverted extremes would otherwise stretch this
        // box across the whole double range.
        if (box.isEmpty())
            return;
        include(box.minX, box.minY);
        include(box.maxX, box.maxY);
    }

    public void includeArray(double coords[]) {
        // Only the first two entries are read, as x then y.
        include(coords[0], coords[1]);
    }

    public void expand(double amount) {
        minX -= amount;
        minY -= amount;
        maxX += amount;
        maxY += amount;
    }

    public void reset() {
        minX = minY = 1.7976931348623157E308D;
        maxX = maxY = -1.7976931348623157E308D;
    }

    public boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public boolean containsPoint(Point p) {
        return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY;
    }

    public boolean containsPointWithin(Point p, double margin) {
        return p.x >= minX - margin && p.x <= maxX + margin
            && p.y >= minY - margin && p.y <= maxY + margin;
    }

    /**
     * Widens a zero-width or zero-height box by 0.5 on each side of that axis and returns this;
     * e.g. a box holding only (3, 3) becomes 2.5..3.5 on both axes.
     */
    public BoundingBox padIfDegenerate() {
        if (isEmpty())
            return this;

        if (getWidth() == 0.0) {
            include(minX - 0.5, minY);
            include(maxX + 0.5, minY);
        }

        if (getHeight() == 0.0) {
            include(minX, minY - 0.5);
            include(minX, maxY + 0.5);
        }

        return this;
    }

    public double getCenterX() {
        return (minX + maxX) / 2.0d;
    }

    public double getCenterY() {
        return (minY + maxY) / 2.0d;
    }

    public double getHeight() {
        return maxY - minY;
    }

    public double getAspectRatio() {
        // Width over height, e.g. 4 wide by 2 high gives 2.0.
        return getWidth() / getHeight();
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public boolean isEmpty() {
        return minX == 1.7976931348623157E308D;
    }

    public boolean strictlyContains(BoundingBox box) {
        // True only when this box lies strictly inside the argument box on all four sides; a
        // shared edge gives false.
        return minX > box.minX && maxX < box.maxX && minY > box.minY && maxY < box.maxY;
    }

    // Whether the rectangle spanned by the two corner points overlaps this box.
    public boolean intersectsRange(double x1, double y1, double x2, double y2) {
        // Min and max make the corner order irrelevant, and touching edges count as overlap.
        return !(max(x1, x2) < minX) && !(min(x1, x2) > maxX) && !(max(y1, y2) < minY)
            && !(min(y1, y2) > maxY);
    }

    public String toString() {
        return (new StringBuilder()).append(minX).append(", ").append(minY).append(" ... ")
            .append(maxX).append(", ").append(maxY).toString();
    }

    /**
     * Bounds are inclusive, so boxes that only touch along an edge intersect.
     */
    public boolean intersects(BoundingBox other) {
        if (isEmpty() || other.isEmpty())
            return false;

        if (other.minX > maxX)
            return false;
        if (other.maxX < minX)
            return false;
        if (other.minY > maxY)
            return false;
        if (other.maxY < minY)
            return false;
        return true;
    }

    /**
     * Each side of the other box is pushed out by margin before the same inclusive tests; there is
     * no emptiness check here.
     */
    public boolean intersectsWithMargin(BoundingBox other, double margin) {
        if (other.minX - margin > maxX)
            return false;
        if (other.maxX + margin < minX)
            return false;
        if (other.minY - margin > maxY)
            return false;
        if (other.maxY + margin < minY)
            return false;
        return true;
    }

    // Tests the segment against each edge of the box in turn; returns the first hit or null.
    public double[] lineIntersections(double x1, double y1, double x2, double y2) {
        // Edges go minY, maxX, maxY, then minX, walking corner to corner, so a segment crossing
        // two edges reports the earlier one in that order.
        double[] info = MathUtil.intersectionPoint(x1, y1, x2, y2, minX, minY, maxX, minY, true, 0);
        if (info != null)
            return info;

        info = MathUtil.intersectionPoint(x1, y1, x2, y2, maxX, minY, maxX, maxY, true, 0);
        if (info != null)
            return info;

        info = MathUtil.intersectionPoint(x1, y1, x2, y2, maxX, maxY, minX, maxY, true, 0);
        if (info != null)
            return info;

        info = MathUtil.intersectionPoint(x1, y1, x2, y2, minX, maxY, minX, minY, true, 0);
        return info;
    }

    protected double minX;
    protected double maxX;
    protected double minY;
    protected double maxY;
    /**
     * Shared instance built by the default constructor, so it starts empty.
     */
    public static final BoundingBox EMPTY = new BoundingBox();
}
