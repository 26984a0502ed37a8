/*
 * Placement candidate for a dimension's text label. The constructor derives a center, a weight
 * (the layout's distance to that center), an end point on the anchor segment and a ±1 orientation,
 * and tracks compare by weight. draw renders the formatted angle and, while dirty, recomputes the
 * label's four corners and their bounding box. updateSelection rebuilds selected from the
 * handlers. scratch and expired are static and reused by every call.
 */
package app.dimension;

import app.drawing.GraphicsSurface;
import app.layer.Overlappable;
import app.math.MathUtil;
import annotation.BoundingBox;
import annotation.Painter;
import annotation.TextLabel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Label track of a dimension, ordered by its weight.
 */
public final class Track implements Comparable {
    private static final double[] scratch = new double[2];
    private static final List expired = new ArrayList();

    public final double weight;
    public final double startY;
    public final double endY;
    public final double centerX;
    public final double startX;
    private final int order;
    public final double centerY;
    private boolean enabled;
    public final double endX;
    private final Set<Overlappable> handlers;
    private final Set<Overlappable> selected;
    private double lastAngle;
    private final TextLabel stroker;

    /**
     * Four (x, y) label corners in drawing order, valid once computeCorners has cleared dirty.
     */
    final double[] corners;
    final BoundingBox path;

    public boolean dirty;
    final double orientation;

    // ~ Construction -----------------------------------------------------------------------------

    public Track(double x, double y, DimensionLayout layout, Overlappable handler) {
        this(x, y, layout, handler, 0);
    }

    public Track(double x, double y, DimensionLayout layout,
            Overlappable handler, int order) {
        dirty = true;
        enabled = true;
        handlers = new HashSet<>();
        selected = new HashSet<>();
        stroker = new TextLabel(false);
        corners = new double[8];
        path = new BoundingBox();
        lastAngle = -1;
        this.order = order;
        startX = x;
        startY = y;

        double[] center = layout.buildOutline(x, y);

        centerX = center[0];
        centerY = center[1];
        weight = layout.distanceTo(centerX, centerY);

        // Intersects the line from (x, y) along (-height, width) with the anchor segment to anchor
        // + (width, height); the result lands in the shared scratch and is copied out immediately,
        // before other uses overwrite it.
        MathUtil.intersectSegments(scratch, x, y, x - layout.height,
                y + layout.width, layout.anchorX, layout.anchorY,
                layout.anchorX + layout.width, layout.anchorY + layout.height, false, 0.0);

        endX = scratch[0];
        endY = scratch[1];

        double value = center[0] - layout.offsetY;
        double strength = center[1] + layout.offsetX;

        // The value is 1 when the end point is farther from the center shifted by (-offsetY,
        // offsetX) than from the center shifted by (offsetY, -offsetX); otherwise, ties included,
        // it is -1.
        orientation = MathUtil.distance(endX, endY, value, strength) > MathUtil.distance(endX, endY,
                center[0] + layout.offsetY, center[1] - layout.offsetX) ? 1 : -1;

        handlers.add(handler);
    }

    public int compareWeight(Track other) {
        // Weights within 0.001 compare equal; for example, 1.0005 against 1.0 gives 0.
        return Math.abs(this.weight - other.weight) < 0.001 ? 0 : Double.compare(this.weight, other.weight);
    }

    @Override
    public int compareTo(Object obj) {
        return compareWeight((Track) obj);
    }

    void resetAngle() {
        lastAngle = -1;
    }

    int strokeCount() {
        return stroker.getFontSize();
    }

    public Set<Overlappable> getSelected() {
        return selected;
    }

    public boolean hasPriorityOver(Track other) {
        return order > other.order;
    }

    void clearStroke() {
        stroker.clearImage();
    }

    void mergeFrom(Track other) {
        // Only the first handler the set's iterator returns is checked; if it is a LineElement, it
        // is dropped before the other track's handlers are added.
        if (handlers.size() > 0) {
            Overlappable pivot = (Overlappable) handlers.iterator().next();

            if (pivot instanceof LineElement) {
                handlers.remove(pivot);
            }
        }

        handlers.addAll(other.handlers);
    }

    void draw(GraphicsSurface graphics, Painter painter, Dimension dimension, double angle, double dir) {
        if (!enabled) {
            return;
        }

        stroker.setFontSize(dimension.fontSize);

        // The text is reformatted only when the angle differs from the last drawn one after unit
        // conversion; otherwise the existing label text is reused.
        if (angle != dimension.unit.convert(lastAngle)) {
            stroker.setText(dimension.unit.format(angle));
            lastAngle = angle;
        }

        stroker.setAnchor(painter.getAnchor());

        double x = dimension.geometry.pointAlongX(dir), y = dimension.geometry.pointAlongY(dir),
                u = dimension.unit.axisX(), v = stroker.getTextHeight(graphics) + dimension.unit.axisY();
        boolean inline = dimension.geometry.angle == 0;

        // Translate the point of origin to point of text insertion.
        if (inline) {
            // An angle of 0 needs a single translation; otherwise the origin moves to the label
            // point, setScale applies the angle, and the text offset is applied in that
            // transformed frame.
            graphics.moveOrigin(x + u, y + v);
        } else {
            graphics.moveOrigin(x, y);
            graphics.setScale(dimension.geometry.angle);
            graphics.moveOrigin(u, v);
        }

        if (painter.hasOutline()) {
            stroker.drawOutline(graphics);
        }

        stroker.draw(graphics, painter, 0);

        // Corners are computed after the text is drawn, and only while dirty; if the text size is
        // unavailable, computeCorners leaves dirty set so a later draw retries.
        if (dirty) {
            computeCorners(dimension, dir);
        }

        // Restore the point of origin.
        if (inline) {
            // Undoes the transform in exact reverse order with negated values, so the surface is
            // left as it was found.
            graphics.moveOrigin(-x - u, -y - v);
        } else {
            graphics.moveOrigin(-u, -v);
            graphics.setScale(-dimension.geometry.angle);
            graphics.moveOrigin(-x, -y);
        }
    }

    public void setStrokeWidth(int width) {
        stroker.setOutline(width);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void computeCorners(Dimension l, double angle) {
        double[] points = corners;
        double px = l.geometry.pointAlongX(angle) + l.getProjectedX();
        double py = l.geometry.pointAlongY(angle) + l.getProjectedY();

        if (!stroker.getSize(scratch)) {
            return;
        }

        path.reset();

        // The box spans height + margin along the tip (u, v) and width + margin across it. For
        // example, height 10, width 40, tip (1, 0) and label point (0, 0) give margin 3, stroke
        // 0.4 and x0 1.9, so the corners are (-1.9, 21.5), (11.1, 21.5), (11.1, -21.5) and (-1.9,
        // -21.5).
        double height = scratch[1], width = scratch[0], margin = 0.3 * height;
        DimensionLayout layout = l.geometry;
        double u = layout.tipX, v = layout.tipY,
                stroke = 0.04 * height, x0 = margin / 2 + stroke;

        // Compute start corner
        points[0] = px - x0 * u - v * (width + margin) * 0.5;
        points[1] = py - x0 * v + u * (width + margin) * 0.5;

        // Compute remaining corners
        points[2] = points[0] + u * (height + margin);
        points[3] = points[1] + v * (height + margin);
        points[4] = points[2] + v * (width + margin);
        points[5] = points[3] - u * (width + margin);
        points[6] = points[4] - u * (height + margin);
        points[7] = points[5] - v * (height + margin);

        for (int i = 0; i < points.length; i += 2) {
            path.include(points[i], points[i + 1]);
        }

        dirty = false;
    }

    // ~ Public Methods ---------------------------------------------------------------------------

    /**
     * Rebuilds the selected set from the handlers, dropping those that the handlers report as
     * overlapped for the specified dimension's extent.
     */
    public void updateSelection(Dimension other) {
        // Starts from every handler; each may add entries to expired through collectOverlaps, and
        // those are removed at the end.
        selected.clear();
        selected.addAll(handlers);
        expired.clear();

        // The extent is measured on the other dimension's first segment, index 0.
        double deltaX = other.getEndX(0) - other.getStartX(0), deltaY = other.getEndY(0) - other.getStartY(0);

        for (Object handler : selected) {
            ((Overlappable) handler).collectOverlaps(selected, expired, deltaX, deltaY);
        }

        selected.removeAll(expired);
    }
}
