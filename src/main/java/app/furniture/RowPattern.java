/*
 * Renders a row of bars, each offsetY thick, separated by gaps of the same size; columnCount
 * decides how many fit in offsetX. buildGeometry places one box per bar on the shared outerStrip.
 * layoutContent draws the matching rectangles and outlines at the same x positions.
 */
package app.furniture;

import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import annotation.Painter;

public class RowPattern extends Furniture {

    public RowPattern(int kind) {
        super(kind);
    }

    /**
     * Bars repeat every 2 * thickness, and one extra thickness is added because the last bar needs
     * no gap after it. For example, offsetX 50 and thickness 3 give 53 / 3 / 2 = 8.83, which
     * truncates to 8.
     */
    private int columnCount() {
        double thickness = getOffsetY();
        return (int) ((offsetX + thickness) / thickness / 2);
    }

    @Override
    public double computeBottom() {
        return 220;
    }

    @Override
    public double computeTop() {
        return 240;
    }

    @Override
    public double getMinHeight() {
        return 5;
    }

    @Override
    public void buildGeometry(RenderContext context, MatrixStack stack, double height) {
        int cols = columnCount();
        double w = getOffsetY();
        context.outerStrip.setDepth(w);
        context.outerStrip.setHeight(height);
        context.outerStrip.setWidth(w);
        double x = 0;
        for (int i = 0; i < cols; i++) {
            // Bar i starts at x = 2 * i * w, the same x1 used by layoutContent.
            context.outerStrip.render(stack.copyTop().alignLeft(x));
            x += w + w;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        int cols = columnCount();
        double w = getOffsetY();
        for (int i = 0; i < cols; i++) {
            // Each bar spans x1 to x1 + w. For example, w 3 gives bars at 0–3, 6–9 and so on.
            double x1 = i * 2 * w;
            double x2 = x1 + w;
            addSymmetricRectangle(setPoint(labelPoint, x1, 0, 0, 0, 0, 1), setPoint(pointA, x2, 0, 0, 0, 0, 1), setPoint(pointB, x2, 0, 0, 0, 0, 0), setPoint(pointC, x1, 0, 0, 0, 0, 0), 0, true);
            addSymmetricRectangle(setPoint(labelPoint, x1, 0, 0, 0, 0, 1), setPoint(pointA, x2, 0, 0, 0, 0, 1), setPoint(pointB, x2, 0, 0, 0, 0, 0), setPoint(pointC, x1, 0, 0, 0, 0, 0), 0, false);
            commitShapes();
            setOutline(setPoint(labelPoint, x1, 0, 0, 0, 0, 1), setPoint(pointA, x2, 0, 0, 0, 0, 0));
        }
    }

    @Override
    protected void onWidthChanged(double newSize) {
        super.onWidthChanged(newSize);
        double distance = getOffsetY();
        if (getOffsetX() < distance) {
            super.onWidthChanged(distance);
        }
    }

    @Override
    public double getDefaultWidth() {
        return 50;
    }

    @Override
    public double getDefaultHeight() {
        return 300;
    }

    @Override
    public double getDefaultDepth() {
        return 3;
    }

    protected double getDefaultOffset() {
        // The default offset equals the bar thickness.
        return getOffsetY();
    }
}
