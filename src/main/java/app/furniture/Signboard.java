package app.furniture;

import annotation.Painter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public class Signboard extends TableLevel {

    public Signboard(int level) {
        super(level);
    }

    @Override
    public void drawFrame(RenderContext c, MatrixStack m, double depth) {
        c.ellipse.fillIndices(getKind() > 0 ? colorAt(0) : 16777215);
        c.ellipse.setSegments(20);
        c.ellipse.setRadiusX(getOffsetX() / 2.0);
        c.ellipse.setRadiusY(getOffsetY() / 2.0);
        c.ellipse.setThickness(2.0);
        // The ellipse is raised to the top of the posts, which are depth - 2 tall.
        c.ellipse.setTransform(m.copyTop().translate(0, depth / 2.0 - 1.0, 0));
        c.box.setEdge(false, 4);
        c.box.setWidth(5.0);
        c.box.setDepth(5.0);
        c.box.setHeight(depth - 2);
        // Four posts on the diagonals, kept inside the ellipse
        final double offset = (getOffsetX() / 2.0 - Math.sqrt(50.0)) * Math.cos(Math.PI / 4.0),
                scale = (getOffsetY() / 2.0 - Math.sqrt(50.0)) * Math.sin(Math.PI / 4.0);
        c.box.render(m.copyTop().translate(offset, -1.0, scale));
        c.box.render(m.copyTop().translate(-offset, -1.0, scale));
        c.box.render(m.copyTop().translate(-offset, -1.0, -scale));
        c.box.render(m.copyTop().translate(offset, -1.0, -scale));
    }

    @Override
    protected void buildGeometry(Painter painter) {
        // These are the midpoints of the four edges. The final argument pair is the fraction along
        // y (1.0 is bottom, 0.0 is top).
        final Shape.Vertex bottom = setPoint(startPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 1.0);
        final Shape.Vertex top = setPoint(endPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0);
        final Shape.Vertex right = setPoint(auxPoint, 0.0, 0.0, 1.0, 0.0, 0.0, 0.5);
        final Shape.Vertex left = setPoint(extraPoint, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5);
        addMarkerPoint(bottom, true);
        addLine(cornerBottomRight, right);
        addLine(cornerTopRight, top);
        addLine(cornerTopLeft, left);
        addLine(cornerBottomLeft, bottom);

        // The same outline is added a second time, started with addPoint instead of
        // addMarkerPoint.
        addPoint(bottom);
        addLine(cornerBottomRight, right);
        addLine(cornerTopRight, top);
        addLine(cornerTopLeft, left);
        addLine(cornerBottomLeft, bottom);
    }
}
