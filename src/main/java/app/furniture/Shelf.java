/*
 * Draws a shelf marker: layoutContent splits offsetX into count equal cells, outlines each and
 * labels every boundary with its running length. The labels are formatted by this shelf's layout
 * mode, or by the app-wide mode when none is set. reset rebuilds an extra hit box around the label
 * area, and intersects adds it to the normal hit test. Sizes come from computeInnerHeight, which
 * is 80% of offsetY truncated to an integer.
 */
package app.furniture;

import annotation.AppSettings;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.Painter;
import app.collision.Project;
import app.drawing.Resources2;

public class Shelf extends Furniture {
    /**
     * Number of equal cells along offsetX; 5 unless setCount changes it.
     */
    private int count = 5;
    private final BoundingBox path = new BoundingBox();
    /**
     * Null means AppSettings.layoutMode is used when drawing.
     */
    private Project.LayoutMode style;

    public Shelf(int i) {
        super(i);
    }

    @Override
    public int getPointCount() {
        return 2;
    }

    @Override
    public IconType getPointType(int index) {
        return index == 0 ? IconType.FULL_PALETTE : IconType.LABEL;
    }

    @Override
    public void reset() {
        super.reset();
        this.path.reset();
        int cellHeight = computeInnerHeight();
        // Takes points at -0.5 × cell and at 3 × cell with 1.1 × cell across; example: offsetY 25
        // gives cell 20, so -10, 60 and 22.
        this.path.includePoint(setPoint(this.labelPoint, (-cellHeight) * 0.5d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d).toPoint());
        this.path.includePoint(setPoint(this.labelPoint, cellHeight * 3, 0.0d, 1.0d, cellHeight * 1.1d, 0.0d, 1.0d).toPoint());
    }

    @Override
    public double computeBottom() {
        // Bottom and top are fixed one apart, at 399 and 400.
        return 399.0d;
    }

    @Override
    public double computeTop() {
        return 400.0d;
    }

    @Override
    public double getMinHeight() {
        return 0.0d;
    }

    @Override
    public boolean intersects(BoundingBox bounds) {
        // A hit on either the normal bounds or the extra label box counts.
        return super.intersects(bounds) || this.path.intersects(bounds);
    }

    @Override
    public String getPointName(int tab) {
        if (tab == 1) {
            return Resources2.strings.getString(2131886301);
        }
        return null;
    }

    @Override
    protected void layoutContent(Painter painter) {
        int cellHeight = computeInnerHeight();
        Project.LayoutMode currentStyle = this.style;
        if (currentStyle == null) {
            currentStyle = AppSettings.layoutMode;
        }
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0.0d, true);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0.0d, false);
        commitShapes();
        int fillIndex = getPointIndex(1);
        double widthStep = getOffsetX() / this.count;
        for (int i = 0; i < this.count; i++) {
            double x0 = i * widthStep;
            // Every other cell gets 0.5 added to the last setPoint argument.
            double angle0 = (i % 2) * 0.5d;
            double x1 = (i * widthStep) + widthStep;
            setPoint(this.labelPoint, x0, 0.0d, 0.0d, 0.0d, 0.0d, angle0);
            setPoint(this.pointA, x1, 0.0d, 0.0d, 0.0d, 0.0d, angle0);
            setPoint(this.pointB, x1, 0.0d, 0.0d, 0.0d, 0.0d, angle0 + 0.5d);
            setPoint(this.pointC, x0, 0.0d, 0.0d, 0.0d, 0.0d, angle0 + 0.5d);
            addMarkerPointPlain(this.labelPoint, true, false, -1);
            addPendingPoint(this.pointA);
            addPendingPoint(this.pointB);
            addPendingPoint(this.pointC);
            commitShapes();
            // Each label gives the running length at a cell's right edge, and only the last passes
            // true. Example: offsetX 100 and count 5 label 20, 40, 60, 80 and 100.
            String label = currentStyle.formatLength(x1, i == this.count - 1);
            // Example: cell 20 and offsetY 25 give 0.7 × 20 / 25 + 1 = 1.56.
            double labelHeight = ((0.7d * cellHeight) / getOffsetY()) + 1.0d;
            double labelAngle = x1 / getOffsetX();
            addTextMarker(label, 0.0d, cellHeight, labelAngle, labelHeight, fillIndex, i + 1);
        }
        double labelHeight2 = ((0.7d * cellHeight) / getOffsetY()) + 1.0d;
        // Index 0 labels the start edge; the cells used 1 to count.
        addTextMarker("0", 0.0d, cellHeight, 0.0d, labelHeight2, fillIndex, 0);
    }

    @Override
    public void extendBounds(BoundingBox bounds) {
        // Example: offsetY 25 gives cell 20, so the bounds reach 36.
        bounds.include(0.0d, computeInnerHeight() * 1.8d);
    }

    public void setCount(int size) {
        this.count = size;
    }

    public void setStyle(Project.LayoutMode mode) {
        this.style = mode;
    }

    private int computeInnerHeight() {
        // The cast truncates: offsetY 24 gives 19.2, so 19.
        return (int) (getOffsetY() * 0.8d);
    }
}
