/*
 * Describes an elliptical board resting on four square posts, with its 3D geometry and its plan
 * outline. buildGeometry draws the elliptical cap at the top of the given depth and places the
 * posts on the ellipse's diagonals, moved inward so that they stay under it. layoutContent builds
 * the plan outline from the four corner points and the four edge midpoints.
 */
package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Signboard extends TableLevel {
    private final LayoutPoint startPoint = new LayoutPoint();
    private final LayoutPoint endPoint = new LayoutPoint();
    private final LayoutPoint extraPoint = new LayoutPoint();
    private final LayoutPoint auxPoint = new LayoutPoint();

    public Signboard(int level) {
        super(level);
    }

    @Override
    public void buildGeometry(RenderContext c, MatrixStack m, double depth) {
        // The cap's fill comes from the first point index only when getKind is positive.
        c.capStrip.fillIndices(getKind() > 0 ? getPointIndex(0) : 16777215);
        c.capStrip.setSegments(20);
        c.capStrip.setRadiusX(getOffsetX() / 2.0);
        c.capStrip.setRadiusY(getOffsetY() / 2.0);
        c.capStrip.setThickness(2.0);
        // The translation lifts the cap so that its centre sits 1 unit below half the depth.
        c.capStrip.draw(m.copyTop().translate(0, depth / 2.0 - 1.0, 0));
        c.outerStrip.setEdge(false, 4);
        c.outerStrip.setWidth(5.0);
        c.outerStrip.setDepth(5.0);
        c.outerStrip.setHeight(depth - 2);
        // Four posts on the diagonals, kept inside the ellipse
        final double offset = (getOffsetX() / 2.0 - Math.sqrt(50.0)) * Math.cos(Math.PI / 4.0),
                scale = (getOffsetY() / 2.0 - Math.sqrt(50.0)) * Math.sin(Math.PI / 4.0);
        // Example: width 100 gives a half-width of 50 and an X offset of (50 - 7.071) × 0.7071 ≈
        // 30.36 for each post.
        c.outerStrip.render(m.copyTop().translate(offset, -1.0, scale));
        c.outerStrip.render(m.copyTop().translate(-offset, -1.0, scale));
        c.outerStrip.render(m.copyTop().translate(-offset, -1.0, -scale));
        c.outerStrip.render(m.copyTop().translate(offset, -1.0, -scale));
    }

    @Override
    protected void layoutContent(Painter painter) {
        final LayoutPoint bottom = setPoint(startPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0);
        final LayoutPoint top = setPoint(endPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0);
        final LayoutPoint right = setPoint(auxPoint, 0.0, 0.0, 1.0, 0.0, 0.0, 0.5);
        final LayoutPoint left = setPoint(extraPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5);
        addMarkerPoint(bottom, true);
        addLine(pointP, right);
        addLine(pointO, top);
        addLine(pointN, left);
        addLine(pointQ, bottom);

        // The same sequence of corners and midpoints is emitted a second time, opened with
        // addPoint instead of addMarkerPoint.
        addPoint(bottom);
        addLine(pointP, right);
        addLine(pointO, top);
        addLine(pointN, left);
        addLine(pointQ, bottom);
    }
}
