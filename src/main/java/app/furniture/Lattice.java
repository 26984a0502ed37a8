/*
 * Builds a box with a grid of round caps in two alternating sizes, and lays out a matching outline
 * with bars. buildGeometry and layoutContent walk the same grid from segmentCount, so any change
 * to the grid or to the 9/6 alternation must be made in both.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Lattice extends Furniture {
    
    public Lattice(int facing) {
        super(facing);
    }

    /**
     * Cells per axis: below 49 gives 1, below 80 gives 2, and anything larger gives 3.
     */
    private int segmentCount(double axisSize) {
        if (axisSize < 49)
            return 1;
        else if (axisSize < 80)
            return 2;
        else
            return 3;
    }

    public double getTopRadius() { return 85; }

    public double getBottomRadius() { return 86; }

    public double getTaper() { return 0.1; }

    @Override
    public void buildGeometry(RenderContext rc, MatrixStack ms, double topRadius) {
        rc.outerStrip.setWidth(getOffsetX());
        rc.outerStrip.setHeight(topRadius);
        rc.outerStrip.setDepth(getOffsetY());
        rc.outerStrip.render(
                ms.copyTop()
            );

        ms.setBounds(rc.capStrip);

        rc.capStrip.setSegments(15);
        rc.capStrip.setThickness(0.5);
        rc.capStrip.setEdge(false, 1);

        boolean even = true;

        // A step is one cell as a fraction of the side, and the loops start half a step in to hit
        // cell centres; with 2 cells these are 0.25 and 0.75.
        double dX = 1d / segmentCount(offsetX);
        double dY = 1d / segmentCount(offsetY);

        for (double y = dY / 2; y < 1; y += dY) {
            // Each row starts with the opposite size from the row before, giving a checkerboard of
            // 9 and 6.
            boolean innerEven = even;
            for (double x = dX / 2; x < 1; x += dX) {
                rc.capStrip.setRadiusX(innerEven ? 9 : 6);
                rc.capStrip.setRadiusY(innerEven ? 9 : 6);

                // (x - 0.5) turns a cell centre into a position centred on the origin; e.g. x 0.25
                // with offsetX 60 gives -15.
                rc.capStrip.draw(
                    ms.copyTop().translate((x - 0.5) * getOffsetX(), 0, (y - 0.5) * getOffsetY())
                        .alignBottom(-0.5)
                );

                innerEven = !innerEven;
            }

            even = !even;
        }
    }

    @Override
    protected void layoutContent(Painter painter) {
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, true);
        addSymmetricRectangle(pointQ, pointP, pointO, pointN, 0, false);
        commitShapes();

        boolean even = true;

        double dX = 1d / segmentCount(offsetX);
        double dY = 1d / segmentCount(offsetY);

        for (double y = dY / 2; y < 1; y += dY) {
            boolean innerEven = even;
            for (double x = dX / 2; x < 1; x += dX) {
                // Same grid and alternation as the caps in buildGeometry.
                addBarAt(
                        setPoint(labelPoint, 0, 0, x, 0, 0, y),
                        innerEven ? 9 : 6, false);
                innerEven = !innerEven;
            }

            even = !even;
        }
    }

    public double getLength() { return 150; }

    public double getDefaultWidth() { return 150; }

    public double getDefaultDepth() { return 27.5; }

    public double getDefaultHeight() { return 27.5; }
}
